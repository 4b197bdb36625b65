/*
 * Checks that a refresh broadcast, with a messaging package installed, makes the app send exactly
 * one register broadcast, addressed to that package and carrying the configured app id.
 */
package cn.solvadex.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	private static final String REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric records every broadcast the application sends, so only those with the register
	 * action are kept.
	 */
	private List<Intent> registrations() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (REGISTER.equals(sent.getAction())) found.add(sent);
		}
		return found;
	}

	@Test
	public void wechatRefreshRegistersTheAppId() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// Broadcasts may already have been sent at startup, so the test counts new ones against
		// this baseline.
		int before = registrations().size();

		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Idling the main looper delivers the broadcast to receivers, which would otherwise not
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> after = registrations();
		assertEquals(before + 1, after.size());
		Intent register = after.get(after.size() - 1);
		assertEquals("com.tencent.mm", register.getPackage());
		assertEquals("YOUR_WX_APP_ID", register.getStringExtra("_wxapi_appid"));
	}
}

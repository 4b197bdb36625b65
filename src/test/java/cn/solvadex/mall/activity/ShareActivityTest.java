/*
 * Robolectric tests of the share sheet. ShareActivity is opened with a page URL, title,
 * description and image URL, and each tap on a share row is checked by the intent it starts toward
 * the target app. install() registers a bare package with the shadow package manager, so a test
 * can try the missing path and then the installed path on one screen. Some rows fetch the image
 * before sending, so share() waits for the started intent instead of reading it at once.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * Image served to the tests; the friend-share test expects it to decode to a 48 px wide
	 * picture.
	 */
	private static final String IMAGE = "http://image1.shop.example/share/item.jpg";

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	private void install(String pkg) {
		// A PackageInfo holding only the package name is enough for the package manager to report
		// the app as present.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private ActivityController<ShareActivity> open(String imageUrl) {
		// setup() brings the activity to the resumed state; the controller is returned so the
		// Weibo test can deliver new intents later.
		return Robolectric.buildActivity(ShareActivity.class, new Intent()
				.putExtra("share_url", "http://m.shop.example/mall/item/1001.htm").putExtra("share_title", "Spring coat")
				.putExtra("share_description", "Light and warm").putExtra("share_image_url", imageUrl)).setup();
	}

	/** Taps a share row and waits for what it starts (the image is fetched first; a collection meanwhile must not lose it). */
	private static Intent share(ShareActivity screen, int row) {
		screen.findViewById(row).performClick();
		// A garbage collection while the image fetch is under way must not lose the pending share;
		// if it did, no intent would arrive within the wait.
		System.gc();
		return TestSupport.nextStarted(screen, 15000);
	}

	private static Bitmap thumb(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private int iconCentre() {
		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
		// Centre pixel of the launcher icon, used to tell the fallback thumbnail apart from the
		// fetched picture.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	@Test
	public void wechatFriendAndMomentsSendTheWebPageWithTheFetchedThumbnail() {
		install("com.tencent.mm");
		ShareActivity screen = open(IMAGE).get();

		Intent friend = share(screen, R.id.layout_wechat);
		assertEquals("com.tencent.mm", friend.getPackage());
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_SEND_REQ", friend.getAction());
		// Scene 0 is the friend share; the moments row below sends scene 1.
		assertEquals(0, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("http://m.shop.example/mall/item/1001.htm", friend.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals("Spring coat", friend.getStringExtra("_wxobject_title"));
		assertEquals("Light and warm", friend.getStringExtra("_wxobject_description"));
		// The server's 48 px picture, kept at its size (under the 100 px cap), not the icon.
		Bitmap picture = thumb(friend.getByteArrayExtra("_wxobject_thumbdata"));
		assertEquals(48, picture.getWidth());
		// The centre pixel differs from the icon's, which shows the fetched image was used.
		assertNotEquals(iconCentre(), picture.getPixel(24, 24));

		Intent moments = share(screen, R.id.layout_wechat_moment);
		assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("http://m.shop.example/mall/item/1001.htm", moments.getStringExtra("_wxwebpageobject_webpageUrl"));
		// The moments title is the app name in brackets followed by the description, e.g. "[" +
		// app_name + "]Light and warm"; the item title is not used there.
		assertEquals("[" + screen.getString(R.string.app_name) + "]Light and warm", moments.getStringExtra("_wxobject_title"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void wechatMissingShowsToastAndFailedImageFallsBackToIcon() {
		ShareActivity screen = open(IMAGE).get();
		screen.findViewById(R.id.layout_wechat).performClick();
		// The toast shows at once; settle then gives any late work time, so a wrongly started
		// intent would be caught.
		assertEquals(screen.getString(R.string.share_wechat_notinstall), ShadowToast.getTextOfLatestToast());
		TestSupport.settle(500);
		assertNull(shadowOf(screen).getNextStartedActivity());

		install("com.tencent.mm");
		// An unreachable host makes the image fetch fail, but the share still goes out with the
		// launcher icon as its thumbnail.
		screen = open("http://nowhere.invalid/share/item.jpg").get();
		Bitmap icon = thumb(share(screen, R.id.layout_wechat).getByteArrayExtra("_wxobject_thumbdata"));
		assertEquals(iconCentre(), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	@Test
	public void qqAndQzoneHandTheShareToQQ() {
		ShareActivity screen = open(IMAGE).get();
		// Without QQ the listener hears an error and nothing is started.
		screen.findViewById(R.id.layout_qq_friend).performClick();
		// Idling the main looper runs the queued listener callback before the check that nothing
		// was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());

		install("com.tencent.mobileqq");
		Intent qq = share(screen, R.id.layout_qq_friend);
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals(Uri.parse("mqqapi://share/to_fri"), qq.getData());
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals("Spring coat", qq.getStringExtra("title"));
		assertEquals("http://m.shop.example/mall/item/1001.htm", qq.getStringExtra("targetUrl"));
		assertEquals("Light and warm", qq.getStringExtra("summary"));
		// Friends get a single imageUrl string; the qzone share below carries the image as a
		// one-item list instead.
		assertEquals(IMAGE, qq.getStringExtra("imageUrl"));
		assertEquals(screen.getString(R.string.app_name), qq.getStringExtra("appName"));
		assertEquals(0, qq.getIntExtra("cflag", -1));

		Intent qzone = share(screen, R.id.layout_qq_space);
		assertEquals(Uri.parse("mqqapi://share/to_qzone"), qzone.getData());
		assertEquals(Arrays.asList(IMAGE), qzone.getStringArrayListExtra("imageUrl"));
		assertEquals("Light and warm", qzone.getStringExtra("summary"));
	}

	@Test
	public void weiboSharesWhenInstalledSavesTheTokenAndClosesOnSuccess() {
		ActivityController<ShareActivity> controller = open(IMAGE);
		ShareActivity screen = controller.get();
		// Without the Weibo package, the row falls back to opening the Weibo site in a browser.
		Intent browser = share(screen, R.id.layout_weibo);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.weibo.com"), browser.getData());

		install("com.sina.weibo");
		Intent weibo = share(screen, R.id.layout_weibo);
		assertEquals("com.sina.weibo", weibo.getPackage());
		assertEquals("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY", weibo.getAction());
		assertEquals("Spring coat", weibo.getStringExtra("_weibo_message_title"));
		assertEquals("http://m.shop.example/mall/item/1001.htm", weibo.getStringExtra("_weibo_message_action_url"));
		// No token has been saved yet, so the token extra is the empty string.
		assertEquals("", weibo.getStringExtra("_weibo_token"));

		// Weibo authorizes: the token is kept and the next share carries it.
		controller.newIntent(new Intent().putExtra("access_token", "tok-77").putExtra("uid", "u9").putExtra("expires_in", "3600"));
		Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(app);
		assertEquals("tok-77", kept.getToken());
		assertEquals("u9", kept.getUid());
		assertTrue(kept.getExpiresTime() > System.currentTimeMillis());
		assertEquals("tok-77", share(screen, R.id.layout_weibo).getStringExtra("_weibo_token"));

		// Response code 1 leaves the screen open; only code 0 finishes it.
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
		assertFalse(screen.isFinishing());
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
		assertTrue(screen.isFinishing());
	}
}

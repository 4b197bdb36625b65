/*
 * Exercises the intro screen under Robolectric; it is always started with target_activity "QR" and
 * sends the user to LocationSettingActivity on a first run or to MainActivity on later runs.
 * Before the next screen opens, it checks the installed version against the server, stores the
 * udid and categories on a first run, and checks login and cart count on later runs; PrefManager
 * flags set before start() choose the path. The version tests change the installed versionName,
 * and the network tests stop the ShopServer class by reflection and always restart it in finally
 * blocks so the tests that follow still have a server.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private ActivityController<IntroActivity> start() {
		// The target extra is passed through unchanged to the screen that opens next.
		return Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("target_activity", "QR")).setup();
	}

	private Dialog waitForDialog() {
		// The result of waitFor is ignored here, so callers receive whatever dialog is latest and
		// then assert on it themselves.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		return ShadowDialog.getLatestDialog();
	}

	private void setInstalledVersion(String version) {
		// Changes the versionName that the package manager reports for the app, so this must run
		// before start() for the version check to see it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
	}

	@Test
	public void firstRunStoresUdidAndCategoriesThenPicksLocation() throws Exception {
		IntroActivity intro = start().get();
		Intent next = TestSupport.nextStarted(intro, 20000);

		assertEquals(LocationSettingActivity.class.getName(), next.getComponent().getClassName());
		// A first run, with no flags set, goes to location setup and forwards the target extra.
		assertEquals("QR", next.getStringExtra("target_activity"));
		assertFalse(pref.getUDID() == null || pref.getUDID().isEmpty());
		assertEquals("Dress", pref.getCategoryDressName());
		assertEquals("Accessories", pref.getCategoryAccName());
		assertEquals("Beauty", pref.getCategoryBeautyName());
		JSONObject root = new JSONObject(pref.getCategoryList());
		assertEquals(3, root.getJSONArray("subCategory").length());
		// The stored category list keeps the raw server JSON, including the nested path of codes.
		assertTrue(pref.getCategoryList().contains("258/2581/258101"));
		assertTrue(pref.getBeforeCookiesDel());
		assertTrue(pref.getPushKind());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void laterRunChecksLoginAndCartThenOpensMain() throws Exception {
		// These two flags mark the run as a later one, so the intro checks login and the cart
		// count instead of doing first-run setup.
		pref.setFirstAppRun(true);
		pref.setBeforeCookiesDel(true);
		TestSupport.serverLogin("user1", "pass1234");

		Intent next = TestSupport.nextStarted(start().get(), 20000);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(pref.getLoginCheck());
		assertEquals("user1", pref.getUSERID());
		assertEquals("100001", pref.getOssCustID());
		assertEquals(3, pref.getCartBadgeCount());
	}

	@Test
	public void failedLoginAndCartChecksStillLeadToMain() throws Exception {
		pref.setFirstAppRun(true);
		pref.setBeforeCookiesDel(true);
		pref.setCartBadgeCount(4);
		IntroActivity intro = start().get();
		AjaxStatus failed = new AjaxStatus(500, "Internal Server Error");

		// The callbacks are called directly with a 500 status and no payload, so each failure path
		// is tested without any network.
		intro.resultCartCount("http://m.mall.example/mall/svc/cart/getCount", null, failed);
		// A failed cart check keeps the badge count already stored, and a failed login check
		// leaves the user logged out.
		assertEquals(4, pref.getCartBadgeCount());
		intro.resultLogin("http://m.mall.example/mall/svc/common/infoApp", null, failed);
		assertFalse(pref.getLoginCheck());
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(intro, 20000).getComponent().getClassName());
	}

	@Test
	public void firstRunEverWipesOldCookies() throws Exception {
		CookieManager.getInstance().setCookie("http://m.mall.example", "JSESSIONID=stale");
		TestSupport.nextStarted(start().get(), 20000);
		// On the very first run, cookies are cleared before anything else, so the stale session
		// cookie is gone and no login is recorded.
		assertNull(CookieManager.getInstance().getCookie("http://m.mall.example"));
		assertFalse(pref.getLoginCheck());
	}

	@Test
	public void olderVersionIsOfferedTheUpdateAndMayGoOn() {
		setInstalledVersion("0.9.5");
		IntroActivity intro = start().get();
		Dialog offer = waitForDialog();
		String message = ((TextView) offer.findViewById(R.id.txt_dialog_message)).getText().toString();
		// The message shows both the installed version and the newer one, and the assertion
		// message prints the text if the check fails.
		assertTrue(message, message.contains("0.9.5") && message.contains("1.0.0"));

		// Declining an optional update carries on with the normal first-run path.
		offer.findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(LocationSettingActivity.class.getName(), TestSupport.nextStarted(intro, 20000).getComponent().getClassName());
	}

	@Test
	public void tooOldVersionMustUpdateAndABadDownloadEndsTheApp() {
		setInstalledVersion("0.8.0");
		IntroActivity intro = start().get();
		Dialog force = waitForDialog();
		// Without a negative button the update cannot be declined.
		assertNull(force.findViewById(R.id.btn_dialog_negative));
		force.findViewById(R.id.btn_dialog_ok).performClick();

		// The stand-in server has no APK signed like this app: the download is refused. (The download's
		// progress dialog shows first, and its answer may take a while over HTTPS.)
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != force && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message) != null, 20000);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(intro.getString(R.string.error_file_download),
				((TextView) error.findViewById(R.id.txt_dialog_message)).getText().toString());
		error.findViewById(R.id.btn_dialog_ok).performClick();
		// Confirming the download error closes the intro and opens no other screen.
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		// 0.8.10 is older than the server's least version 0.9.0
		setInstalledVersion("0.8.10");
		start();
		// A forced-update dialog here shows that 0.8.10 is treated as below the least version the
		// server allows.
		assertNull(waitForDialog().findViewById(R.id.btn_dialog_negative));
	}

	/** Stands in for the server on port 80 and answers every request with HTTP 500. */
	private static ServerSocket failingServer() throws IOException {
		ServerSocket socket = new ServerSocket();
		// Reuse lets the port be bound again soon after the previous socket on it was closed.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80));
		Thread answer = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket client = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
					// Reads and discards the request headers up to the blank line, so the reply is
					// only sent after the whole request has arrived.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					// A 500 reply with an empty body that closes the connection, so each request
					// gets a single answer.
					client.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
							.getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
				}
			}
		});
		// A daemon thread cannot keep the JVM alive if the socket is never closed.
		answer.setDaemon(true);
		answer.start();
		return socket;
	}

	@Test
	public void versionCheckServerErrorShowsTheServerErrorDialog() throws Exception {
		// Loading through the system class loader reaches the server class outside Robolectric's
		// sandbox loader, and its static stop and start methods are called by reflection.
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer");
		server.getMethod("stop").invoke(null);
		// Closing the failing server in try-with-resources frees port 80 before the real server
		// starts again in finally.
		try (ServerSocket failing = failingServer()) {
			IntroActivity intro = start().get();
			Dialog error = waitForDialog();
			assertEquals(intro.getString(R.string.error_network_sever),
					((TextView) error.findViewById(R.id.txt_dialog_message)).getText().toString());
		} finally {
			server.getMethod("start").invoke(null);
		}
	}

	@Test
	public void serverDownShowsRetryAndExit() throws Exception {
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer");
		server.getMethod("stop").invoke(null);
		IntroActivity intro;
		try {
			intro = start().get();
			Dialog error = waitForDialog();
			assertEquals(intro.getString(R.string.error_network),
					((TextView) error.findViewById(R.id.txt_dialog_message)).getText().toString());
			// The server is restarted before the retry is pressed, so the retried check succeeds
			// and a next screen starts.
			server.getMethod("start").invoke(null);
			error.findViewById(R.id.btn_dialog_negative).performClick();
		} finally {
			server.getMethod("start").invoke(null);
		}
		assertNotNull(TestSupport.nextStarted(intro, 20000));

		server.getMethod("stop").invoke(null);
		try {
			IntroActivity second = start().get();
			// With the server stopped again, the positive button exits instead of retrying.
			waitForDialog().findViewById(R.id.btn_dialog_positive).performClick();
			assertTrue(second.isFinishing());
		} finally {
			server.getMethod("start").invoke(null);
		}
	}
}

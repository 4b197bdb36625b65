/*
 * Robolectric tests of the settings screen. setUp stores a location and a push flag, and each test
 * then opens SettingActivity, taps its views and checks the intents it starts, the toasts, the
 * dialogs and the values in PrefManager. The logout test first opens a live session on the shop
 * server. It asks the server through infoApp before and after logging out, so it covers both the
 * local state and the server state. The terms test builds PopUpWebviewActivity on its own and
 * calls its WebViewClient directly instead of loading real pages.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Preference store that the tests read back after clicks to see what the screen saved.
	 */
	private PrefManager pref;
	/**
	 * Entries of R.array.all_location_setting; index 3 is the stored location and index 5 is the
	 * one picked in locationPickIsStored.
	 */
	private String[] places;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		places = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.all_location_setting);
		// What the splash and the first-run pick leave behind.
		pref.setMyLocationData(places[3]);
		// Push is on, which is why checkbox_noti starts checked and push is not stopped in
		// pushAndVideoSwitchesFollowTheCheckboxes.
		pref.setPushKind(true);
	}

	/** As MainActivity.moveToActivity(3, null) starts it. */
	private SettingActivity open() {
		// setup() creates, starts, resumes and shows the activity, so its views are laid out and
		// their click handlers bound before any tap.
		return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
	}

	@Test
	public void showsVersionAndOpensDialerMailAndTerms() {
		SettingActivity screen = open();
		assertEquals("1.0.0", text(screen, R.id.txt_version));
		assertEquals(places[3], text(screen, R.id.setting_now_location_text));
		// No login was stored in setUp, so the logout row is hidden, unlike in the logout test.
		assertEquals(View.GONE, screen.findViewById(R.id.layout_logout).getVisibility());

		screen.findViewById(R.id.txt_tel).performClick();
		// getNextStartedActivity takes the oldest started intent off the queue, so each click is
		// checked against its own intent in order.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + screen.getString(R.string.tel_value), dial.getDataString());

		screen.findViewById(R.id.txt_email).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + screen.getString(R.string.email_value), mail.getDataString());

		screen.findViewById(R.id.txt_terms).performClick();
		// Both terms rows open the popup web page with the asset address in the web_url extra;
		// only the second row's intent is also checked for its target class.
		assertEquals("file:///android_asset/member_terms.html", shadowOf(screen).getNextStartedActivity().getStringExtra("web_url"));
		screen.findViewById(R.id.txt_take_back_terms).performClick();
		Intent terms = shadowOf(screen).getNextStartedActivity();
		assertEquals(PopUpWebviewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("file:///android_asset/take_back_terms.html", terms.getStringExtra("web_url"));
	}

	@Test
	public void termsPageKeepsLinksInsideAndTakesItsTitle() throws Exception {
		PopUpWebviewActivity popup = Robolectric.buildActivity(PopUpWebviewActivity.class,
				new Intent().putExtra("web_url", "file:///android_asset/take_back_terms.html")).setup().get();
		// The WebView is reached as the frame's first child, so the popup must keep it at index 0.
		WebView web = (WebView) ((FrameLayout) popup.findViewById(R.id.popup_webview)).getChildAt(0);
		assertEquals("file:///android_asset/take_back_terms.html", shadowOf(web).getLastLoadedUrl());

		// The asset's own link to the other terms page is loaded in the same view.
		String page = asset("take_back_terms.html");
		assertTrue(page.contains("href=\"member_terms.html\""));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the client handled the link itself. The last loaded URL and the
		// empty start queue then show that it loaded in place and was not passed to another
		// activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/member_terms.html"));
		assertEquals("file:///android_asset/member_terms.html", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(popup).getNextStartedActivity());

		// The header shows the loaded page's <title>; a page without one shows the address.
		String title = titleOf(asset("member_terms.html"));
		client.onPageFinished(pageWithTitle(popup, title), "file:///android_asset/member_terms.html");
		assertEquals(title, text(popup, R.id.txt_popup_title));
		client.onPageFinished(pageWithTitle(popup, ""), "file:///android_asset/member_terms.html");
		// With an empty title the header falls back to an address. The expected value is the
		// intent's web_url, not the URL passed to onPageFinished, so the header shows the address
		// the popup was opened with.
		assertEquals("file:///android_asset/take_back_terms.html", text(popup, R.id.txt_popup_title));

		popup.findViewById(R.id.btn_popup_close).performClick();
		assertTrue(popup.isFinishing());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			// Reads the whole asset as UTF-8; try-with-resources closes the stream even if the
			// read throws.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String titleOf(String html) {
		// 7 is the length of "<title>", so the cut starts just after the opening tag; for
		// "<title>Terms</title>" it yields "Terms".
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
		assertFalse(title.isEmpty());
		return title;
	}

	/** A web view as it stands once a page with this title has loaded. */
	private static WebView pageWithTitle(PopUpWebviewActivity a, final String title) {
		// An anonymous subclass that overrides only getTitle lets onPageFinished read a chosen
		// title without loading a page.
		return new WebView(a) {
			@Override
			public String getTitle() {
				return title;
			}
		};
	}

	@Test
	public void logoutEndsTheServerSessionClearsLoginAndGoesHome() throws Exception {
		// Opens a server session and keeps its cookie string. The prefs set below copy what a
		// login leaves behind, and appSuccess 1 confirms the session is live before the screen
		// opens.
		String session = TestSupport.serverLogin("user1", "pass1234");
		pref.setLoginCheck(true);
		pref.setUSERID("user1");
		pref.setOssCustID("100001");
		pref.setCartBadgeCount(3);
		assertEquals(1, infoApp(session).getInt("appSuccess"));

		SettingActivity screen = open();
		View logout = screen.findViewById(R.id.layout_logout);
		// With the login flag set, the logout row is shown.
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();

		// Logout must reach the server before the screen moves on, so the test waits for the next
		// started intent, with 20000 as the limit, instead of reading the queue at once.
		Intent next = TestSupport.nextStarted(screen, 20000);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The flags must match exactly. CLEAR_TOP with SINGLE_TOP brings back an existing
		// MainActivity instead of stacking a new one, and no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
		assertFalse(pref.getLoginCheck());
		assertNull(pref.getUSERID());
		assertNull(pref.getOssCustID());
		assertEquals(0, pref.getCartBadgeCount());
		// The server dropped the session, and the cookie store no longer carries it.
		assertEquals(0, infoApp(session).getInt("appSuccess"));
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		// getCookie may return null when nothing is stored for the host, which also passes; the
		// cookie string serves as the failure message.
		assertFalse(cookies, cookies != null && cookies.contains(session));
	}

	private static JSONObject infoApp(String cookie) throws Exception {
		// The session is sent by hand in the Cookie header, so the reply reflects the server's
		// view of that exact session.
		HttpURLConnection c = (HttpURLConnection) new URL("http://m.shop.example/mall/svc/common/infoApp?wt=json").openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void locationPickIsStored() {
		SettingActivity screen = open();
		screen.findViewById(R.id.layout_set_location).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog preselects the stored location, index 3 from setUp.
		assertEquals(3, dialog.getListView().getCheckedItemPosition());

		// Picking index 5 must store it, update the label, close the dialog and show a toast.
		shadowOf(dialog).clickOnItem(5);

		assertEquals(places[5], pref.getMyLocationData());
		assertEquals(places[5], text(screen, R.id.setting_now_location_text));
		assertFalse(dialog.isShowing());
		assertEquals(screen.getString(R.string.location_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesAQueryCacheAndHoldsBackMeanwhile() throws Exception {
		SettingActivity screen = open();
		File cached = new File(AQUtility.getCacheDir(screen), "cached-image");
		// 64 zero bytes make a non-empty file in AQuery's cache directory for the clear to remove.
		java.nio.file.Files.write(cached.toPath(), new byte[64]);

		screen.findViewById(R.id.layout_clear_cash).performClick();
		// Back pressed while the clear is still running must not finish the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());

		// The file disappears some time after the tap, so the test waits for it, with 10000 as the
		// limit, before checking the toast.
		assertTrue(TestSupport.waitFor(() -> !cached.exists(), 10000));
		assertEquals(screen.getString(R.string.clear_cash_toast), ShadowToast.getTextOfLatestToast());
		// Once the clear has finished, back closes the screen as usual.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pushAndVideoSwitchesFollowTheCheckboxes() {
		SettingActivity screen = open();
		CheckBox noti = screen.findViewById(R.id.checkbox_noti);
		CheckBox video = screen.findViewById(R.id.checkbox_video);
		assertTrue(noti.isChecked());
		// The JPush state starts in line with the stored push flag.
		assertFalse(JPushInterface.isPushStopped(screen));

		// Each tap toggles both the JPush state and the stored flag together.
		noti.performClick();
		assertTrue(JPushInterface.isPushStopped(screen));
		assertFalse(pref.getPushKind());
		noti.performClick();
		assertFalse(JPushInterface.isPushStopped(screen));
		assertTrue(pref.getPushKind());

		// The video option starts off, and each tap writes its checkbox state straight to prefs.
		assertFalse(video.isChecked());
		video.performClick();
		assertTrue(pref.getPlayVideoUseNetWork());
		video.performClick();
		assertFalse(pref.getPlayVideoUseNetWork());
	}
}

/*
 * Checks the main screen built around a home WebView: how its WebViewClient routes each kind of
 * link, the JavaScript bridge and scrolling that drive the cart badge and header, the load-error
 * panel, header search with its history file, QR scan results, side menu entries and logout, the
 * exit dialog, and re-entry from a push. setUp clears WebView cookies and sets the UDID that the
 * user-agent check expects, and logIn() leaves both server session and prefs logged in. next()
 * takes the next started intent off Robolectric's queue, so each check sees only what the
 * preceding step started.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.fragment.MainFragment;
import cn.solvadex.mall.fragment.MenuFragment;
import cn.solvadex.mall.scan.CaptureActivity;
import cn.solvadex.mall.scan.CaptureActivityTest;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Address the home WebView loads on start and again from the error panel's home button.
	 */
	private static final String HOME = "http://m.mall.example/mall/index.htm";

	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// Clears cookies left in the WebView store so no session leaks into this test.
		CookieManager.getInstance().removeAllCookie();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		// This UDID must appear in the WebView's user agent.
		pref.setUDID("udid-main");
	}

	/** As the splash starts it (IntroActivity.moveToMain). */
	private ActivityController<MainActivity> start(String target) {
		// A null target starts the screen with no destination, as a plain launch.
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("target_activity", target)).setup();
	}

	private static WebView home(MainActivity main) {
		// The home WebView is the first child of the webview layout.
		return (WebView) ((ViewGroup) main.findViewById(R.id.webview_layout)).getChildAt(0);
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	private static void assertWebPage(String url, Intent intent) {
		assertStarted(WebViewActivity.class, intent);
		assertEquals(url, intent.getStringExtra("web_url"));
	}

	/** Logged in on the server (session cookie in the WebView store) and in the prefs, as the splash leaves it. */
	private String logIn() throws Exception {
		// The session value is returned so logout can check that its cookie is gone.
		String session = TestSupport.serverLogin("user1", "pass1234");
		pref.setLoginCheck(true);
		pref.setUSERID("user1");
		pref.setOssCustID("100001");
		return session;
	}

	private static void idle() {
		// Runs the tasks queued on the main looper; each bridge call below is followed by this
		// before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homePageCarriesTheAppAgentAndRoutesItsLinks() {
		MainActivity main = start(null).get();
		WebView web = home(main);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString(),
				web.getSettings().getUserAgentString().endsWith("; isApp=a; udid=udid-main; version=" + SystemUtil.getAppVersion(main)));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Phone, mail and market links go to an ACTION_VIEW intent carrying the link; an sms link
		// goes to ACTION_SENDTO.
		String[][] outside = { { "tel:0215550100", Intent.ACTION_VIEW }, { "mailto:help@shop.example", Intent.ACTION_VIEW },
				{ "market://details?id=x", Intent.ACTION_VIEW }, { "sms:0215550100", Intent.ACTION_SENDTO } };
		for (String[] link : outside) {
			assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
			Intent intent = next(main);
			assertEquals(link[1], intent.getAction());
			assertEquals(link[0], intent.getDataString());
		}

		// Addresses on the home site, including a gate page and the index with a query, are loaded
		// in the same WebView and start no activity.
		for (String url : new String[] { "http://m.mall.example/", "http://m.mall.example/mall/gate.htm?from=app",
				"https://m.mall.example/mall/uc.htm", "http://m.mall.example/mall/index.htm?tab=2" }) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			assertNull(next(main));
		}

		// Category links start CategoryActivity; codes 281, 201 and 305 give category numbers 1, 2
		// and 3.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/svc/products/category/281"));
		Intent category = next(main);
		assertStarted(CategoryActivity.class, category);
		assertEquals(1, category.getIntExtra("category_num", -1));
		client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/svc/products/category/201");
		assertEquals(2, next(main).getIntExtra("category_num", -1));
		client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/svc/products/category/305");
		assertEquals(3, next(main).getIntExtra("category_num", -1));
		// a trailing slash or a query after the code
		client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/svc/products/category/281/");
		assertEquals(1, next(main).getIntExtra("category_num", -1));
		client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/svc/products/category/201?from=home");
		assertEquals(2, next(main).getIntExtra("category_num", -1));

		// the page's alert and confirm are answered, so its script goes on
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		boolean[] confirmed = new boolean[1];
		// The alert callback records the result, which must be true, so the page's alert is
		// confirmed.
		assertTrue(chrome.onJsAlert(web, HOME, "hello", new JsResult(r -> confirmed[0] = r.getResult())));
		assertTrue(confirmed[0]);
		JsResult confirm = new JsResult(r -> {});
		assertTrue(chrome.onJsConfirm(web, HOME, "sure?", confirm));
		// The confirm is answered by cancelling it.
		assertTrue(shadowOf(confirm).wasCancelled());

		// the index page of another host is not the home page
		client.shouldOverrideUrlLoading(web, "http://m.shop.example/mall/index.htm");
		// Pages on the shop host, even its index, open in a separate WebViewActivity.
		assertWebPage("http://m.shop.example/mall/index.htm", next(main));
		client.shouldOverrideUrlLoading(web, "https://m.shop.example/mall/event/list.htm?no=3");
		assertWebPage("https://m.shop.example/mall/event/list.htm?no=3", next(main));

		String login = "http://m.mall.example/mall/customer/login.htm?returnUrl=/mall/index.htm";
		// A login link on the home site is opened for result with request code 13.
		assertTrue(client.shouldOverrideUrlLoading(web, login));
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(13, toLogin.requestCode);
		assertStarted(WebViewLoginActivity.class, toLogin.intent);
		assertEquals(login, toLogin.intent.getStringExtra("web_url"));
		// A result with login_kind false leaves the page; only true reloads it, once.
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent().putExtra("login_kind", false));
		assertEquals(0, shadowOf(web).getReloadInvocations());
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent().putExtra("login_kind", true));
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void pageBridgeScrollAndLoadErrorDriveTheScreen() throws Exception {
		logIn();
		MainActivity main = start(null).get();
		TextView badge = main.findViewById(R.id.txt_main_badge);
		// The logged-in server count of 3 shows on the badge once fetched.
		assertTrue(TestSupport.waitFor(() -> "3".contentEquals(badge.getText()), 20000));
		WebView web = home(main);
		// The bridge object is read back from the WebView's registered JavaScript interfaces and
		// called directly.
		MainFragment.WebviewBridge bridge = (MainFragment.WebviewBridge) shadowOf(web).getJavascriptInterface("solvadex");

		// A cart update sets both the badge text and the cached count in the prefs; "0" hides the
		// badge.
		bridge.cartUpdate("7");
		idle();
		assertEquals("7", badge.getText().toString());
		assertEquals(7, pref.getCartBadgeCount());
		bridge.cartUpdate("0");
		idle();
		assertEquals(View.GONE, badge.getVisibility());

		View header = main.findViewById(R.id.layout_main_top);
		Drawable headerBg = main.findViewById(R.id.layout_header_bg).getBackground();
		// openLayer(0) hides the header and makes its background transparent; openLayer(1) shows
		// it fully opaque.
		bridge.openLayer(0);
		idle();
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(0, headerBg.getAlpha());
		bridge.openLayer(1);
		idle();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(255, headerBg.getAlpha());

		// The background alpha follows scroll depth: 300 gives 205, 900 gives 0, and back at 100
		// it is 255 again.
		web.scrollTo(0, 300);
		assertEquals(205, headerBg.getAlpha());
		web.scrollTo(0, 900);
		assertEquals(0, headerBg.getAlpha());
		web.scrollTo(0, 100);
		assertEquals(255, headerBg.getAlpha());

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://m.mall.example/mall/gate.htm");
		// A failed load shows the error panel; its home button hides it and loads HOME again.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://m.mall.example/mall/gate.htm");
		View error = main.findViewById(R.id.layoutError);
		assertEquals(View.VISIBLE, error.getVisibility());
		main.findViewById(R.id.layout_error_home).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void cartBadgeFollowsTheSessionOnResumeAndBasketOpensCart() throws Exception {
		pref.setCartBadgeCount(5);
		ActivityController<MainActivity> controller = start(null);
		MainActivity main = controller.get();
		TextView badge = main.findViewById(R.id.txt_main_badge);
		// The cached count of 5 shows at once, before the server answers.
		assertEquals("5", badge.getText().toString());
		// nobody is logged in on the server: its count, 0, hides the cached one
		assertTrue(TestSupport.waitFor(() -> badge.getVisibility() == View.GONE, 20000));

		logIn();
		// Pausing and resuming asks the server again, now logged in, and the badge and prefs
		// become 3.
		controller.pause().resume();
		assertTrue(TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE, 20000));
		assertEquals("3", badge.getText().toString());
		assertEquals(3, pref.getCartBadgeCount());

		main.findViewById(R.id.btn_main_basket).performClick();
		assertWebPage("http://m.shop.example/mall/order/cart.htm", next(main));
	}

	@Test
	public void headerSearchOpensSearchOrResultsAndKeepsHistory() throws Exception {
		MainActivity main = start(null).get();
		EditText field = main.findViewById(R.id.et_main_search);
		View search = main.findViewById(R.id.btn_main_search);

		search.performClick();
		// With an empty field the search button opens the search screen.
		assertStarted(SearchActivity.class, next(main));

		field.setText("skirt");
		search.performClick();
		Intent result = next(main);
		assertStarted(SearchResultActivity.class, result);
		assertEquals("skirt", result.getStringExtra("search_keyword"));
		// A keyword opens results with it, and the field is cleared afterwards.
		assertEquals("", field.getText().toString());

		field.setText("linen bag");
		// The keyboard's search action works like the button.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("linen bag", next(main).getStringExtra("search_keyword"));

		// a keyword searched again keeps its place
		field.setText("skirt");
		search.performClick();
		assertEquals("skirt", next(main).getStringExtra("search_keyword"));
		// After searching skirt, linen bag and skirt again, the history file holds two lines,
		// linen bag then skirt, so a repeat is stored once, at the end.
		assertEquals(Arrays.asList("linen bag", "skirt"), Files.readAllLines(new File(main.getFilesDir(), "search.txt").toPath()));
	}

	@Test
	public void qrButtonScansAndTheCodeIsRouted() throws Exception {
		// Grants the camera so the scan screen can start.
		CaptureActivityTest.grantCamera();
		MainActivity main = start(null).get();
		main.findViewById(R.id.btn_main_qr).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(12, scan.requestCode);
		assertStarted(CaptureActivity.class, scan.intent);
		// Cleared so the next() calls below only see what the scan results start.
		shadowOf(main).clearNextStartedActivities();

		// A real capture screen decodes a frame showing a shop address, finishes, and its result
		// is handed back to the main screen.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		CaptureActivityTest.showFrame(CaptureActivityTest.cameraOf(capture), "http://m.shop.example/mall/event/qr.htm?no=7");
		assertTrue(capture.isFinishing());
		shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertWebPage("http://m.shop.example/mall/event/qr.htm?no=7", next(main));

		// An address off the shop's host opens in a browser through ACTION_VIEW.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrsearch_url", "https://www.example.org/coupon"));
		Intent browser = next(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/coupon", browser.getDataString());

		// a host that only begins with the shop's name is not the shop
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrsearch_url", "http://m.shop.example.other.example/mall/index.htm"));
		// The host is compared as a whole, so a longer host starting with the shop's name still
		// goes to the browser.
		assertEquals(Intent.ACTION_VIEW, next(main).getAction());

		// Text that is not an address is searched as a keyword.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrsearch_url", "8801234567890"));
		Intent text = next(main);
		assertStarted(SearchResultActivity.class, text);
		assertEquals("8801234567890", text.getStringExtra("search_keyword"));

		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertNull(next(main));

		// words before an address: no app opens it, and the screen stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrsearch_url", "Visit http://www.example.org"));
		assertNull(next(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuOpensWithLetterCountAndShowsTheMember() throws Exception {
		logIn();
		MainActivity main = start(null).get();
		TextView userId = main.findViewById(R.id.txt_menu_id);
		assertEquals(View.VISIBLE, userId.getVisibility());
		// Logged in, the menu shows the user id and hides the login entry.
		assertEquals("user1", userId.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.layout_login).getVisibility());
		View overlay = main.findViewById(R.id.layout_main_transparent);
		View menuButton = main.findViewById(R.id.btn_main_menu);

		menuButton.performClick();
		assertTrue(main.sm.isMenuShowing());
		// Opening the menu also shows the transparent overlay.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		TextView letters = main.findViewById(R.id.txt_badge_alert);
		// The letter count of 2 is fetched when the menu opens and kept in the prefs.
		assertTrue(TestSupport.waitFor(() -> "2".contentEquals(letters.getText()), 20000));
		assertEquals(View.VISIBLE, letters.getVisibility());
		assertEquals(2, pref.getNoticeBadgeCount());

		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_menu);
		// 99 is shown as a number; 100 and above show the max-count string instead.
		menu.setNoticeBadge(99);
		assertEquals("99", letters.getText().toString());
		menu.setNoticeBadge(100);
		assertEquals(main.getString(R.string.letter_max_count), letters.getText().toString());

		menuButton.performClick();
		assertFalse(main.sm.isMenuShowing());
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void menuEntriesOpenWhatTheyName() {
		// A category tree with no subcategories is enough for the category entries to open.
		pref.setCategoryList("{\"subCategory\":[]}");
		MainActivity main = start(null).get();
		assertEquals(View.GONE, main.findViewById(R.id.txt_menu_id).getVisibility());
		View menuButton = main.findViewById(R.id.btn_main_menu);

		menuButton.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.txt_badge_alert).getVisibility());
		// The menu's login entry opens the login page for result code 13 and closes the menu.
		main.findViewById(R.id.layout_login).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(13, login.requestCode);
		assertStarted(WebViewLoginActivity.class, login.intent);
		assertEquals("https://m.shop.example/mall/customer/login.htm", login.intent.getStringExtra("web_url"));
		assertFalse(main.sm.isMenuShowing());
		shadowOf(main).clearNextStartedActivities();

		Map<Integer, String> pages = new LinkedHashMap<Integer, String>();
		pages.put(R.id.btn_menu_alert, "https://m.shop.example/mall/letter/letterList.htm");
		pages.put(R.id.layout_menu_category_flash_sales, "https://m.shop.example/mall/flashbuy/flashbuy.htm");
		pages.put(R.id.layout_menu_tv_shop, "https://m.shop.example/mall/tv/tvShop.htm");
		pages.put(R.id.layout_menu_brand_shop, "https://m.shop.example/mall/brand/brandMain.htm?moveBrand=true");
		pages.put(R.id.layout_menu_look_book, "https://m.shop.example/mall/lookbook/lookbook.htm");
		pages.put(R.id.layout_menu_my_zone, "https://m.shop.example/mall/myzone/myzoneMain.htm");
		pages.put(R.id.layout_menu_like, "https://m.shop.example/mall/svc/myzone/favorite");
		pages.put(R.id.layout_menu_costomer_center, "https://m.shop.example/mall/customer/index_faq.htm");
		pages.put(R.id.layout_menu_costomer_take_back, "https://m.shop.example/mall/myzone/returnCancelOrder.htm");
		// Every entry closes the menu, so it is opened again before each click.
		for (Map.Entry<Integer, String> page : pages.entrySet()) {
			menuButton.performClick();
			main.findViewById(page.getKey()).performClick();
			assertWebPage(page.getValue(), next(main));
			assertFalse(main.sm.isMenuShowing());
		}

		int[] categories = { R.id.layout_menu_category_dress, R.id.layout_menu_category_acc, R.id.layout_menu_category_beauty, R.id.layout_menu_category_fly };
		for (int i = 0; i < categories.length; i++) {
			menuButton.performClick();
			main.findViewById(categories[i]).performClick();
			Intent category = next(main);
			assertStarted(CategoryActivity.class, category);
			// The four category entries give category numbers 0 to 3, in this order.
			assertEquals(i, category.getIntExtra("category_num", -1));
		}
		menuButton.performClick();
		main.findViewById(R.id.btn_new_setting).performClick();
		assertStarted(SettingActivity.class, next(main));

		// without the splash's category tree the categories only say the page failed
		pref.setCategoryList("");
		menuButton.performClick();
		main.findViewById(R.id.layout_menu_category_acc).performClick();
		assertNull(next(main));
		assertEquals(main.getString(R.string.error_webpage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsLoginAndSessionCookie() throws Exception {
		String session = logIn();
		MainActivity main = start(null).get();
		TextView badge = main.findViewById(R.id.txt_main_badge);
		assertTrue(TestSupport.waitFor(() -> "3".contentEquals(badge.getText()), 20000));
		main.findViewById(R.id.btn_main_menu).performClick();

		main.findViewById(R.id.layout_menu_logout).performClick();
		// Logout finishes asynchronously; the wait is on the login flag in the prefs.
		assertTrue(TestSupport.waitFor(() -> !pref.getLoginCheck(), 20000));
		assertEquals(main.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
		assertNull(pref.getUSERID());
		assertNull(pref.getOssCustID());
		assertEquals(0, pref.getCartBadgeCount());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.txt_menu_id).getVisibility());
		assertFalse(main.sm.isMenuShowing());
		// Logout also reloads the home page once, hides the badge, shows the login entry again and
		// removes the session cookie.
		assertEquals(1, shadowOf(home(main)).getReloadInvocations());
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		assertFalse(cookies, cookies != null && cookies.contains(session));

		// logged in once more, with no cookies kept for the site: logout still ends the login
		logIn();
		// With no cookies kept, logout must still clear the login flag and user id.
		CookieManager.getInstance().removeAllCookie();
		main.findViewById(R.id.btn_main_menu).performClick();
		main.findViewById(R.id.layout_menu_logout).performClick();
		assertTrue(TestSupport.waitFor(() -> !pref.getLoginCheck(), 20000));
		assertNull(pref.getUSERID());
	}

	@Test
	public void backAsksAndExitFinishesEveryScreen() {
		MainActivity main = start(null).get();
		// A second screen is opened so the test can check that exit finishes it too.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("web_url", "https://m.shop.example/mall/tv/tvShop.htm")).setup().get();

		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(main.getString(R.string.app_end), ((TextView) ask.findViewById(R.id.txt_dialog_message)).getText().toString());
		Button exit = ask.findViewById(R.id.btn_dialog_positive);
		assertEquals(main.getString(R.string.exit), exit.getText().toString());
		// The negative button only closes the dialog; the main screen stays.
		ask.findViewById(R.id.btn_dialog_negative).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The exit button finishes both screens and kills the process.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(main.isFinishing());
		assertTrue(page.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pushReentersMainOrSplashWithItsTarget() {
		// Before any main screen is built, a push starts the splash with the same target and
		// finishes itself.
		PushActivity cold = Robolectric.buildActivity(PushActivity.class, new Intent().putExtra("target_activity", "QR")).setup().get();
		Intent splash = next(cold);
		assertStarted(IntroActivity.class, splash);
		assertEquals("QR", splash.getStringExtra("target_activity"));
		assertTrue(cold.isFinishing());

		ActivityController<MainActivity> controller = start(null);
		MainActivity main = controller.get();
		WebView web = home(main);
		PushActivity warm = Robolectric.buildActivity(PushActivity.class, new Intent().putExtra("target_activity", "EVENT")).setup().get();
		Intent back = next(warm);
		assertStarted(MainActivity.class, back);
		// Once the main screen exists, a push returns to it with new-task and clear-top flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

		// The EVENT target loads the shop index, an intent without a target reloads the page once,
		// and the QR target starts the scanner with request code 12.
		controller.newIntent(back);
		assertEquals("http://m.shop.example/mall/index.htm", shadowOf(web).getLastLoadedUrl());
		controller.newIntent(new Intent());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		controller.newIntent(new Intent().putExtra("target_activity", "QR"));
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(12, scan.requestCode);
		assertStarted(CaptureActivity.class, scan.intent);

		// A main screen started by the splash with the QR target also opens the scanner.
		MainActivity fromSplash = start("QR").get();
		assertStarted(CaptureActivity.class, shadowOf(fromSplash).getNextStartedActivityForResult().intent);
	}
}

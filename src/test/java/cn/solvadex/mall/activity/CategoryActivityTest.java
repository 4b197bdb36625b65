/*
 * Tests the category web screen under Robolectric: each test starts the activity with a
 * category_num extra, or through the main menu, and inspects the WebView hosted in webview_layout
 * through Robolectric's shadows. The tests check the URL loaded for each category, the title popup
 * list that switches categories, pull-to-refresh reloads, the routing of links in
 * shouldOverrideUrlLoading, the page-script bridge that sets the cart badge, app-drawn alert and
 * confirm dialogs, and the header and quick menu buttons. setUp stores the category names and udid
 * in PrefManager before any activity is built, because the screen reads them when it opens.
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
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/**
	 * Every category page URL in these tests is this prefix followed by a category code.
	 */
	private static final String CATEGORY = "http://m.shop.example/mall/svc/products/category/";
	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		// The names the splash stores from the server's category list.
		pref.setUDID("udid-category-test");
		pref.setCategoryDressName("Dress");
		pref.setCategoryAccName("Accessories");
		pref.setCategoryBeautyName("Beauty");
	}

	/** As MainActivity.moveToActivity(2, "n") starts it from the menu or a category link. */
	private CategoryActivity open(int categoryNum) {
		// The category_num extra picks the category: index 1 is shown with the Accessories title
		// and index 2 with Beauty.
		return Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("category_num", categoryNum)).setup().get();
	}

	private static WebView web(CategoryActivity screen) {
		// The WebView is the first child of the layout, which is how the tests reach it and its
		// shadow.
		return (WebView) ((FrameLayout) screen.findViewById(R.id.webview_layout)).getChildAt(0);
	}

	private static String title(CategoryActivity screen) {
		return ((TextView) screen.findViewById(R.id.txt_header_title)).getText().toString();
	}

	private static ListView shownPopupList() {
		// The popup opens in its own window, so every window root is searched and only a list
		// whose root is shown counts; a null result means the popup is closed.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			ListView list = root.findViewById(R.id.list_category_popup);
			if (list != null && root.isShown()) return list;
		}
		return null;
	}

	@Test
	public void loadsTheCategoryPageAsTheAppAndSwitchesFromTheTitlePopup() {
		CategoryActivity screen = open(1);
		WebView web = web(screen);
		assertEquals(CATEGORY + "281", shadowOf(web).getLastLoadedUrl());
		assertEquals("Accessories", title(screen));
		assertTrue(web.getSettings().getUserAgentString().endsWith("; isApp=a; udid=udid-category-test; version=1.0.0"));

		View header = screen.findViewById(R.id.layout_header_title);
		header.performClick();
		ListView list = shownPopupList();
		assertNotNull(list);
		// The popup has four rows, and the row of the category on screen is marked selected.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.txt_category_name).isSelected());
		// Tapping the header a second time closes the popup.
		header.performClick();
		assertNull(shownPopupList());

		header.performClick();
		list = shownPopupList();
		// Choosing another row closes the popup, loads that category's page and changes the title.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertNull(shownPopupList());
		assertEquals(CATEGORY + "201", shadowOf(web).getLastLoadedUrl());
		assertEquals("Beauty", title(screen));

		// Picking the category shown only closes the list.
		header.performClick();
		list = shownPopupList();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertNull(shownPopupList());
		assertEquals(CATEGORY + "201", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theMenusFlyRowOpensTheFlyCategoryAndItsPopupSwitchesBack() {
		// An empty subCategory list is stored, presumably so MainActivity can set up its menu from
		// the prefs before the fly row is tapped.
		pref.setCategoryList("{\"subCategory\":[]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_menu).performClick();
		main.findViewById(R.id.layout_menu_category_fly).performClick();
		// The intent that MainActivity started is passed on so the category screen is built
		// exactly as the menu asked for it.
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = web(screen);
		assertEquals(CATEGORY + "305", shadowOf(web).getLastLoadedUrl());
		// The title of this entry is a fixed string, not one of the names set in setUp.
		assertEquals("直购", title(screen));

		View header = screen.findViewById(R.id.layout_header_title);
		header.performClick();
		ListView list = shownPopupList();
		// Row 0 switches to the Dress category, and row 3 switches back to the fly entry, so the
		// fly entry is the fourth row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(CATEGORY + "258", shadowOf(web).getLastLoadedUrl());
		assertEquals("Dress", title(screen));
		header.performClick();
		list = shownPopupList();
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals(CATEGORY + "305", shadowOf(web).getLastLoadedUrl());
		assertEquals("直购", title(screen));
	}

	@Test
	public void pullingDownReloadsThePage() {
		CategoryActivity screen = open(0);
		View swipe = screen.findViewById(R.id.SwipeRefreshLayout);
		WebView web = web(screen);
		assertEquals(0, shadowOf(web).getReloadInvocations());

		TestSupport.pullDown(swipe);
		TestSupport.settle(500);

		// A single pull causes exactly one reload of the current page and no new load.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void linksRouteAsWritten() {
		CategoryActivity screen = open(0);
		WebView web = web(screen);
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowActivity shadow = shadowOf(screen);

		// Another category loads in place, and the header follows the page.
		assertTrue(client.shouldOverrideUrlLoading(web, CATEGORY + "281012"));
		assertEquals(CATEGORY + "281012", shadowOf(web).getLastLoadedUrl());
		// The title is set when the page starts, so onPageStarted is called directly to bring the
		// header up to date.
		client.onPageStarted(web, CATEGORY + "281012", null);
		assertEquals("Accessories", title(screen));
		assertNull(shadow.getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.shop.example/mall/customer/login.htm"));
		// The login page is started for a result, unlike the other links, so the screen receives
		// the outcome of the login.
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(WebViewLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("http://m.shop.example/mall/customer/login.htm", login.intent.getStringExtra("web_url"));
		assertEquals(13, login.requestCode);

		String item = "http://m.shop.example/mall/svc/disp/itemInfo/25810101";
		assertTrue(client.shouldOverrideUrlLoading(web, item));
		Intent page = shadow.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(item, page.getStringExtra("web_url"));

		// A tel: link is passed to the system as an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
		// A javascript: URL returns false and is left to the WebView, and the screen stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, "javascript:void(0)"));
		assertFalse(screen.isFinishing());

		// The home page URL is not loaded here; it closes this screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.shop.example/mall/index.htm"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pageScriptSetsTheBadgeAndShowsAlertAndConfirmDialogs() throws Exception {
		CategoryActivity screen = open(2);
		WebView web = web(screen);
		TextView badge = screen.findViewById(R.id.txt_header_basket_badge);
		assertEquals(View.GONE, badge.getVisibility());

		// The bridge object is fetched from the shadow by its script name and its method is called
		// by name through reflection, as a page script would call it.
		Object bridge = shadowOf(web).getJavascriptInterface("solvadex");
		bridge.getClass().getMethod("cartUpdate", String.class).invoke(bridge, "4");
		TestSupport.settle(100);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());
		// An accepted count also goes into PrefManager, so other screens can show the same badge.
		assertEquals(4, pref.getCartBadgeCount());
		// A count that is no number leaves the badge as it was.
		bridge.getClass().getMethod("cartUpdate", String.class).invoke(bridge, "");
		bridge.getClass().getMethod("cartUpdate", String.class).invoke(bridge, "n/a");
		TestSupport.settle(100);
		assertEquals("4", badge.getText().toString());
		assertEquals(4, pref.getCartBadgeCount());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// A lambda can only write to an effectively final variable, so the callbacks record their
		// results in this array.
		boolean[] answer = new boolean[2];
		JsResult alert = new JsResult(r -> answer[0] = r.getResult());
		// Returning true means the app shows its own dialog instead of the WebView's, and the OK
		// button confirms the JsResult.
		assertTrue(chrome.onJsAlert(web, CATEGORY + "201", "Sold out", alert));
		Dialog one = ShadowDialog.getLatestDialog();
		assertEquals("Sold out", ((TextView) one.findViewById(R.id.txt_dialog_message)).getText().toString());
		one.findViewById(R.id.btn_dialog_ok).performClick();
		assertFalse(one.isShowing());
		assertTrue(answer[0]);

		JsResult refused = new JsResult(r -> { });
		assertTrue(chrome.onJsConfirm(web, CATEGORY + "201", "Remove it?", refused));
		Dialog two = ShadowDialog.getLatestDialog();
		assertEquals("Remove it?", ((TextView) two.findViewById(R.id.txt_dialog_message)).getText().toString());
		// The negative button cancels the JsResult; the positive button in the next dialog
		// confirms it.
		two.findViewById(R.id.btn_dialog_negative).performClick();
		assertFalse(two.isShowing());
		assertTrue(shadowOf(refused).wasCancelled());
		JsResult accepted = new JsResult(r -> answer[1] = r.getResult());
		assertTrue(chrome.onJsConfirm(web, CATEGORY + "201", "Remove it?", accepted));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(answer[1]);
	}

	@Test
	public void backWalksThePageHistoryAndQuickMenuEntriesOpenTheirScreens() {
		CategoryActivity screen = open(0);
		WebView web = web(screen);
		// Two history entries give the WebView a page to go back to, so the back button steps back
		// instead of closing the screen.
		shadowOf(web).pushEntryToHistory(CATEGORY + "258");
		shadowOf(web).pushEntryToHistory(CATEGORY + "281");
		View back = screen.findViewById(R.id.btn_header_back);
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(screen.isFinishing());

		ShadowActivity shadow = shadowOf(screen);
		screen.findViewById(R.id.btn_header_basket).performClick();
		assertEquals("http://m.shop.example/mall/order/cart.htm", shadow.getNextStartedActivity().getStringExtra("web_url"));
		screen.findViewById(R.id.btn_header_quick_menu).performClick();
		// The wait gives the quick menu time to become visible before its visibility is checked.
		TestSupport.settle(1000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_header_quick_menu).getVisibility());
		screen.findViewById(R.id.btn_quick_menu_like).performClick();
		assertEquals("http://m.shop.example/mall/svc/myzone/favorite", shadow.getNextStartedActivity().getStringExtra("web_url"));
		// Choosing a quick menu entry also hides the menu.
		assertEquals(View.GONE, screen.findViewById(R.id.layout_header_quick_menu).getVisibility());
		screen.findViewById(R.id.btn_quick_menu_my_zone).performClick();
		assertEquals("http://m.shop.example/mall/myzone/myzoneMain.htm", shadow.getNextStartedActivity().getStringExtra("web_url"));
		screen.findViewById(R.id.btn_quick_menu_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.btn_quick_menu_home).performClick();
		Intent home = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home reuses the MainActivity already in the stack and clears the screens above it, then
		// closes this one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(screen.isFinishing());

		// A new screen has no page history, so back closes it.
		CategoryActivity other = open(0);
		other.findViewById(R.id.btn_header_back).performClick();
		assertTrue(other.isFinishing());
	}
}

/*
 * Robolectric tests of the two web screens. WebViewActivity loads its web_url extra, shows the
 * address as its title and loads a new intent's URL in the same view. WebViewLoginActivity watches
 * page loads for the end of a login, then stores the login and returns it as a result. Page loads
 * are simulated by calling the view's WebViewClient by hand.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// Each test starts with no cookies, so any session the login screen finds is one this test
		// created.
		CookieManager.getInstance().removeAllCookie();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static WebView web(Activity activity) {
		// The WebView is the first child of webview_layout in both activities.
		return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_layout)).getChildAt(0);
	}

	@Test
	public void showsWebUrlAndLoadsANewIntentsUrl() {
		String cart = "http://m.shop.example/mall/order/cart.htm";
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("web_url", cart)).setup();
		WebViewActivity page = controller.get();
		WebView web = web(page);
		assertEquals(cart, shadowOf(web).getLastLoadedUrl());
		// Without a page title, the header shows the loaded URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, cart);
		assertEquals(cart, ((TextView) page.findViewById(R.id.txt_web_title)).getText().toString());

		String tv = "https://m.shop.example/mall/tv/tvShop.htm";
		// The new intent reuses the same WebView; only its loaded URL changes.
		controller.newIntent(new Intent().putExtra("web_url", tv));
		assertEquals(tv, shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.btn_web_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void loginPageStoresTheLoginAndReturnsLoginKind() throws Exception {
		// as MainActivity.moveToActivity(5, …) opens it
		String login = "https://m.shop.example/mall/customer/login.htm";
		WebViewLoginActivity screen = Robolectric.buildActivity(WebViewLoginActivity.class,
				new Intent().putExtra("web_url", login)).setup().get();
		WebView web = web(screen);
		assertEquals(login, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// the form posts back to the login page, which sets the session cookie
		TestSupport.serverLogin("user1", "pass1234");
		// A finished login page is not enough, even with a live session: the screen stays open and
		// no login is stored.
		client.onPageFinished(web, login);
		TestSupport.settle(500);
		assertFalse(screen.isFinishing());
		assertFalse(pref.getLoginCheck());

		// Only the loginEndProc page ends the flow. The screen then stores the user and customer
		// ids, sets RESULT_OK with login_kind true and finishes; this takes time, so the test uses
		// waitFor.
		client.onPageFinished(web, "http://m.shop.example/mall/customer/loginEndProc.htm");
		assertTrue(TestSupport.waitFor(screen::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("login_kind", false));
		assertTrue(pref.getLoginCheck());
		assertEquals("user1", pref.getUSERID());
		assertEquals("100001", pref.getOssCustID());
	}
}

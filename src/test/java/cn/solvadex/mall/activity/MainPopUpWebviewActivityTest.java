/*
 * Robolectric tests for the notice popup, built from an intent whose extra names a background
 * image. setUp resets process state and builds the popup. follow hands a URL to the popup's
 * WebViewClient, requires that the popup takes the link over, and returns the intent that was
 * started. One test checks the loaded page, the background and how shop, lookbook and outside
 * links are routed. The other checks that only the left button writes a snooze date to shared
 * preferences.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainPopUpWebviewActivityTest {

	private MainPopUpWebviewActivity popup;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// The extra is the image URL that the first test waits to see decoded into the background
		// ImageView.
		Intent i = new Intent().putExtra("notice_btn_url", "http://m.shop.example/upload/notice/popup_bg.jpg");
		// setup() takes the activity through create, start and resume, so the WebView has already
		// loaded its page when a test begins.
		popup = Robolectric.buildActivity(MainPopUpWebviewActivity.class, i).setup().get();
	}

	/**
	 * Each call takes one intent off Robolectric's started-activity queue. A link that starts
	 * nothing returns null, and the caller's getter call then fails.
	 */
	private Intent follow(String url) {
		WebView web = popup.findViewById(R.id.popup_webview);
		// The client returns true for every link tested here, so none of them load inside the
		// popup's own WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(popup).getNextStartedActivity();
	}

	@Test
	public void showsPageAndBackgroundAndRoutesLinks() {
		WebView web = popup.findViewById(R.id.popup_webview);
		// The WebView shows a fixed intro page, not the URL passed in the extra.
		assertEquals("http://m.shop.example/mall/introA.htm", shadowOf(web).getLastLoadedUrl());
		ImageView background = popup.findViewById(R.id.background);
		// The image arrives asynchronously, so this polls until a drawable is set or the 20000
		// limit runs out.
		assertTrue(TestSupport.waitFor(() -> background.getDrawable() != null, 20000));
		assertEquals(ImageView.ScaleType.FIT_XY, background.getScaleType());

		// Category codes become pager positions: 201 gives 2, 281 gives 1 and 305 gives 3. A
		// category link leaves the popup open.
		Intent category = follow("http://m.shop.example/mall/svc/products/category/201");
		assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(2, category.getIntExtra("category_num", -1));
		assertFalse(popup.isFinishing());

		// a trailing slash or a query after the code
		assertEquals(1, follow("http://m.shop.example/mall/svc/products/category/281/").getIntExtra("category_num", -1));
		assertEquals(3, follow("http://m.shop.example/mall/svc/products/category/305?from=popup").getIntExtra("category_num", -1));

		// The item code ends at the first '&', so 25810101 is taken and the sortVal and query
		// parts are dropped. Unlike a category link, a product link finishes the popup.
		Intent product = follow("http://m.shop.example/mall/svc/disp/itemInfo/25810101&sortVal=1?from=popup");
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(List.of("25810101"), product.getStringArrayListExtra("product_itemcode_list"));
		assertEquals(0, product.getIntExtra("product_type", -1));
		assertTrue(popup.isFinishing());

		// The seqShopNum query value is passed on as a string, not parsed as a number.
		Intent lookbook = follow("http://m.shop.example/mall/lookbook/lookbookPage.htm?seqShopNum=70002");
		assertEquals(LookBookDetailActivity.class.getName(), lookbook.getComponent().getClassName());
		assertEquals("70002", lookbook.getStringExtra("lookbook_detail_shopnum"));

		// a lookbook page without its shop number opens as a page
		Intent lookbookPage = follow("http://m.shop.example/mall/lookbook/lookbookPage.htm");
		assertEquals(WebViewActivity.class.getName(), lookbookPage.getComponent().getClassName());
		assertEquals("http://m.shop.example/mall/lookbook/lookbookPage.htm", lookbookPage.getStringExtra("web_url"));

		Intent page = follow("http://m.shop.example/mall/event/spring.htm");
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.shop.example/mall/event/spring.htm", page.getStringExtra("web_url"));

		// A host other than the shop's gets an ACTION_VIEW intent carrying the same URL, which
		// goes to an outside browser.
		Intent browser = follow("http://www.example.org/news");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/news", browser.getDataString());
		// a host that only begins with the shop's name is not the shop
		assertEquals(Intent.ACTION_VIEW, follow("http://m.shop.example.other.example/mall/event/spring.htm").getAction());
	}

	@Test
	public void leftButtonSnoozesForTodayRightButtonCloses() {
		// The right button finishes the popup and leaves NOTICE_POPUP_DATE unset.
		popup.findViewById(R.id.btn_popup_right).performClick();
		assertTrue(popup.isFinishing());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("solvadex_prefs", Context.MODE_PRIVATE).getString("NOTICE_POPUP_DATE", null));

		// The first popup is already finishing, so a new one is built to test the other button.
		popup = Robolectric.buildActivity(MainPopUpWebviewActivity.class, new Intent().putExtra("notice_btn_url", "http://m.shop.example/upload/notice/popup_bg.jpg")).setup().get();
		popup.findViewById(R.id.btn_popup_left).performClick();
		assertTrue(popup.isFinishing());
		// The stored snooze value is today's date formatted as yyyyMMdd in Locale.US, which is
		// eight digits with no separators.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		assertEquals(today, RuntimeEnvironment.getApplication().getSharedPreferences("solvadex_prefs", Context.MODE_PRIVATE).getString("NOTICE_POPUP_DATE", null));
	}
}

/*
 * Drives BrandShopActivity through Robolectric against the server the app talks to, covering the
 * banner pager, the brand list and its two sort tabs, the like buttons and the screens each tap
 * opens. The list adapter has one header row at position 0, so row, rowView and titles all shift
 * by one. Each test resets the app's statics first, polls with TestSupport.waitFor for network
 * answers and uses short settles for late callbacks.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.brandshop.BrandShopData;
import cn.solvadex.mall.brandshop.BrandShopPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class BrandShopActivityTest {

	private static final List<String> RECOMMENDED = List.of("Aurora", "Linen & Co", "Glimmer", "Pure Leaf", "Nordvik");

	private BrandShopActivity screen;
	private ListView list;
	private ViewPager banners;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	/**
	 * The list counts as ready once the adapter holds more than the header row; the extra settle
	 * lets the banner pages and row views finish before banners is looked up.
	 */
	private ActivityController<BrandShopActivity> open() {
		ActivityController<BrandShopActivity> controller = Robolectric.buildActivity(BrandShopActivity.class, new Intent()).setup();
		screen = controller.get();
		list = screen.findViewById(R.id.list_view);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000));
		TestSupport.settle(1000);
		banners = screen.findViewById(R.id.viewPager);
		return controller;
	}

	private BrandShopData row(int position) {
		return (BrandShopData) list.getAdapter().getItem(position + 1);
	}

	private List<String> titles() {
		return TestSupport.rowTexts(list.getAdapter(), BrandShopData::getItemTitle);
	}

	/**
	 * getView with no recycled view builds a fresh row from the adapter's current data, so the
	 * returned view follows the latest answer rather than what is on screen.
	 */
	private View rowView(int position) {
		return list.getAdapter().getView(position + 1, null, list);
	}

	/**
	 * Reads from the pager's first child view, which the tests treat as the first banner.
	 */
	private View banner(int id) {
		return banners.getChildAt(0).findViewById(id);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what was
	 * started since the previous one; the assertion fails when nothing starts within 20 seconds.
	 */
	private Intent started() {
		Intent next = TestSupport.nextStarted(screen, 20000);
		assertNotNull(next);
		return next;
	}

	@Test
	public void showsBannersAndBrandsSortsRefreshesAndOpens() {
		open();
		assertEquals("品牌店", ((TextView) screen.findViewById(R.id.txt_header_title)).getText().toString());
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals("Morning style live", ((TextView) banner(R.id.brandshop_main_title)).getText().toString());
		assertEquals(RECOMMENDED, titles());
		// Aurora's 7 items as thumbnails, a direct-buy one too; Nordvik's 21 show 10 and the "more" tile.
		assertEquals(7, ((ViewGroup) rowView(0).findViewById(R.id.brand_detail_image_linear)).getChildCount());
		assertEquals("http://m.shop.example/item_images/item/30/50/05/305005L.jpg", row(0).getSubBrandData().get(6).getImgUrl());
		View nordvik = rowView(4);
		assertEquals(11, ((ViewGroup) nordvik.findViewById(R.id.brand_detail_image_linear)).getChildCount());

		screen.findViewById(R.id.sort_new).performClick();
		// The new tab reloads from the server, so the test polls for the new order and then checks
		// its underline.
		assertTrue(TestSupport.waitFor(() -> titles().equals(List.of("Linen & Co", "Pure Leaf", "Glimmer", "Aurora", "Nordvik")), 20000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.new_underline).getVisibility());
		TestSupport.settle(500);
		// A pull to refresh returns to the recommended tab: the order, the recommended underline
		// and the hidden new underline all come back.
		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		assertTrue(TestSupport.waitFor(() -> titles().equals(RECOMMENDED), 20000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recommand_underline).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.new_underline).getVisibility());
		TestSupport.settle(500);

		// The row view built before the sort and refresh is still clicked; its "more" tile opens
		// the detail screen with Nordvik's corner number.
		nordvik.findViewById(R.id.addmore_btn).performClick();
		Intent more = started();
		assertEquals(BrandShopDetailActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("9105", more.getStringExtra("seqTempCornerNum"));

		rowView(0).findViewById(R.id.layout_main_brandshop).performClick();
		Intent detail = started();
		assertEquals(BrandShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A brand row opens the same detail screen with its shop, template and corner numbers.
		assertEquals("9001", detail.getStringExtra("seqShopNum"));
		assertEquals("801", detail.getStringExtra("seqTempNum"));
		assertEquals("9101", detail.getStringExtra("seqTempCornerNum"));

		// The second thumbnail: the item codes up to it and the next one.
		rowView(0).findViewWithTag("0#1").performClick();
		Intent product = started();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(5, product.getIntExtra("product_type", 0));
		assertEquals(1, product.getIntExtra("product_position", -1));
		assertEquals(List.of("25810101", "25810201", "28110101"), product.getStringArrayListExtra("product_itemcode_list"));
		assertEquals("&seqShopNum=9001&seqTempNum=801&seqTempCornerNum=9101&sortVal=1", product.getStringExtra("product_params"));

		// The first banner opens a web page whose address holds that banner's own shop, template
		// and corner numbers.
		banner(R.id.brandshop_main_Layout).performClick();
		Intent tv = started();
		assertEquals(WebViewActivity.class.getName(), tv.getComponent().getClassName());
		assertEquals("http://m.shop.example/mall/tv/tvDetail.htm?seqShopNum=9201&seqTempNum=802&seqTempCornerNum=9301", tv.getStringExtra("web_url"));
	}

	@Test
	public void likesNeedLoginThenToggle() throws Exception {
		ActivityController<BrandShopActivity> controller = open();
		rowView(0).findViewById(R.id.layout_like).performClick();
		// Before login, a like on a brand and a like on a banner both open the login page instead
		// of changing anything.
		assertEquals("https://m.shop.example/mall/customer/login.htm", started().getStringExtra("web_url"));
		banner(R.id.layout_like).performClick();
		assertEquals("https://m.shop.example/mall/customer/login.htm", started().getStringExtra("web_url"));

		// Logged in and back: everything is read again, and a tap toggles the like on a brand and on a banner.
		TestSupport.serverLogin("user1", "pass1234");
		// Pausing and resuming makes the screen read everything again with the session cookie; six
		// adapter rows are the header and the five brands.
		controller.pause().resume();
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 6 && banners.getChildCount() > 0, 20000));
		TestSupport.settle(1000);
		int kind = row(0).getLikeKind(), count = row(0).getLikeCount();
		rowView(0).findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> row(0).getLikeKind() != kind, 20000));
		// The count moves by one toward the new state: kind 0 with count 12 becomes 13, and any
		// other kind with count 12 becomes 11.
		assertEquals(count + (kind == 0 ? 1 : -1), row(0).getLikeCount());
		assertEquals(String.valueOf(row(0).getLikeCount()), ((TextView) rowView(0).findViewById(R.id.txt_like)).getText().toString());

		BrandShopPagerAdapter pages = (BrandShopPagerAdapter) banners.getAdapter();
		int bannerKind = pages.getItem(0).getLikeKind(), bannerCount = pages.getItem(0).getLikeCount();
		banner(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> pages.getItem(0).getLikeKind() != bannerKind, 20000));
		assertEquals(bannerCount + (bannerKind == 0 ? 1 : -1), pages.getItem(0).getLikeCount());
		// Both login intents were already taken by started(), so null shows that no like tap after
		// login opened a screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void scrollsWhileASortTabLoads() {
		open();
		screen.findViewById(R.id.sort_new).performClick();
		// The tab's stage empties the rows and the request goes out; a scroll before the answer finds no stale row.
		shadowOf(Looper.getMainLooper()).idle();
		list.scrollListBy(list.getHeight());
		assertTrue(TestSupport.waitFor(() -> titles().equals(List.of("Linen & Co", "Pure Leaf", "Glimmer", "Aurora", "Nordvik")), 20000));
	}
}

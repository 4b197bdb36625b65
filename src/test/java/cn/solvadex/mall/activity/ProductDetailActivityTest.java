/*
 * Robolectric tests for the product detail screen, opened as a lookbook page opens it. The screen
 * is an outer ViewPager with one fragment per item code, and each fragment holds an inner vertical
 * ViewPager of pages. The helpers find fragments by the tag FragmentPagerAdapter gives them,
 * search a view tree for its WebView, and read the like count. The tests cover the item pages, a
 * third item added from the server, the video prompt when not on Wi-Fi, login gating, liking, the
 * option layer and its JavaScript bridge, a recreate, and an answer that has no video list.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.androidquery.callback.AjaxStatus;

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
import cn.solvadex.mall.fragment.ProductDetailFragment;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	/**
	 * The preference singleton is shared with the screen, so tests can set the login state before
	 * opening and check the video and cart values afterward.
	 */
	private PrefManager pref;
	private ProductDetailActivity screen;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** As the lookbook page "City night" opens its first product. */
	private ActivityController<ProductDetailActivity> open() {
		Intent intent = new Intent().putExtra("product_type", 4).putExtra("product_position", 1)
				.putExtra("product_itemcode_list", new ArrayList<String>(List.of("25810201", "28110101")))
				.putExtra("product_params", "&seqShopNum=70002&seqTempCornerNum=72001");
		ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
		screen = controller.get();
		pager = screen.findViewById(R.id.pager);
		assertTrue(TestSupport.waitFor(() -> pages(1) != null && pages(1).getAdapter().getCount() == 4, 20000));
		return controller;
	}

	private View page(int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position.
		// Returning null for a missing fragment or view lets waitFor polls treat the page as not
		// ready yet.
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f == null ? null : f.getView();
	}

	private ViewPager pages(int position) {
		// This is null until the page exists. page is called twice, and both calls find the same
		// fragment.
		return page(position) == null ? null : (ViewPager) page(position).findViewById(R.id.verticalviewpager);
	}

	/**
	 * This is a depth-first search that returns the first WebView in child order, or null if the
	 * tree has none.
	 */
	private static WebView webIn(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			WebView w = webIn(((ViewGroup) view).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	private String likeText() {
		TextView like = screen.findViewById(R.id.tv_like);
		// A hidden like count reads as "", so a non-empty result means the count is shown.
		return like.getVisibility() == View.VISIBLE ? like.getText().toString() : "";
	}

	@Test
	public void showsItemPagesAddsTheNextItemAndAsksBeforeVideoOffWifi() {
		open();
		View item = page(1);
		assertEquals("Pearl necklace", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_video).getVisibility());
		assertFalse(likeText().isEmpty());
		// The server names the item after it on the lookbook page; it becomes a third page.
		assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3, 20000));
		pager.setCurrentItem(2);
		assertTrue(TestSupport.waitFor(() -> page(2) != null
				&& "Beaded clutch".equals(((TextView) page(2).findViewById(R.id.tv_name)).getText().toString()), 20000));
		assertEquals(3, pager.getAdapter().getCount());
		// The added item's inner pager ends with 3 pages, not the 4 that position 1 has.
		assertEquals(3, pages(2).getAdapter().getCount());
		pager.setCurrentItem(1);
		// settle runs for a short while so the page change can finish before the item at position
		// 1 is used again.
		TestSupport.settle(300);

		// Product information: the last page, the detail web page, without the header.
		item.findViewById(R.id.layout_info).performClick();
		TestSupport.settle(300);
		assertEquals(3, pages(1).getCurrentItem());
		assertEquals("https://m.shop.example/mall/svc/disp/itemDetail/28110101", shadowOf(webIn(pages(1))).getLastLoadedUrl());
		assertEquals(View.GONE, screen.layoutHeader.getVisibility());
		pages(1).setCurrentItem(0);
		TestSupport.settle(300);
		assertEquals(View.VISIBLE, screen.layoutHeader.getVisibility());

		// No Wi-Fi here: the video asks first; no keeps asking, yes plays and remembers.
		item.findViewById(R.id.iv_video).performClick();
		// The dialog comes before any activity starts and before the preference changes.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_dialog_negative).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(pref.getPlayVideoUseNetWork());
		item.findViewById(R.id.iv_video).performClick();
		// A second tap after "no" shows a new dialog, because the refusal is not remembered.
		assertTrue(ShadowDialog.getLatestDialog() != ask);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://m.shop.example/item_video/28110101.mp4", play.getStringExtra("video_url"));
		assertTrue(pref.getPlayVideoUseNetWork());
		// Once "yes" has set the preference, the next tap starts the player straight away without
		// asking.
		item.findViewById(R.id.iv_video).performClick();
		assertEquals("http://m.shop.example/item_video/28110101.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("video_url"));
	}

	@Test
	public void likeCartAndBuyNeedLogin() {
		open();
		// Logged out, each of the three actions opens the login page in WebViewActivity, and none
		// of them opens the option layer.
		for (int id : new int[] {R.id.layout_like, R.id.layout_cart, R.id.layout_buy}) {
			screen.findViewById(id).performClick();
			Intent login = shadowOf(screen).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("https://m.shop.example/mall/customer/login.htm", login.getStringExtra("web_url"));
		}
		assertEquals(View.GONE, screen.findViewById(R.id.layout_option).getVisibility());
	}

	@Test
	public void loggedInLikesAndOpensTheOptionLayer() throws Exception {
		// Both the server session and the local login flag are set before open, so the screen
		// starts in the logged-in state.
		TestSupport.serverLogin("user2", "pass5678");
		pref.setLoginCheck(true);
		open();
		assertTrue(TestSupport.waitFor(() -> !likeText().isEmpty(), 20000));
		int before = Integer.parseInt(likeText());
		screen.findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(likeText()) != before, 20000));
		// The item may already be liked, so the count can move either up or down, but always by
		// exactly 1. The second tap brings it back to before.
		assertEquals(1, Math.abs(Integer.parseInt(likeText()) - before));
		screen.findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(likeText()) == before, 20000));

		ViewGroup option = screen.findViewById(R.id.layout_option);
		screen.findViewById(R.id.layout_cart).performClick();
		assertEquals(View.VISIBLE, option.getVisibility());
		WebView layer = webIn(option);
		// The cart opens the option page with addCartType=1. The buy button, tested below, uses 0.
		assertEquals("https://m.shop.example/mall/svc/disp/itemOptionInfo/28110101?addCartType=1", shadowOf(layer).getLastLoadedUrl());

		// The page reports the new cart count and closes its layer.
		Object bridge = shadowOf(layer).getJavascriptInterface("solvadex");
		bridge.getClass().getMethod("cartUpdate", String.class).invoke(bridge, "3");
		TestSupport.settle(100);
		TextView badge = screen.findViewById(R.id.txt_header_basket_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(3, pref.getCartBadgeCount());
		// openLayer(1) hides the layer and removes its WebView. This is why the buy tap below
		// finds a freshly added WebView through webIn.
		bridge.getClass().getMethod("openLayer", int.class).invoke(bridge, 1);
		TestSupport.settle(100);
		assertEquals(View.GONE, option.getVisibility());
		assertEquals(0, option.getChildCount());

		screen.findViewById(R.id.layout_buy).performClick();
		assertEquals("https://m.shop.example/mall/svc/disp/itemOptionInfo/28110101?addCartType=0", shadowOf(webIn(option)).getLastLoadedUrl());
	}

	@Test
	public void afterARestartTheLikeGoesThroughTheShownItem() throws Exception {
		TestSupport.serverLogin("user2", "pass5678");
		pref.setLoginCheck(true);
		ActivityController<ProductDetailActivity> controller = open();
		assertTrue(TestSupport.waitFor(() -> !likeText().isEmpty(), 20000));
		String before = likeText();
		// recreate destroys the activity and builds a new one, so screen is fetched again. The
		// like count must reappear unchanged, and toggling must still work through the item now
		// shown.
		controller.recreate();
		screen = controller.get();
		assertTrue(TestSupport.waitFor(() -> before.equals(likeText()), 20000));
		screen.findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> !before.equals(likeText()), 20000));
		screen.findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> before.equals(likeText()), 20000));
	}

	@Test
	public void anAnswerWithoutAVideoListStillGivesTheDetailPage() throws Exception {
		open();
		// The real item answer is fetched and its itemVideoList removed, then fed straight to the
		// fragment's result callback. The inner pager then has 3 pages, and info lands on index 2,
		// its last.
		JSONObject answer = new JSONObject(TestSupport.fetch("https://m.shop.example/mall/svc/disp/itemInfo/28110101?wt=json"));
		answer.remove("itemVideoList");
		Fragment item = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		((ProductDetailFragment) item).resultProductDetail("", answer, new AjaxStatus());
		page(1).findViewById(R.id.layout_info).performClick();
		assertEquals(3, pages(1).getAdapter().getCount());
		assertEquals(2, pages(1).getCurrentItem());
	}
}

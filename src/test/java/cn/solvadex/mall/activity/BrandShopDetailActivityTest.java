/*
 * Drives the brand shop detail screen under Robolectric: open() builds the activity from three
 * shop extras and caches the grid, the brand header list and the grid row that contains that
 * header. In the grid adapter, position 0 is that header row, so item() and getView(1, ...) both
 * refer to the first product. The tests page to the end of the grid with synthetic swipes, switch
 * the price sort, pull to refresh, open a product and toggle likes. Checks on loaded data first
 * poll with TestSupport.waitFor, which returns false on timeout so that assertTrue fails.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.brandshop.BrandShopDetailProductData;
import cn.solvadex.mall.brandshop.BrandShopDetailProductHeaderData;

@RunWith(RobolectricTestRunner.class)
public class BrandShopDetailActivityTest {

	/**
	 * Set by open(), so every test must call open() before using any helper below.
	 */
	private BrandShopDetailActivity screen;
	private StaggeredGridView grid;
	private ListView header;
	/**
	 * The direct child of the grid that holds the header list; the sort buttons and underlines are
	 * looked up inside it.
	 */
	private View top;

	@Before
	public void setUp() throws Exception {
		// Runs before each test method, as JUnit's @Before requires, so no state carries over
		// between tests.
		TestSupport.freshProcess();
	}

	/** The brand with 21 items, as the brand shop starts it. */
	private ActivityController<BrandShopDetailActivity> open() {
		// The same three extras appear again, in this order, at the start of product_params when a
		// product is opened.
		Intent i = new Intent().putExtra("seqShopNum", "9005").putExtra("seqTempNum", "801").putExtra("seqTempCornerNum", "9105");
		ActivityController<BrandShopDetailActivity> controller = Robolectric.buildActivity(BrandShopDetailActivity.class, i).setup();
		screen = controller.get();
		grid = screen.findViewById(R.id.list_view);
		header = screen.findViewById(R.id.header_like);
		// Walks up from the header list until the parent is the grid itself, leaving top at the
		// grid's own child; the empty loop body is intended and relies on the header being nested
		// inside the grid.
		for (top = header; top.getParent() != grid; top = (View) top.getParent()) {}
		// More than 3 adapter rows means the first page has arrived; 20000 is the timeout in
		// milliseconds.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3, 20000));
		TestSupport.settle(1000);
		return controller;
	}

	private BrandShopDetailProductData item(int position) {
		// Adds one to skip the header row at adapter position 0; for example, item(0) is the
		// product shown by getView(1, ...).
		return (BrandShopDetailProductData) grid.getAdapter().getItem(position + 1);
	}

	private List<String> names() {
		return TestSupport.rowTexts(grid.getAdapter(), BrandShopDetailProductData::getItemName);
	}

	private View headerView() {
		// Builds a new view from the current header data on each call, so reads made after a like
		// toggle show the updated text.
		return header.getAdapter().getView(0, null, header);
	}

	private BrandShopDetailProductHeaderData brand() {
		return (BrandShopDetailProductHeaderData) header.getAdapter().getItem(0);
	}

	private Intent started() {
		// Waits up to 20000 ms for the activity's next started intent and fails here, rather than
		// later with a null pointer, if none arrives.
		Intent next = TestSupport.nextStarted(screen, 20000);
		assertNotNull(next);
		return next;
	}

	/** A finger drag over the grid: direction -1 scrolls toward the end, 1 back toward the top. */
	private void swipe(View view, int direction) {
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px from the edge it moves away from; with a height of 800 and
		// direction -1, y starts at 790 and ends at 490.
		float x = view.getWidth() / 2f, y0 = direction < 0 ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Ten move events, 30 px and 30 ms apart, so the gesture covers 300 px in 300 ms.
		for (int d = 30; d <= 300; d += 30) view.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y0 + direction * d, 0));
		// Lifting the finger 100 ms after the last move ends the gesture at the same point as the
		// final move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y0 + direction * 300, 0));
		TestSupport.settle(100);
	}

	@Test
	public void pagesSortsRefreshesAndOpensProduct() {
		open();
		assertEquals("Nordvik", ((TextView) headerView().findViewById(R.id.brandshop_detail_title)).getText().toString());
		assertEquals("Small studs for every day", ((TextView) headerView().findViewById(R.id.brandshop_detail_msg)).getText().toString());
		// 20 a page; the end of the grid brings the 21st.
		assertEquals(20, names().size());
		// Swipes at most 40 times and stops once the last adapter position is visible, which is
		// what asks for the second page.
		for (int k = 0; k < 40 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; k++) swipe(grid, -1);
		assertTrue(TestSupport.waitFor(() -> names().size() == 21, 20000));
		// Putting the names in a set checks that the second page adds a new item and repeats none
		// from the first.
		assertEquals(21, new HashSet<String>(names()).size());
		// Scrolls back until the first row is at the top and the header row is no longer cut off
		// above, so the sort buttons are reachable.
		for (int k = 0; k < 40 && (grid.getFirstVisiblePosition() > 0 || top.getTop() < 0); k++) swipe(grid, 1);
		TestSupport.settle(500);

		top.findViewById(R.id.sort_price).performClick();
		// Choosing the price sort shows the ascending/descending toggle.
		assertEquals(View.VISIBLE, top.findViewById(R.id.image_sort_btn_linear).getVisibility());
		assertTrue(TestSupport.waitFor(() -> names().size() == 20 && names().get(0).equals("Nordvik studs 01"), 20000));
		assertEquals("Nordvik studs 02", names().get(1));
		TestSupport.settle(500);
		// Pressing the toggle reverses the price order, so item 21 now comes first, followed by
		// item 20.
		top.findViewById(R.id.image_sort_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> names().size() == 20 && names().get(0).equals("Nordvik studs 21"), 20000));
		assertEquals("Nordvik studs 20", names().get(1));
		TestSupport.settle(500);

		// Adapter position 1 is the first product, so the intent carries product_position 0 and
		// the codes of the loaded rows in their current order.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
		Intent product = started();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(6, product.getIntExtra("product_type", 0));
		assertEquals(0, product.getIntExtra("product_position", -1));
		assertEquals(List.of("28110223", "28110222"), product.getStringArrayListExtra("product_itemcode_list"));
		// The shop extras from open() followed by the sort state of the descending price list that
		// is showing.
		assertEquals("&seqShopNum=9005&seqTempNum=801&seqTempCornerNum=9105&sortVal=3&priceSort=down", product.getStringExtra("product_params"));

		// Pull to refresh: back to popularity, page 1.
		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		// Item 07 comes first once the list is back in popularity order.
		assertTrue(TestSupport.waitFor(() -> names().size() == 20 && names().get(0).equals("Nordvik studs 07"), 20000));
		TestSupport.settle(1000);
		assertEquals(20, names().size());
		assertEquals(View.VISIBLE, top.findViewById(R.id.pupulation_underline).getVisibility());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.image_sort_btn_linear).getVisibility());
		// Popularity order means like counts never increase from one row to the next across the
		// whole first page.
		for (int i = 1; i < 20; i++) assertTrue(Integer.parseInt(item(i - 1).getLikeNum()) >= Integer.parseInt(item(i).getLikeNum()));
	}

	@Test
	public void likesNeedLoginThenToggle() throws Exception {
		open();
		// Before login, liking a product and liking the brand each start the login page instead of
		// toggling.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.layout_like).performClick();
		assertEquals("https://m.shopping.example/mall/customer/login.htm", started().getStringExtra("web_url"));
		headerView().findViewById(R.id.brandshop_like).performClick();
		assertEquals("https://m.shopping.example/mall/customer/login.htm", started().getStringExtra("web_url"));

		TestSupport.serverLogin("user2", "pass5678");
		String code = item(0).getItemCode();
		// Records the state before the toggle so the change can be worked out: kind 0 with count 5
		// should become count 6, and any other kind with count 5 should become count 4.
		int kind = Integer.parseInt(item(0).getLikeKind()), count = Integer.parseInt(item(0).getLikeNum());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(item(0).getLikeKind()) != kind, 20000));
		// The same product is still first, so the count comparison refers to the same item.
		assertEquals(code, item(0).getItemCode());
		assertEquals(count + (kind == 0 ? 1 : -1), Integer.parseInt(item(0).getLikeNum()));

		int brandKind = Integer.parseInt(brand().getLikeKind()), brandCount = Integer.parseInt(brand().getLikeNum());
		headerView().findViewById(R.id.brandshop_like).performClick();
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(brand().getLikeKind()) != brandKind, 20000));
		assertEquals(brandCount + (brandKind == 0 ? 1 : -1), Integer.parseInt(brand().getLikeNum()));
		// The header view is rebuilt from the data, so this also checks that the shown like count
		// matches the model.
		assertEquals(brand().getLikeNum(), ((TextView) headerView().findViewById(R.id.txt_like)).getText().toString());
		// After login, no toggle opened another screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void twoOpenScreensEachSortTheirOwn() {
		open();
		// A different brand, with its own shop and corner numbers, opened as a second activity
		// alongside the first.
		Intent other = new Intent().putExtra("seqShopNum", "9001").putExtra("seqTempNum", "801").putExtra("seqTempCornerNum", "9101");
		StaggeredGridView otherGrid = Robolectric.buildActivity(BrandShopDetailActivity.class, other).setup().get().findViewById(R.id.list_view);
		assertTrue(TestSupport.waitFor(() -> otherGrid.getAdapter() != null && otherGrid.getAdapter().getCount() > 1, 20000));
		TestSupport.settle(1000);
		// The screen opened first still sorts its own list once another brand's screen is open.
		top.findViewById(R.id.sort_price).performClick();
		assertTrue(TestSupport.waitFor(() -> names().size() == 20 && names().get(0).equals("Nordvik studs 01"), 20000));
	}
}

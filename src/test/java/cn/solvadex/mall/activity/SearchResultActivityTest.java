/*
 * Robolectric tests for the search result grid. open closes any earlier screen, starts one with a
 * keyword, and waits until the grid holds the expected number of product rows with no progress
 * shown. The helpers skip the grid's header views, drag the grid with synthetic touch events, and
 * ask the stub server for a keyword's total directly. The tests cover pages of twenty loaded on
 * scroll, pull to refresh, the sort dialog, a second result screen opened above the first,
 * item-code and text search, liking behind login, product taps, and searching again from the
 * header.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.product.ProductData;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	private PrefManager pref;
	/**
	 * This holds at most one live screen. The first test sets it to null so that open and close
	 * leave a covered screen alone.
	 */
	private ActivityController<SearchResultActivity> controller;
	private SearchResultActivity screen;
	private StaggeredGridView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** As the search screen, the main header and the QR scan start it. */
	private void open(String keyword, int expectedRows) {
		// The previous screen is destroyed first, so two grids never load at once.
		close();
		controller = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("search_keyword", keyword)).setup();
		screen = controller.get();
		grid = screen.findViewById(R.id.list_view);
		// The wait also requires idle(), so a row count seen while a page is still loading does
		// not pass.
		assertTrue(keyword, TestSupport.waitFor(() -> grid.getAdapter() != null && rows() == expectedRows && idle(), 20000));
	}

	/** Each test's screens are closed, as back closes them. */
	@After
	public void close() {
		// The pause, stop, destroy order follows the lifecycle. Setting the field to null makes a
		// second call, from @After after a test's own open, do nothing.
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	private boolean idle() {
		return screen.findViewById(R.id.progress_search).getVisibility() != View.VISIBLE;
	}

	private int rows() {
		// Header views such as the sort header count in the adapter but are not products. With 1
		// header and a count of 21, rows() is 20.
		return grid.getAdapter().getCount() - grid.getHeaderViewsCount();
	}

	private ProductData item(int row) {
		// Row numbers count products only, so the header offset is added back to get the adapter
		// position.
		return (ProductData) grid.getAdapter().getItem(row + grid.getHeaderViewsCount());
	}

	private View rowView(int row) {
		ListAdapter adapter = grid.getAdapter();
		return adapter.getView(row + grid.getHeaderViewsCount(), null, grid);
	}

	private List<Integer> prices() {
		List<Integer> list = new ArrayList<Integer>();
		// Prices are stored as strings and parsed here, so a price that is not an integer would
		// throw.
		for (int i = 0; i < rows(); i++) list.add(Integer.parseInt(item(i).getPrice()));
		return list;
	}

	private String started() {
		// This waits up to 20000 for the next started intent, requires that it is WebViewActivity,
		// and returns the URL it opens.
		Intent next = TestSupport.nextStarted(screen, 20000);
		assertNotNull(next);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("web_url");
	}

	/** Drags the grid slowly, up (to its last row) or down (to its first), as far as it goes. */
	private void scroll(boolean toEnd) {
		float x = grid.getWidth() / 2f;
		for (int drag = 0; drag < 40 && (toEnd ? grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1
				: grid.getFirstVisiblePosition() > 0 || grid.getChildAt(0).getTop() < 0); drag++) {
			long t = SystemClock.uptimeMillis();
			// Each drag starts 10 pixels in from one edge and moves toward the other edge in
			// 20-pixel steps spaced 100 ms apart.
			int from = toEnd ? grid.getHeight() - 10 : 10, to = toEnd ? 10 : grid.getHeight() - 10, step = toEnd ? -20 : 20;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			int n = 1;
			for (int y = from; toEnd ? y > to : y < to; y += step, n++)
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 100, MotionEvent.ACTION_MOVE, x, y, 0));
			// The release comes 100000 ms after the last move, so it carries no fling speed and
			// the grid stops where the finger stops.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 100 + 100000, MotionEvent.ACTION_UP, x, to, 0));
		}
	}

	/** How many items the server finds for a text keyword (a read that counts no search). */
	private static int total(String keyword) throws Exception {
		// limit=1 asks for a single item because only totalCount is read.
		return new JSONObject(TestSupport.fetch("http://m.shop.example/mall/svc/search/items/list?wt=json&start=0&limit=1&keyword="
				+ SystemUtil.encode(keyword))).getInt("totalCount");
	}

	@Test
	public void pagesOfTwentyMoreOnScrollAndPullToRefresh() throws Exception {
		int total = total("e"); // nearly every catalogue item holds an "e"
		assertTrue(total > 20);
		open("e", 20);

		// shown grows by 20 until it reaches the total. For a total of 47 it goes 20, 40, 47. next
		// is a fresh variable each time round, so the lambda can use it.
		for (int shown = 20; shown < total;) {
			scroll(true);
			int next = shown = Math.min(shown + 20, total);
			assertTrue(TestSupport.waitFor(() -> rows() == next && idle(), 20000));
		}
		// Past the last page, one more drag loads nothing and the count stays at total.
		scroll(true);
		TestSupport.settle(1000);
		assertEquals(total, rows());

		// The grid is scrolled back to its top before pulling, because the refresh only starts
		// once the list cannot scroll up any further.
		scroll(false);
		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		assertTrue(TestSupport.waitFor(() -> rows() == 20 && idle(), 20000));
	}

	@Test
	public void sortDialogRequeriesAndRefreshResetsTheSort() throws Exception {
		int total = total("dress");
		open("dress", total);
		String[] names = screen.getResources().getStringArray(R.array.region_sort);
		// Dialog item i is matched to SORT_TYPE[i], so the two arrays must have the same length.
		assertEquals(names.length, CommonConstants.SORT.SORT_TYPE.length);
		// Adapter position 0 is the header, which holds the sort label and the sort button.
		View header = grid.getAdapter().getView(0, null, grid);
		TextView sortText = header.findViewById(R.id.txt_sort);
		assertEquals(names[0], sortText.getText().toString());
		List<Integer> newest = prices();
		// The default order must not already be high-to-low, so that the HIGHPRICE step below
		// shows a real change.
		assertFalse(isSorted(newest, -1));

		header.findViewById(R.id.layout_header_sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // LOWPRICE
		assertEquals(names[2], sortText.getText().toString());
		assertTrue(TestSupport.waitFor(() -> rows() == total && idle() && isSorted(prices(), 1), 20000));

		header.findViewById(R.id.layout_header_sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // HIGHPRICE
		assertTrue(TestSupport.waitFor(() -> rows() == total && idle() && isSorted(prices(), -1), 20000));

		// A refresh sets the label back to the first sort and restores the exact default order.
		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		assertEquals(names[0], sortText.getText().toString());
		assertTrue(TestSupport.waitFor(() -> rows() == total && idle() && prices().equals(newest), 20000));
	}

	@Test
	public void aSecondResultScreenLeavesTheFirstItsOwnSteps() throws Exception {
		int total = total("dress");
		open("dress", total);
		ActivityController<SearchResultActivity> first = controller;
		SearchResultActivity firstScreen = screen;
		StaggeredGridView firstGrid = grid;
		// The quick menu's search leads to a second result screen above this one; back closes it.
		first.pause().stop();
		controller = null;
		open("silk", total("silk"));
		close();
		controller = first;
		screen = firstScreen;
		grid = firstGrid;
		// After the second screen is destroyed, the first is restarted, and its sort must still
		// requery its own keyword's rows.
		first.restart().start().resume();
		assertTrue(TestSupport.waitFor(() -> idle(), 20000));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_header_sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // LOWPRICE
		assertTrue(TestSupport.waitFor(() -> rows() == total && idle() && isSorted(prices(), 1), 20000));
	}

	private static boolean isSorted(List<Integer> prices, int direction) {
		// direction 1 means ascending and -1 means descending, and equal neighbours are allowed.
		// For [3,5,5,9], direction 1 passes, while direction -1 fails at compare(5,3)*-1 < 0. An
		// empty list returns false, so a wait does not pass on an empty grid.
		for (int i = 1; i < prices.size(); i++) if (Integer.compare(prices.get(i), prices.get(i - 1)) * direction < 0) return false;
		return !prices.isEmpty();
	}

	@Test
	public void sixOrEightDigitsSearchAnItemCodeOthersSearchText() throws Exception {
		// Eight digits are searched as an item code and give exactly that item.
		open("25810101", 1);
		assertEquals("25810101", item(0).getItemCode());
		open("305001", 1);
		assertEquals("305001", item(0).getItemCode());
		assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.img_purchase).getVisibility());
		// Seven digits are text: every code holding them.
		assertTrue(total("2581010") > 1);
		open("2581010", total("2581010"));

		// Six digits that are no item's code find nothing, though as text they would.
		assertTrue(total("281102") > 0);
		// Six digits are looked up only as a code. There is no item 281102, so the screen shows
		// its no-result layout with the keyword filled into the message.
		open("281102", 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result_no).getVisibility());
		assertEquals(screen.getString(R.string.search_not_keyword, "281102"),
				((TextView) screen.findViewById(R.id.txt_no_search)).getText().toString());
	}

	@Test
	public void likeNeedsLoginThenChangesTheCount() throws Exception {
		open("20120202", 1);
		rowView(0).findViewById(R.id.layout_like).performClick();
		// Without a login the like tap starts nothing but the login page.
		assertEquals("http://m.shop.example/mall/customer/login.htm", started());

		String session = TestSupport.serverLogin("user2", "pass5678");
		open("20120202", 1);
		// kind 0 means not liked, so a like adds 1. Otherwise it removes 1. Starting from kind 1
		// with a count of 12, the first tap gives kind 0 and 11.
		int before = item(0).getLikeNum(), kind = item(0).getLikeKind(), step = kind == 0 ? 1 : -1;

		rowView(0).findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> item(0).getLikeKind() == 1 - kind && idle(), 20000));
		assertEquals(before + step, item(0).getLikeNum());
		// The row text uses SystemUtil.getNumFormat, not the raw number.
		assertEquals(SystemUtil.getNumFormat(before + step), ((TextView) rowView(0).findViewById(R.id.txt_like)).getText().toString());

		rowView(0).findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> item(0).getLikeKind() == kind && idle(), 20000));
		assertEquals(before, item(0).getLikeNum());

		// Changed on another screen meanwhile: coming back re-reads the likes.
		like(session, 1 - kind);
		try {
			controller.pause().resume();
			assertTrue(TestSupport.waitFor(() -> item(0).getLikeKind() == 1 - kind && item(0).getLikeNum() == before + step, 20000));
		} finally {
			// The server's like state is put back in any case, because later runs read item
			// 20120202's kind as their starting point.
			like(session, kind);
		}
	}

	/**
	 * This sets the like state for item 20120202 on the server under the given session cookie.
	 * Reading the whole body makes sure the request has completed.
	 */
	private static void like(String session, int useYn) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://m.shop.example/mall/svc/common/favority?wt=json&favoTp=01&favoKeyData=20120202&useYn=" + useYn).openConnection();
		c.setRequestProperty("Cookie", session);
		try (InputStream in = c.getInputStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void productTapOpensItsPageOrThePartnerFlow() throws Exception {
		open("dress", total("dress"));
		// The first product sits at adapter position getHeaderViewsCount(), just after the header.
		grid.performItemClick(rowView(0), grid.getHeaderViewsCount(), 0);
		// The item page URL carries the search type, the keyword and the current sort, which here
		// is the default NEWITEM.
		assertEquals("http://m.shop.example/mall/svc/disp/itemInfo/" + item(0).getItemCode()
				+ "?searchConditionGb=03&keyword=dress&sortCondition=NEWITEM", started());

		open("305002", 1);
		grid.performItemClick(rowView(0), grid.getHeaderViewsCount(), 0);
		// Item 305002 without a login goes to the direct-purchase login page instead of its item
		// page.
		assertEquals("http://m.shop.example/mall/customer/loginDirectPurchase.htm?item_code=305002", started());

		// The login flag and partner id are read at tap time, so the screen does not need to be
		// reopened.
		pref.setLoginCheck(true);
		pref.setOssCustID("100001");
		grid.performItemClick(rowView(0), grid.getHeaderViewsCount(), 0);
		String partner = started();
		// The partner URL carries the customer id, a 32-character lowercase hex code and a return
		// path to the item. Fetching it shows that the stub server accepts the code.
		assertTrue(partner, partner.matches("http://m\\.partner\\.example/oss/toPartnerDetail\\?oss_cust_id=100001&code=[0-9a-f]{32}"
				+ "&appid=oss&from_gb=01&use_type=00&return_url=/detail/305002"));
		String page = TestSupport.fetch(partner);
		assertTrue(page, page.contains("code accepted") && page.contains("/detail/305002"));
	}

	@Test
	public void headerSearchesAgainAndSavesTheKeyword() throws Exception {
		open("dress", total("dress"));
		EditText box = screen.findViewById(R.id.et_header_search);
		assertEquals("dress", box.getText().toString());

		box.setText("");
		// An empty box shows the toast and leaves the screen on its current results.
		screen.findViewById(R.id.btn_header_search).performClick();
		assertEquals(screen.getString(R.string.search_not_write), ShadowToast.getTextOfLatestToast());

		box.setText("necklace");
		screen.findViewById(R.id.btn_header_search).performClick();
		int necklaces = total("necklace");
		// The new keyword reloads this same screen, and the wait checks the grid against the
		// server's total for it.
		assertTrue(TestSupport.waitFor(() -> rows() == necklaces && idle(), 20000));
		assertEquals("necklace", SystemUtil.loadSeachKeyWord(screen).get(0));
	}
}

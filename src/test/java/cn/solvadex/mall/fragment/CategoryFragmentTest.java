/*
 * Robolectric tests of the category product grid. CategoryFragment is added to a bare
 * FragmentActivity and loads one category's items from the server into a StaggeredGridView. It
 * reloads them when a sort is picked or the list is pulled down. Adapter position 0 is the sort
 * header row, so names() and lowToHigh() begin past it. Further pages are reached by real touch
 * drags through toEndShows, and the tests check that a sort or a pull starts paging over from the
 * first page.
 */
package cn.solvadex.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.product.ProductData;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	/**
	 * Set by each test after the fragment is committed; the helpers read the adapter through it.
	 */
	private StaggeredGridView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		// Starts at 1 to skip the header row, so the list holds product names only.
		for (int i = 1; i < grid.getAdapter().getCount(); i++) out.add(((ProductData) grid.getAdapter().getItem(i)).getItemName());
		return out;
	}

	@Test
	public void showsCategoryItemsAndSorts() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategoryFragment.newInstance(0, "258", "Dress")).commit();
		// executePendingTransactions runs the commit now, so the fragment's views exist before
		// findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		grid = host.findViewById(R.id.list_view);
		// Newest first: the nine dresses.
		assertTrue(TestSupport.waitFor(() -> names().size() == 9, 20000));
		assertEquals("Chiffon maxi dress", names().get(0));
		assertEquals("最新", ((TextView) host.findViewById(R.id.txt_sort)).getText().toString());

		host.findViewById(R.id.layout_header_sort).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Four sort choices; picking index 2 orders items by rising price, as the first two names
		// and the header label show.
		assertEquals(4, sort.getListView().getAdapter().getCount());
		shadowOf(sort).clickOnItem(2);
		// The reload arrives later, so the wait ends only when nine items are back with the
		// expected first name.
		assertTrue(TestSupport.waitFor(() -> names().size() == 9 && names().get(0).equals("Striped casual dress"), 20000));
		assertEquals("Linen shirt dress", names().get(1));
		assertEquals("价格从低到高", ((TextView) host.findViewById(R.id.txt_sort)).getText().toString());
	}

	@Test
	public void sortAndRefreshStartThePagingAgainAndTheHeaderRowIsNoItem() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategoryFragment.newInstance(0, "281", "Accessories")).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		grid = host.findViewById(R.id.list_view);
		// 28 accessories: a page of 20, and the other 8 once the list is dragged to its end.
		assertTrue(TestSupport.waitFor(() -> names().size() == 20, 20000));
		// Settle, then check again, so a second page that arrived without a drag would fail the
		// test.
		TestSupport.settle(500);
		assertEquals(20, names().size());

		// A tap on the sort row beside its button opens nothing.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(host).getNextStartedActivity());

		toEndShows(28);
		List<String> newest = names();

		// After a sort and after a pull, the next page is page 2 again.
		host.findViewById(R.id.layout_header_sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// lowToHigh also returns true for fewer than three adapter rows, so this check depends on
		// the reloaded rows being present and in order.
		assertTrue(TestSupport.waitFor(() -> lowToHigh(), 20000));
		toEndShows(28);
		assertTrue(lowToHigh());

		TestSupport.pullDown(host.findViewById(R.id.SwipeRefreshLayout));
		// After the pull, the first 20 rows match the order recorded before the sort, so the
		// refresh brought back that earlier order.
		assertTrue(TestSupport.waitFor(() -> names().size() >= 20 && names().subList(0, 20).equals(newest.subList(0, 20)), 20000));
		toEndShows(28);
		assertEquals(newest, names());
	}

	private boolean lowToHigh() {
		for (int i = 2; i < grid.getAdapter().getCount(); i++)
			if (Integer.parseInt(((ProductData) grid.getAdapter().getItem(i)).getPrice()) < Integer.parseInt(((ProductData) grid.getAdapter().getItem(i - 1)).getPrice())) return false;
		return true;
	}

	/** Drags the grid up to its last row, waits for the rows, and drags it back to its top, a little at a time. */
	private void toEndShows(int rows) {
		// Drags up at most 40 times until the last adapter position is visible; the cap stops the
		// loop if the grid does not move.
		for (int drag = 0; drag < 40 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; drag++) drag(-1);
		assertTrue(TestSupport.waitFor(() -> names().size() == rows, 20000));
		// Then drags down until the first row is at the top with no part of it scrolled off.
		for (int drag = 0; drag < 40 && (grid.getFirstVisiblePosition() > 0 || grid.getChildAt(0).getTop() < 0); drag++) drag(1);
	}

	private void drag(int direction) {
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f;
		// An upward drag runs from 10 px above the bottom to 10 px below the top; for a height of
		// 800 it goes from 790 to 10 in 20 px steps, making 39 moves.
		int from = direction < 0 ? grid.getHeight() - 10 : 10, to = direction < 0 ? 10 : grid.getHeight() - 10, n = 1;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int y = from; direction < 0 ? y > to : y < to; y += 20 * direction, n++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		// The release comes 100000 ms after the last move, leaving no speed for a fling.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 100 + 100000, MotionEvent.ACTION_UP, x, to, 0));
	}
}

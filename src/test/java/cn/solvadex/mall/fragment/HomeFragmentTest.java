/*
 * Runs HomeFragment inside a bare FragmentActivity under Robolectric and checks what it shows
 * before and after a pull-to-refresh against the local shop server. Both tests seed PrefManager
 * with empty hot-deal and product JSON, so the first render comes from that cache and the refresh
 * must replace it. The second test stops the server through reflection so the like and cart
 * requests fail, checks the network error dialog for each, and then shows that a later pull still
 * reloads the feed.
 */
package cn.solvadex.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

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
import cn.solvadex.mall.activity.ProductDetailActivity;
import cn.solvadex.mall.main.MainProductDataSub;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void refreshLoadsHotDealsPromotionAndProducts() {
		// What an earlier run cached; the fragment shows it first, then a pull reloads everything.
		PrefManager pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		// With both cached arrays empty, the grid adapter still reports one entry, the count
		// asserted below; products begin at index 1, the first index read and clicked later.
		pref.setHotDeal("{\"jsonType\":0,\"hotdealData\":[]}");
		pref.setMainProducts("{\"jsonType\":0,\"productData\":[]}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		// commit only schedules the transaction; running it now attaches the fragment's views
		// before findViewById looks them up.
		host.getSupportFragmentManager().executePendingTransactions();
		TestSupport.settle(500);
		StaggeredGridView grid = host.findViewById(R.id.list_view);
		ViewPager deals = host.findViewById(R.id.viewPager);
		assertEquals(1, grid.getAdapter().getCount());

		TestSupport.pullDown(host.findViewById(R.id.SwipeRefreshLayout));
		// 21 is the leading entry plus twenty feed entries; waitFor gives false after 20000 ms and
		// the assertion fails.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 21, 20000));
		TestSupport.settle(1000);

		// The six deepest discounts, the feed's first page (items with a lookbook, TV and brand tile between), the caches.
		assertEquals(6, deals.getAdapter().getCount());
		// Reads the title from the pager's first child view, so this also checks the ordering of
		// the deals.
		assertEquals("Velvet evening gown", ((TextView) deals.getChildAt(0).findViewById(R.id.txt_hot_deal_title)).getText().toString());
		MainProductDataSub first = (MainProductDataSub) grid.getAdapter().getItem(1);
		assertEquals("Silk maxi dress", first.getTitle());
		List<Integer> types = new ArrayList<Integer>();
		// Collects the types of the twelve entries after the leading one; in the expected list
		// every fourth entry has a type other than 4.
		for (int i = 1; i <= 12; i++) types.add(((MainProductDataSub) grid.getAdapter().getItem(i)).getType());
		assertEquals(List.of(4, 4, 4, 5, 4, 4, 4, 6, 4, 4, 4, 52), types);
		// The refresh overwrites the empty cached JSON, so the fresh responses' content must now
		// be in the preferences.
		assertTrue(pref.getHotDeal().contains("25810201"));
		assertTrue(pref.getMainProducts().contains("Silk maxi dress"));
		assertTrue(pref.getPromotionData().contains("/upload/promotion/"));

		// Position 1 is the first product; the started Intent carries its item code as a
		// one-element list.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent product = shadowOf(host).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(List.of("25810101"), product.getStringArrayListExtra("product_itemcode_list"));
	}

	@Test
	public void failedLikeAndCartRequestsShowTheErrorAndLeaveThePullWorking() throws Exception {
		PrefManager pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
		pref.setHotDeal("{\"jsonType\":0,\"hotdealData\":[]}");
		pref.setMainProducts("{\"jsonType\":0,\"productData\":[]}");
		// Being logged in makes the later resume send the cart count request that is expected to
		// fail.
		pref.setLoginCheck(true);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		TestSupport.settle(500);
		StaggeredGridView grid = host.findViewById(R.id.list_view);
		SwipeRefreshLayout swipe = host.findViewById(R.id.SwipeRefreshLayout);
		TestSupport.pullDown(swipe);
		// Also waits for the refresh to end, so stopping the server cannot cut off a load that is
		// still running.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 21 && !swipe.isRefreshing(), 20000));

		// stop and start are static, hence the null receiver in invoke.
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer");
		server.getMethod("stop").invoke(null);
		try {
			// The like request fails: the error shows, and its OK leaves the screen idle.
			grid.getAdapter().getView(1, null, grid).findViewById(R.id.layout_like).performClick();
			dismissServerError(host);
			// Back on the screen while logged in, the cart count request fails: the badge stays, the likes reload fails.
			controller.pause().resume();
			dismissServerError(host);
		} finally {
			// Restarting in finally brings the server back even when an assertion above fails, so
			// the pull below and later tests can reach it.
			server.getMethod("start").invoke(null);
		}
		TestSupport.pullDown(swipe);
		// Checked right after the pull, before any wait, to prove the failures did not leave the
		// refresh stuck or disabled.
		assertTrue(swipe.isRefreshing());
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 21 && !swipe.isRefreshing(), 20000));
	}

	private static void dismissServerError(FragmentActivity host) {
		// A one-element array lets the lambda store the dialog it found, since it can only capture
		// effectively final locals.
		Dialog[] shown = new Dialog[1];
		// getLatestDialog can be null, or an old dialog that is already dismissed, until the error
		// appears; both cases keep the wait going.
		assertTrue(TestSupport.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing(), 20000));
		assertEquals(host.getString(R.string.error_network_sever), ((TextView) shown[0].findViewById(R.id.txt_dialog_message)).getText().toString());
		// Pressing OK dismisses the dialog, so the next call waits for a newly shown one.
		shown[0].findViewById(R.id.btn_dialog_ok).performClick();
		TestSupport.settle(200);
	}
}

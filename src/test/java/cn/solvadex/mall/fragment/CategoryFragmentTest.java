package cn.solvadex.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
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

	private StaggeredGridView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i < grid.getAdapter().getCount(); i++) out.add(((ProductData) grid.getAdapter().getItem(i)).getItemName());
		return out;
	}

	@Test
	public void showsCategoryItemsAndSorts() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategoryFragment.newInstance(0, "258", "Dress")).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		grid = host.findViewById(R.id.list_view);
		// Newest first: the nine dresses.
		assertTrue(TestSupport.waitFor(() -> names().size() == 9, 20000));
		assertEquals("Chiffon maxi dress", names().get(0));
		assertEquals("最新", ((TextView) host.findViewById(R.id.txt_sort)).getText().toString());

		host.findViewById(R.id.layout_header_sort).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, sort.getListView().getAdapter().getCount());
		shadowOf(sort).clickOnItem(2);
		assertTrue(TestSupport.waitFor(() -> names().size() == 9 && names().get(0).equals("Striped casual dress"), 20000));
		assertEquals("Linen shirt dress", names().get(1));
		assertEquals("价格从低到高", ((TextView) host.findViewById(R.id.txt_sort)).getText().toString());
	}

}

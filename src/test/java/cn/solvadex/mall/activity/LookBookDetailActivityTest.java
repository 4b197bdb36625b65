/*
 * Exercises the look-book detail screen: its header text, the image pager whose pages each show a
 * strip of product thumbnails and where a thumbnail leads, comment paging on open, refresh and
 * scroll, behaviour while the server is stopped, likes, adding comments, and deleting one's own
 * comment with an undo bar. open() starts the screen with the shop number extra and waits until
 * the comment list has an adapter; texts(), write() and dialogSaying() then read the list, post a
 * comment and wait for the message dialog. login() marks a user logged in both on the server and
 * in the prefs before a screen is opened.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.lookbook.LookBookCommentAdapter;
import cn.solvadex.mall.lookbook.LookBookCommentData;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class LookBookDetailActivityTest {

	/**
	 * Prefs singleton for the application, used to mark a user as logged in.
	 */
	private PrefManager pref;
	private LookBookDetailActivity screen;
	/**
	 * Assigned inside open()'s wait, each time that wait polls for the adapter.
	 */
	private ListView comments;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private void login(String user, String password) throws Exception {
		TestSupport.serverLogin(user, password);
		pref.setLoginCheck(true);
		pref.setUSERID(user);
	}

	private void open(String shopNum) {
		screen = Robolectric.buildActivity(LookBookDetailActivity.class,
				new Intent().putExtra("lookbook_detail_shopnum", shopNum)).setup().get();
		// The list is looked up again on every poll and kept in the field, so helpers run later
		// see the same view.
		assertTrue(TestSupport.waitFor(() -> (comments = screen.findViewById(R.id.lookbook_comment)).getAdapter() != null, 20000));
		TestSupport.settle(1000);
	}

	private List<String> texts() {
		return TestSupport.rowTexts(comments.getAdapter(), LookBookCommentData::getCommCont);
	}

	private View thumbnail(int index) {
		ViewGroup strip = screen.findViewById(R.id.lookbook_detail_image_linear);
		// Child 1 of each strip entry is the clickable image; it only turns visible once loaded,
		// hence the wait.
		View image = ((ViewGroup) strip.getChildAt(index)).getChildAt(1);
		assertTrue(TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE, 20000));
		return image;
	}

	private void write(String text) {
		((EditText) screen.findViewById(R.id.write_comment)).setText(text);
		screen.findViewById(R.id.comment_add).performClick();
	}

	private Dialog dialogSaying(int message) {
		String text = screen.getString(message);
		// Waits for the latest dialog to be showing with exactly this message, so an older dialog
		// with other text is not taken for it.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message)).getText().toString()), 20000));
		// Returned so the caller can press the dialog's OK button.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsPagesAndTheirProducts() {
		open("70001");
		assertEquals("Spring garden", ((TextView) screen.findViewById(R.id.lookbook_detail_like_title)).getText().toString());
		assertEquals("Light dresses for spring days", ((TextView) screen.findViewById(R.id.lookbook_detail_like_msg)).getText().toString());
		ViewPager pager = screen.findViewById(R.id.viewPager);
		ViewGroup strip = screen.findViewById(R.id.lookbook_detail_image_linear);
		// Shop 70001 has two pages; the first page's strip has three thumbnails.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(3, strip.getChildCount());

		// A product opens the product pages of it and the plain item after it, with the page's numbers.
		thumbnail(1).performClick();
		Intent product = TestSupport.nextStarted(screen, 20000);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// The product screen receives type 4, the clicked page's item codes, the clicked position
		// and query parameters naming the shop and the page's corner number.
		assertEquals(4, product.getIntExtra("product_type", 0));
		assertEquals(List.of("25810102", "28110201"), product.getStringArrayListExtra("product_itemcode_list"));
		assertEquals(1, product.getIntExtra("product_position", -1));
		assertEquals("&seqShopNum=70001&seqTempCornerNum=71001", product.getStringExtra("product_params"));

		// A direct-purchase item goes to the login page for it.
		thumbnail(2).performClick();
		// Logged out, a direct-purchase thumbnail opens the direct-purchase login page with its
		// item code.
		assertEquals("http://m.shop.example/mall/customer/loginDirectPurchase.htm?item_code=305002", TestSupport.nextStarted(screen, 20000).getStringExtra("web_url"));

		// Switching to the second page rebuilds the strip with that page's two thumbnails and its
		// own corner number, 71002.
		pager.setCurrentItem(1);
		TestSupport.settle(500);
		assertEquals(2, strip.getChildCount());
		thumbnail(0).performClick();
		product = TestSupport.nextStarted(screen, 20000);
		assertEquals(List.of("25820201", "20120101"), product.getStringArrayListExtra("product_itemcode_list"));
		assertEquals(0, product.getIntExtra("product_position", -1));
		assertEquals("&seqShopNum=70001&seqTempCornerNum=71002", product.getStringExtra("product_params"));
	}

	@Test
	public void directPurchaseWhenLoggedInGoesThroughThePartner() throws Exception {
		login("user1", "pass1234");
		// Logged in with a partner customer id, the direct-purchase thumbnail leads to the partner
		// page instead of the login page.
		pref.setOssCustID("100001");
		open("70001");
		thumbnail(2).performClick();
		String url = TestSupport.nextStarted(screen, 20000).getStringExtra("web_url");
		// The code parameter is matched as 32 hex digits, since the test does not fix its value.
		assertTrue(url, url.matches("http://m\\.partner\\.example/oss/toOcjDetail\\?oss_cust_id=100001&code=[0-9a-f]{32}"
				+ "&appid=oss&from_gb=01&use_type=00&return_url=/detail/305002"));
	}

	@Test
	public void commentsComeSixAtATimeOnOpenRefreshAndScroll() throws Exception {
		// Reads every comment of shop 70001 straight from the server, with limit 99, to get the
		// expected order.
		JSONArray all = new JSONObject(TestSupport.fetch("http://m.shop.example/mall/svc/lookbook/lookbookComm?wt=json&seqShopNum=70001&start=0&limit=99"))
				.getJSONArray("lookbookCommList");
		List<String> server = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++) server.add(all.getJSONObject(i).getString("commCont"));
		// More than six comments are needed for the page boundary to show.
		assertTrue(server.size() > 6);

		// Opening reads two pages in a row (the list asks for more as it is first set up); they join without gap.
		open("70001");
		// Math.min keeps the expected list right when the server has from 7 to 11 comments.
		assertEquals(server.subList(0, Math.min(12, server.size())), texts());

		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		// After a refresh only the first page of six is shown.
		assertTrue(TestSupport.waitFor(() -> texts().equals(server.subList(0, 6)), 20000));
		comments.setSelection(comments.getCount() - 1);
		// Selecting the last row loads the next six, joined after the first page.
		assertTrue(TestSupport.waitFor(() -> texts().equals(server.subList(0, Math.min(12, server.size()))), 20000));
	}

	/** Takes the stand-in server down or brings it up again ("stop", "start"). */
	private static void server(String action) throws Exception {
		ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer").getMethod(action).invoke(null);
	}

	@Test
	public void refreshWhileServerDownEmptiesTheListSafelyAndLaterReloads() throws Exception {
		open("70001");
		List<String> shown = texts();
		SwipeRefreshLayout swipe = screen.findViewById(R.id.SwipeRefreshLayout);
		server("stop");
		try {
			TestSupport.pullDown(swipe);
			// A refresh that fails empties the list.
			assertTrue(TestSupport.waitFor(() -> texts().isEmpty(), 20000));
			// A finger scrolls the list that the refresh has emptied.
			comments.scrollListBy(300);
			assertTrue(TestSupport.waitFor(() -> !swipe.isRefreshing(), 20000));
		} finally {
			// The server is restarted even when an assertion above fails.
			server("start");
		}
		// Back at the top before the next pull, so the gesture reaches the refresh layout.
		comments.setSelection(0);
		TestSupport.settle(500);
		TestSupport.pullDown(swipe);
		// Reloading brings back the first six of the comments shown before.
		assertTrue(TestSupport.waitFor(() -> texts().equals(shown.subList(0, 6)), 20000));
		assertTrue(TestSupport.waitFor(() -> !swipe.isRefreshing(), 20000));
	}

	@Test
	public void commentAdapterGivenItsOwnListAgainKeepsIt() {
		ArrayList<LookBookCommentData> items = new ArrayList<LookBookCommentData>();
		items.add(new LookBookCommentData());
		LookBookCommentAdapter adapter = new LookBookCommentAdapter(RuntimeEnvironment.getApplication(), items, null);
		// Passing the adapter the list it already holds must leave that list and the count at one
		// item.
		adapter.setItems(items);
		assertEquals(1, adapter.getCount());
		assertEquals(1, items.size());
	}

	@Test
	public void likeNeedsLoginThenToggles() throws Exception {
		open("70001");
		screen.findViewById(R.id.layout_like).performClick();
		// Logged out, like opens the login page.
		assertEquals("http://m.shop.example/mall/customer/login.htm", TestSupport.nextStarted(screen, 20000).getStringExtra("web_url"));

		// The old screen is finished and a new one opened after login, so the screen reads the
		// login state again.
		screen.finish();
		login("user1", "pass1234");
		open("70001");
		TextView count = screen.findViewById(R.id.txt_like);
		int before = Integer.parseInt(count.getText().toString());
		screen.findViewById(R.id.layout_like).performClick();
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(count.getText().toString()) != before, 20000));
		// The count moves by exactly one, up or down, depending on whether this user already liked
		// it.
		assertEquals(1, Math.abs(Integer.parseInt(count.getText().toString()) - before));
		screen.findViewById(R.id.layout_like).performClick();
		// A second tap returns the count to where it started.
		assertTrue(TestSupport.waitFor(() -> Integer.parseInt(count.getText().toString()) == before, 20000));
	}

	@Test
	public void addCommentNeedsLoginAndCleanWords() throws Exception {
		open("70003");
		write("Nice routine");
		// Logged out, posting shows the login-needed dialog, and after OK the field is empty.
		dialogSaying(R.string.lookbook_detail_comment_add_login_fail).findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals("", ((EditText) screen.findViewById(R.id.write_comment)).getText().toString());

		screen.finish();
		login("user2", "pass5678");
		open("70003");
		int rows = texts().size();
		write("This is spam");
		// A banned word shows its own dialog, clears the field and adds no row.
		dialogSaying(R.string.lookbook_detail_comment_banned).findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals("", ((EditText) screen.findViewById(R.id.write_comment)).getText().toString());
		assertEquals(rows, texts().size());

		write("Simple and good");
		// An accepted comment appears first in the list and the field is cleared.
		assertTrue(TestSupport.waitFor(() -> texts().size() > 0 && texts().get(0).equals("Simple and good"), 20000));
		assertEquals("", ((EditText) screen.findViewById(R.id.write_comment)).getText().toString());
	}

	@Test
	public void ownCommentIsDeletedUnlessUndone() throws Exception {
		login("user1", "pass1234");
		open("70002");
		write("Gone soon");
		assertTrue(TestSupport.waitFor(() -> texts().size() > 0 && texts().get(0).equals("Gone soon"), 20000));
		View toast = screen.findViewById(R.id.layout_toast);
		// Adapter position 1 is the first comment, as position 0 is a leading row.
		View mine = comments.getAdapter().getView(1, null, comments);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_my_comment).getVisibility());
		// indexOf plus one maps a data index to its adapter position; a comment by another user
		// shows no delete button.
		int other = texts().indexOf("Stunning gown.") + 1;
		assertEquals(View.GONE, comments.getAdapter().getView(other, null, comments).findViewById(R.id.delete_my_comment).getVisibility());

		mine.findViewById(R.id.delete_my_comment).performClick();
		// Deleting shows the undo bar at once.
		assertTrue(TestSupport.waitFor(() -> toast.getVisibility() == View.VISIBLE, 1000));
		screen.findViewById(R.id.layout_cancle).performClick();
		assertEquals(View.GONE, toast.getVisibility());
		// After cancelling, three seconds pass and the comment is still first, so cancel stopped
		// the deletion.
		TestSupport.settle(3000);
		assertEquals("Gone soon", texts().get(0));

		// A freshly built row view is clicked, and this time nothing cancels the deletion.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.delete_my_comment).performClick();
		assertTrue(TestSupport.waitFor(() -> texts().contains("Stunning gown.") && !texts().contains("Gone soon"), 20000));
		// Once the comment is gone, the undo bar is hidden again.
		assertEquals(View.GONE, toast.getVisibility());
	}
}

/*
 * Drives the look-book list screen under Robolectric against a running shop server, checking the
 * popularity and newest sort orders, paging on scroll, pull-to-refresh, opening a detail screen,
 * and the like button both logged out and with the server stopped. Each test starts from
 * TestSupport.freshProcess and opens the screen through open(), which keeps the screen and its
 * list in fields for the helpers. The adapter holds one leading row before the look books, so with
 * four titles its count is 5, and row() and click() add one to a data position.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.lookbook.LookBookData;

@RunWith(RobolectricTestRunner.class)
public class LookBookActivityTest {

	/**
	 * Set by open() and read by every helper; each test calls open() before using them.
	 */
	private LookBookActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Resets app and server state so no login or likes carry over from an earlier test.
		TestSupport.freshProcess();
	}

	private ActivityController<LookBookActivity> open() {
		// setup() takes the activity through create, start and resume, which starts the first
		// asynchronous load.
		ActivityController<LookBookActivity> controller = Robolectric.buildActivity(LookBookActivity.class, new Intent()).setup();
		screen = controller.get();
		list = screen.findViewById(R.id.list_view);
		// A count above 1 means at least one look book has arrived beside the leading row.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > 1, 20000));
		TestSupport.settle(1000);
		return controller;
	}

	private LookBookData row(int position) {
		// Data position 3 is adapter item 4, because of the leading row.
		return (LookBookData) list.getAdapter().getItem(position + 1);
	}

	private List<String> titles() {
		return TestSupport.rowTexts(list.getAdapter(), LookBookData::getItemTitle);
	}

	private void click(int position, int id) {
		// Builds a fresh row view with no view to reuse and clicks a child in it, so the adapter's
		// own click wiring is exercised rather than whatever row is on screen.
		list.getAdapter().getView(position + 1, null, list).findViewById(id).performClick();
	}

	@Test
	public void listsSortsRefreshesAndOpensDetail() {
		open();
		// Popularity first; scrolling to the end asks for page 2, which adds nothing to the 4 there are.
		List<String> popular = titles();
		assertEquals("City night", popular.get(0));
		// Selecting the last row is what makes the list ask for the next page.
		list.setSelection(list.getCount() - 1);
		TestSupport.settle(2000);
		assertEquals(popular, titles());
		assertEquals(4, popular.size());
		list.setSelection(0);
		TestSupport.settle(300);

		screen.findViewById(R.id.sort_new).performClick();
		// The count of 5 and the new first title together show the newest-first page has fully
		// replaced the popular one.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && titles().get(0).equals("Natural beauty"), 20000));
		assertEquals(List.of("Natural beauty", "Spring garden", "City night", "Weekend casual"), titles());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.new_underline).getVisibility());

		// Pull to refresh goes back to popularity, from the first page.
		TestSupport.settle(500);
		TestSupport.pullDown(screen.findViewById(R.id.SwipeRefreshLayout));
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && titles().equals(popular), 20000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pupulation_underline).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.new_underline).getVisibility());

		// Position 0 is the first popular row, whose shop number is checked in the started intent
		// below.
		click(0, R.id.layout_main_lookbook);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(LookBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("70002", detail.getStringExtra("lookbook_detail_shopnum"));
	}

	@Test
	public void likeWhileServerDownShowsTheError() throws Exception {
		open();
		// The server class is reached through the system class loader, and its static stop and
		// start methods are invoked with a null receiver.
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer");
		server.getMethod("stop").invoke(null);
		try {
			click(3, R.id.layout_like);
			assertTrue(TestSupport.waitFor(() -> screen.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE, 20000));
		} finally {
			server.getMethod("start").invoke(null);
		}
	}

	@Test
	public void likeNeedsLoginThenToggles() throws Exception {
		ActivityController<LookBookActivity> controller = open();
		// Logged out, a tap on like opens the login web page instead of changing the like.
		click(3, R.id.layout_like);
		Intent login = TestSupport.nextStarted(screen, 20000);
		assertNotNull(login);
		assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("http://m.store.example/mall/customer/login.htm", login.getStringExtra("web_url"));

		// Logged in on that page and back: the likes are read again, and a tap now toggles.
		TestSupport.serverLogin("user2", "pass5678");
		controller.pause().resume();
		TestSupport.settle(1000);
		LookBookData weekend = row(3);
		// The like state is captured before the tap, since the server may already hold a like for
		// this user.
		int kind = weekend.getLikeKind(), count = weekend.getLikeCount();
		click(3, R.id.layout_like);
		assertTrue(TestSupport.waitFor(() -> row(3).getLikeKind() != kind, 20000));
		// For example, kind 0 with 10 likes must become 11; any other kind with 10 must become 9.
		assertEquals(count + (kind == 0 ? 1 : -1), row(3).getLikeCount());
		// Logged in, the tap starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}

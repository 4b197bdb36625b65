/*
 * Robolectric tests for the search screen, each started with an empty intent after a process
 * reset. The helpers read the intent for the result screen and the keyword history that SystemUtil
 * keeps. The tests cover four distinct recommended keywords loaded from the stub server, slots
 * that start nothing when that load fails, typed searches and the order they are saved in, the
 * empty-keyword toast, and deleting one history row or all of them.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.common.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * The recommended keywords shown must all come from this list.
	 */
	private static final List<String> CATALOGUE_KEYWORDS = Arrays.asList("dress", "necklace", "lipstick", "bag", "mask", "silk");

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	/** As the main screen's empty search box and the quick menus start it: no extras. */
	private SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
	}

	/**
	 * This requires that the next started activity is SearchResultActivity and returns its
	 * search_keyword extra. If nothing was started, it fails with a NullPointerException.
	 */
	private static String searched(SearchActivity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("search_keyword");
	}

	private static List<String> history() {
		return SystemUtil.loadSeachKeyWord(RuntimeEnvironment.getApplication());
	}

	@Test
	public void showsFourRecommendedKeywordsAndATapSearchesOne() {
		SearchActivity screen = open();
		TextView[] texts = {screen.findViewById(R.id.txt_recommend_1), screen.findViewById(R.id.txt_recommend_2),
				screen.findViewById(R.id.txt_recommend_3), screen.findViewById(R.id.txt_recommend_4)};
		// This waits for the fourth slot only, then reads all four slots.
		assertTrue(TestSupport.waitFor(() -> texts[3].getText().length() > 0, 20000));
		Set<String> shown = new HashSet<String>();
		for (TextView t : texts) shown.add(t.getText().toString());
		// A set of size 4 means the four slots hold no duplicates.
		assertEquals(4, shown.size());
		assertTrue(shown.toString(), CATALOGUE_KEYWORDS.containsAll(shown));

		// The tap goes to the slot's layout, not its TextView. The keyword searched is then saved
		// first in the history.
		screen.findViewById(R.id.layout_recommend_3).performClick();
		String keyword = texts[2].getText().toString();
		assertEquals(keyword, searched(screen));
		assertEquals(keyword, history().get(0));
	}

	@Test
	public void recommendedSlotsSearchNothingWhenTheListFailed() throws Exception {
		// The screen keeps the list for 15 minutes in AQuery's file cache, which an earlier test may have filled.
		AQUtility.cleanCache(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), 0, 0);
		// The stub server is found through the system class loader and stopped by reflection. The
		// finally block restarts it so later tests still have a server.
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.ShopServer");
		server.getMethod("stop").invoke(null);
		try {
			SearchActivity screen = open();
			// A hidden progress bar means the failed request has finished, so the taps below test
			// the empty slots and not a load still in progress.
			assertTrue(TestSupport.waitFor(() -> screen.findViewById(R.id.progress_search).getVisibility() != View.VISIBLE, 20000));
			screen.findViewById(R.id.layout_recommend_1).performClick();
			screen.findViewById(R.id.layout_recommend_4).performClick();
			assertNull(shadowOf(screen).getNextStartedActivity());
		} finally {
			server.getMethod("start").invoke(null);
		}
	}

	@Test
	public void typedSearchOpensResultsAndIsSavedNewestFirst() {
		SearchActivity screen = open();
		EditText box = screen.findViewById(R.id.et_header_search);
		box.setText("silk");
		screen.findViewById(R.id.btn_header_search).performClick();
		assertEquals("silk", searched(screen));

		box.setText("linen dress");
		// The keyboard's search action starts a search the same way the button does.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertEquals("linen dress", searched(screen));
		// A keyword already saved keeps its place.
		box.setText("silk");
		screen.findViewById(R.id.btn_header_search).performClick();
		// "linen dress" was searched after "silk", so it is newest and comes first. Searching
		// "silk" again does not move it.
		assertEquals(Arrays.asList("linen dress", "silk"), history());
	}

	@Test
	public void emptyKeywordOnlyShowsItsToast() {
		SearchActivity screen = open();
		screen.findViewById(R.id.btn_header_search).performClick();
		assertEquals(screen.getString(R.string.search_not_write), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The history lives in search.txt in the files directory. An empty search never creates
		// that file.
		assertFalse(new File(screen.getFilesDir(), "search.txt").exists());
	}

	@Test
	public void historySearchesOnTapDeletesOneRowAndAll() {
		// Three saved keywords give three rows plus the footer that deletes all.
		SystemUtil.saveSeachKeyWord(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList("bag", "mask", "silk")));
		SearchActivity screen = open();
		ListView list = screen.findViewById(R.id.list_keyword);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3 + 1, list.getAdapter().getCount()); // and the footer

		// Row 1 holds "mask", the second saved keyword.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("mask", searched(screen));

		// Deleting row 0 ("bag") updates both the file and the adapter. Row 0 now shows "mask",
		// and the count drops to 2 + 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_DelKeyword_Select).performClick();
		assertEquals(Arrays.asList("mask", "silk"), history());
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertEquals("mask", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_save_keyword)).getText().toString());

		// With two rows left, the footer sits at index 2.
		View footer = list.getAdapter().getView(2, null, list);
		footer.findViewById(R.id.layout_keyword_del).performClick();
		assertFalse(new File(screen.getFilesDir(), "search.txt").exists());
		assertEquals(View.GONE, list.getVisibility());
	}
}

/*
 * Tests the location picker under Robolectric: a tap on the popular list or the full list stores
 * the place name through PrefManager, starts MainActivity with the forwarded target extra and
 * finishes the screen. In the full list, letter headings are mixed in with the places and are
 * ignored when tapped. ContentItem, the row model, is also checked to survive a Parcel round trip
 * for both a place row and a heading row.
 */
package cn.solvadex.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solvadex.mall.R;
import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.locationSetting.ContentItem;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingActivityTest {

	private PrefManager pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		pref = PrefManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private LocationSettingActivity open() {
		return Robolectric.buildActivity(LocationSettingActivity.class,
				new Intent().putExtra("target_activity", "QR")).setup().get();
	}

	private static void tap(ListView list, int position) {
		// Each tap gets a newly built row view, and the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void popularPickIsStoredAndOpensMain() {
		LocationSettingActivity screen = open();
		ListView popular = screen.findViewById(R.id.location_popularity_listview);
		String[] names = screen.getResources().getStringArray(R.array.popularity_location);
		assertEquals(names.length, popular.getAdapter().getCount());

		tap(popular, 1);

		assertEquals(names[1], pref.getMyLocationData());
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("QR", main.getStringExtra("target_activity"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fullListGroupsUnderLettersAndSkipsTheirHeadings() {
		LocationSettingActivity screen = open();
		ListView all = screen.findViewById(R.id.location_all_listview);
		String[] names = screen.getResources().getStringArray(R.array.all_location);
		// Each place once, plus a heading row for each of the 15 letters.
		assertEquals(names.length + 15, all.getAdapter().getCount());

		tap(all, 0);
		// Tapping a heading stores nothing, opens nothing and leaves the screen open.
		assertNull(pref.getMyLocationData());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		tap(all, 1);
		assertEquals(names[0], pref.getMyLocationData());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The last letter's place sits after every heading.
		tap(all, all.getAdapter().getCount() - 1);
		assertEquals(names[names.length - 1], pref.getMyLocationData());
	}

	@Test
	public void rowItemsKeepTheirStateThroughAParcel() {
		ContentItem row = new ContentItem("上海");
		row.setSection(false);
		row.setIsChecked(true);
		ContentItem section = new ContentItem();
		section.setSectionData("S");
		Parcel parcel = Parcel.obtain();
		row.writeToParcel(parcel, 0);
		// Both items are written into one parcel in sequence, so they must be read back in the
		// same order once the position is rewound to 0.
		section.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		ContentItem rowBack = (ContentItem) ContentItem.CREATOR.createFromParcel(parcel);
		ContentItem sectionBack = (ContentItem) ContentItem.CREATOR.createFromParcel(parcel);
		assertEquals("上海", rowBack.getRowText());
		assertFalse(rowBack.isSection());
		assertTrue(rowBack.getIsChecked());
		assertTrue(sectionBack.isSection());
		assertEquals("S", sectionBack.sectionTitle);
		// A heading is not checked after the round trip, because the checked flag was only set on
		// the place row.
		assertFalse(sectionBack.getIsChecked());
		parcel.recycle();
	}
}

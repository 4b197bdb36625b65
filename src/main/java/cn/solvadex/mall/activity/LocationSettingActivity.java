/*
 * Shows two lists of location names, a popular list and a full list grouped under letter headers,
 * and saves the row the user taps as the stored location. onCreate runs initLayout first, which
 * attaches each adapter to its item list. initData then fills those same lists from string
 * resources, sizes both lists to fit every row, and refreshes the adapters. A tap on either list
 * clears all checks, checks the tapped row, stores its text through PrefManager and moves to
 * MainActivity. The "target_activity" value received in the launch intent is passed on to
 * MainActivity.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.locationSetting.ContentAdapter;
import cn.solvadex.mall.locationSetting.ContentAllAdapter;
import cn.solvadex.mall.locationSetting.ContentItem;
import cn.solvadex.mall.sharedPref.PrefManager;

import java.util.ArrayList;

public class LocationSettingActivity extends Activity {
    public final static String TAG = LocationSettingActivity.class
            .getSimpleName();
    /**
     * Upper bound of the loop that gives each section header its label. Only the indexes 0 to 47
     * picked out in that loop have any effect.
     */
    private int locationAllCount = 50;
    private ArrayList<ContentItem> mPopularityContentItems = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> mAllContentItems = new ArrayList<ContentItem>();
    private CheckBox mNowLocationCheckBox;
    private ContentAdapter mPopularityAdapter;
    private ContentAllAdapter mAllAdapter;
    private ListView mPopularityListView = null;
    private ListView mAllListView = null;
    private ScrollView mScrollView = null;
    private PrefManager pref;
    /**
     * Raw names read from the popularity_location and all_location string arrays in initData. They
     * become the row texts of the two lists.
     */
    private String[] popularityItems = null;
    private String[] allItems = null;
    private Dialog mDialog;
    /**
     * Read from the launching intent's "target_activity" extra and put unchanged into the
     * MainActivity intent by moveToMain. It is null when the extra is absent.
     */
    private String targetActivity;
    /**
     * Tap handler for the popular list: resetCheckItem unchecks every row in both lists, the
     * adapter marks the tapped position, and that row's text is saved as the location before
     * leaving the screen.
     */
    private AdapterView.OnItemClickListener mPopularityItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            resetCheckItem();
            OShoppingLog.d(TAG,
                    "mPopularityItemClickListener position => " + position);
            for (int i = 0; i < mPopularityContentItems.size(); i++) {
                if (mPopularityContentItems.get(i).getIsChecked())
                    mPopularityContentItems.get(i).setIsChecked(false);
            }
            // resetCheckItem has already cleared both lists, so after this call the tapped row is
            // the only checked row on the screen.
            mPopularityAdapter.setChecked(position);
            OShoppingLog.d(TAG,
                    "mPopularityContentItems.get(position).getRowText() => "
                    + mPopularityContentItems.get(position).getRowText());
            pref.setMyLocationData(mPopularityContentItems.get(position)
                    .getRowText());
            mPopularityAdapter.notifyDataSetChanged();
            moveToMain();
        }
    };
    /**
     * Tap handler for the grouped list. It works like the popular handler, except that header rows
     * cannot be selected.
     */
    private AdapterView.OnItemClickListener mAllItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            OShoppingLog.d(TAG, "mAllItemClickListener position => " + position);

            // section으로 선택시 처리 않함, section은 checkbox empty 하게 설정
            if (mAllContentItems.get(position).isSection()) {
                OShoppingLog.d(TAG, "section item => " + position);
                return;
            } else {
                resetCheckItem();
                for (int i = 0; i < mAllContentItems.size(); i++) {
                    if (mAllContentItems.get(i).getIsChecked())
                        mAllContentItems.get(i).setIsChecked(false);
                }
                mAllAdapter.setChecked(position);
                OShoppingLog.d(TAG,
                        "mAllContentItems.get(position).getRowText() => "
                        + mAllContentItems.get(position).getRowText());
                pref.setMyLocationData(mAllContentItems.get(position)
                        .getRowText());
                mAllAdapter.notifyDataSetChanged();
                moveToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application; onDestroy removes it again, so every add has
        // a matching remove.
        OApplication.addActivity(this);
        setContentView(R.layout.activity_location_setting);
        pref = PrefManager.getInstance(this);
        // initLayout has to run before initData, because initData fills the lists handed to the
        // adapters here and then measures the list views found here.
        initLayout(savedInstanceState);
        targetActivity = getIntent().getStringExtra("target_activity");
        initData();
    }

    /**
     * super.onBackPressed is not called. Back closes the screen, with a slide animation, only
     * while PrefManager reports getFirstAppRun as true; otherwise the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (PrefManager.getInstance(LocationSettingActivity.this)
                .getFirstAppRun()) {
            finish();
            overridePendingTransition(R.anim.slide_out_left,
                    R.anim.no_transition);
        }
    }


    @Override
    protected void onDestroy() {
        OApplication.removeActivity(this);
        super.onDestroy();
    }

    private void initLayout(Bundle savedInstanceState) {
        // scrollview init
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // Moves the scroll view to the top of its content.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);

        // listview init
        mPopularityListView = (ListView) findViewById(R.id.location_popularity_listview);
        // A null divider makes the ListView report a divider height of 0, so the divider term in
        // listViewHeightSet adds nothing for this list.
        mPopularityListView.setDivider(null);
        mPopularityAdapter = new ContentAdapter(this, mPopularityContentItems);
        mPopularityListView.setAdapter(mPopularityAdapter);
        mPopularityListView.setOnItemClickListener(mPopularityItemClickListener);
        // Leaves the list empty before initData adds the resource entries, so rows are never added
        // twice.
        mPopularityContentItems.clear();

        mAllListView = (ListView) findViewById(R.id.location_all_listview);
        mAllListView.setDivider(null);
        mAllAdapter = new ContentAllAdapter(this, mAllContentItems);
        mAllListView.setAdapter(mAllAdapter);
        mAllListView.setOnItemClickListener(mAllItemClickListener);
        mAllContentItems.clear();

        mNowLocationCheckBox = (CheckBox) findViewById(R.id.now_location_check_box);
        // The current-location checkbox stays hidden and unchecked; resetCheckItem puts it back in
        // this state on every tap.
        mNowLocationCheckBox.setVisibility(View.GONE);
        mNowLocationCheckBox.setChecked(false);
    }

    /**
     * Builds both item lists: one row per popularity entry, then the grouped list of headers and
     * rows, and finally sizes and refreshes both list views.
     */
    private void initData() {
        ContentItem resultDataPopularity;
        ContentItem resultDataAll;
        popularityItems = getResources().getStringArray(
                R.array.popularity_location);
        allItems = getResources().getStringArray(R.array.all_location);
        for (int i = 0; i < popularityItems.length; i++) {
            resultDataPopularity = new ContentItem();
            resultDataPopularity.setRowText(popularityItems[i]);
            mPopularityContentItems.add(resultDataPopularity);
        }

        // input section list
        ContentItem mAsectionItem = new ContentItem();
        ContentItem mBsectionItem = new ContentItem();
        ContentItem mCsectionItem = new ContentItem();
        ContentItem mFsectionItem = new ContentItem();
        ContentItem mGsectionItem = new ContentItem();
        ContentItem mHsectionItem = new ContentItem();
        ContentItem mJsectionItem = new ContentItem();
        ContentItem mLsectionItem = new ContentItem();
        ContentItem mNsectionItem = new ContentItem();
        ContentItem mQsectionItem = new ContentItem();
        ContentItem mSsectionItem = new ContentItem();
        ContentItem mTsectionItem = new ContentItem();
        ContentItem mXsectionItem = new ContentItem();
        ContentItem mYsectionItem = new ContentItem();
        ContentItem mZsectionItem = new ContentItem();
        // Gives each of the fifteen header items its label. The trigger indexes equal the headers'
        // final positions in mAllContentItems when all_location has at least 34 entries: for
        // example, A sits at 0 with rows 1 and 2, B at 3 with row 4, and so on up to Z at 47 with
        // row 48, making 49 entries in all.
        for (int i = 0; i < locationAllCount; i++) {
            if (i == 0) {
                mAsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_A)); // A section
            } else if (i == 3) {
                mBsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_B)); // B section
            } else if (i == 5) {
                mCsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_C)); // C section
            }  else if (i == 7) {
                mFsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_F)); // F section
            } else if (i == 9) {
                mGsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_G)); // G section
            } else if (i == 14) {
                mHsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_H)); // H section
            } else if (i == 21) {
                mJsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_J)); // J section
            }  else if (i == 25) {
                mLsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_L)); // L section
            }else if (i == 27) {
                mNsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_N)); // N section
            } else if (i == 30) {
                mQsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_Q)); // Q section
            } else if (i == 32) {
                mSsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_S)); // S section
            } else if (i == 38) {
                mTsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_T)); // T section
            }else if (i == 41) {
                mXsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_X)); // X section
            }else if (i == 45) {
                mYsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_Y)); // Y section
            }else if (i == 47) {
                mZsectionItem.setSectionData(getResources().getString(
                        R.string.location_section_Z)); // Z section
            }
        }

        // add A,B,.... list
        ArrayList<ContentItem> mAcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mBcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mCcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mFcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mGcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mHcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mJcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mLcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mNcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mQcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mScopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mTcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mXcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mYcopyitems = new ArrayList<ContentItem>();
        ArrayList<ContentItem> mZcopyitems = new ArrayList<ContentItem>();
        // Sorts each all_location entry by its index into a letter bucket: 0-1 A, 2 B, 3 C, 4 F,
        // 5-8 G, 9-14 H, 15-17 J, 18 L, 19-20 N, 21 Q, 22-26 S, 27-28 T, 29-31 X, 32 Y, 33 Z.
        // Entries at index 34 or above match no branch and are not added. When the array is
        // shorter, the later buckets stay empty.
        for (int i = 0; i < allItems.length; i++) {
            resultDataAll = new ContentItem();
            // Ordinary rows set isSection to false, so the grouped list's click handler treats
            // them as selectable.
            resultDataAll.isSection = false;
            if (i >= 0 && 2 > i) { // A section
                resultDataAll.setRowText(allItems[i]);
                mAcopyitems.add(resultDataAll);
            } else if (2 <= i && 3 > i) { // B section
                resultDataAll.setRowText(allItems[i]);
                mBcopyitems.add(resultDataAll);
            } else if (3 <= i && 4 > i) { // C section
                resultDataAll.setRowText(allItems[i]);
                mCcopyitems.add(resultDataAll);
            }  else if (4 <= i && 5 > i) { // F section
                resultDataAll.setRowText(allItems[i]);
                mFcopyitems.add(resultDataAll);
            }   else if (5 <= i && 9 > i) { // G section
                resultDataAll.setRowText(allItems[i]);
                mGcopyitems.add(resultDataAll);
            } else if (9 <= i && 15 > i) { // H section
                resultDataAll.setRowText(allItems[i]);
                mHcopyitems.add(resultDataAll);
            }else if (15 <= i && 18 > i) { // J section
                resultDataAll.setRowText(allItems[i]);
                mJcopyitems.add(resultDataAll);
            } else if (18 <= i && 19 > i) { // L section
                resultDataAll.setRowText(allItems[i]);
                mLcopyitems.add(resultDataAll);
            } else if (19 <= i && 21 > i) { // N section
                resultDataAll.setRowText(allItems[i]);
                mNcopyitems.add(resultDataAll);
            }else if (21 <= i && 22 > i) { // Q section
                resultDataAll.setRowText(allItems[i]);
                mQcopyitems.add(resultDataAll);
            } else if (22 <= i && 27 > i) { // S section
                resultDataAll.setRowText(allItems[i]);
                mScopyitems.add(resultDataAll);
            } else if (27 <= i && 29 > i) { // T section
                resultDataAll.setRowText(allItems[i]);
                mTcopyitems.add(resultDataAll);
            }else if (29 <= i && 32 > i) { // X section
                resultDataAll.setRowText(allItems[i]);
                mXcopyitems.add(resultDataAll);
            }else if (32 <= i && 33 > i) { // Y section
                resultDataAll.setRowText(allItems[i]);
                mYcopyitems.add(resultDataAll);
            } else if (33 <= i && 34 > i) { // Z section
                resultDataAll.setRowText(allItems[i]);
                mZcopyitems.add(resultDataAll);
            }

        }

        // A: add section data
        if (mAcopyitems.size() > 0) {
            mAllContentItems.add(mAsectionItem);
            mAllContentItems.addAll(mAcopyitems);
        }
        // B: add section data
        if (mBcopyitems.size() > 0) {
            mAllContentItems.add(mBsectionItem);
            mAllContentItems.addAll(mBcopyitems);
        }
        // C: add section data
        if (mCcopyitems.size() > 0) {
            mAllContentItems.add(mCsectionItem);
            mAllContentItems.addAll(mCcopyitems);
        }

        // F: add section data
        if (mFcopyitems.size() > 0) {
            mAllContentItems.add(mFsectionItem);
            mAllContentItems.addAll(mFcopyitems);
        }

        // G: add section data
        if (mGcopyitems.size() > 0) {
            mAllContentItems.add(mGsectionItem);
            mAllContentItems.addAll(mGcopyitems);
        }

        // H: add section data
        if (mHcopyitems.size() > 0) {
            mAllContentItems.add(mHsectionItem);
            mAllContentItems.addAll(mHcopyitems);
        }
        // J: add section data
        if (mJcopyitems.size() > 0) {
            mAllContentItems.add(mJsectionItem);
            mAllContentItems.addAll(mJcopyitems);
        }

        // L: add section data
        if (mLcopyitems.size() > 0) {
            mAllContentItems.add(mLsectionItem);
            mAllContentItems.addAll(mLcopyitems);
        }
        // N: add section data
        if (mNcopyitems.size() > 0) {
            mAllContentItems.add(mNsectionItem);
            mAllContentItems.addAll(mNcopyitems);
        }

        // Q: add section data
        if (mQcopyitems.size() > 0) {
            mAllContentItems.add(mQsectionItem);
            mAllContentItems.addAll(mQcopyitems);
        }

        // S: add section data
        if (mScopyitems.size() > 0) {
            mAllContentItems.add(mSsectionItem);
            mAllContentItems.addAll(mScopyitems);
        }
        // T: add section data
        if (mTcopyitems.size() > 0) {
            mAllContentItems.add(mTsectionItem);
            mAllContentItems.addAll(mTcopyitems);
        }

        // X: add section data
        if (mXcopyitems.size() > 0) {
            mAllContentItems.add(mXsectionItem);
            mAllContentItems.addAll(mXcopyitems);
        }
        // Y: add section data
        if (mYcopyitems.size() > 0) {
            mAllContentItems.add(mYsectionItem);
            mAllContentItems.addAll(mYcopyitems);
        }

        // Z: add section data
        if (mZcopyitems.size() > 0) {
            mAllContentItems.add(mZsectionItem);
            mAllContentItems.addAll(mZcopyitems);
        }
        // Sizing runs after both lists are filled, because listViewHeightSet measures every row
        // the adapter returns. The adapters are refreshed afterwards so the lists show the new
        // items.
        listViewHeightSet(mPopularityListView);
        mPopularityAdapter.notifyDataSetChanged();

        listViewHeightSet(mAllListView);
        mAllAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the list view's height to the sum of its rows' measured heights plus the dividers
     * between them. Every row is then laid out at full size, and none is cut off by a shorter
     * viewport.
     */
    private void listViewHeightSet(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {

            int totalHeight = 0;

            // The width spec limits each row to at most the list's current width.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.AT_MOST);
            View listItem = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                // The view returned for the previous position is passed back as the convert view,
                // so an adapter that reuses views measures one row object in turn instead of
                // creating one per position.
                listItem = adapter.getView(i, listItem, listView);
                if (i == 0) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(
                            desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // An UNSPECIFIED height lets each row report its full natural height, which is
                // then added to the total.
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            // Dividers sit only between rows, so count minus one are added. With a 2-pixel divider
            // and 10 rows this adds 18; with the null dividers set in initLayout it adds 0, even
            // for an empty list.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 디바이더 높이 반드시 더한다.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }

    }

    /**
     * Unchecks every row in both lists, hides the current-location checkbox and refreshes both
     * adapters. The tap handlers call it first so that at most one row across the two lists ends
     * up checked.
     */
    private void resetCheckItem() {
        for (int i = 0; i < mPopularityContentItems.size(); i++) {
            mPopularityContentItems.get(i).setIsChecked(false);
        }
        for (int i = 0; i < mAllContentItems.size(); i++) {
            mAllContentItems.get(i).setIsChecked(false);
        }
        mNowLocationCheckBox.setVisibility(View.GONE);
        mNowLocationCheckBox.setChecked(false);
        mPopularityAdapter.notifyDataSetChanged();
        mAllAdapter.notifyDataSetChanged();
    }



    /**
     * Opens MainActivity with the forwarded target_activity value and no transition animation.
     * finish then removes this screen, so Back from MainActivity does not return here.
     */
    public void moveToMain() {
        Intent intent = new Intent(LocationSettingActivity.this,
                MainActivity.class);
        intent.putExtra("target_activity", targetActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
         finish();
    }

    /**
     * Only passes resume through to the framework; this screen keeps no state that changes on
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only passes pause through to the framework. The selection is stored when a row is tapped,
     * not on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}

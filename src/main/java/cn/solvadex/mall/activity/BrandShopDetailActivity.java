/*
 * Shows one brand shop's detail screen: a header with the brand description and its like count,
 * followed by a paged, sortable staggered grid of products that can each be liked or opened.
 * Control runs through a Handler whose switch acts on stage numbers sent with
 * SystemUtil.setHandler: stage 1 builds the views, stage 4 fetches the header, a successful header
 * sends stage 5 for a product page, and a finished page returns to stage 0, the idle stage. Sort
 * taps and resume use stage 6 to restart from page 1, and scrolling to the end uses stage 5 for
 * the next page. Like taps use stages 8 and 9, and failures go to stage 11 (error layout) or 12
 * (network dialog). The flags nowRefresh, nowVisibleRefreshUI and moreDataFlag, plus the shared
 * selectPosition, are read and written by both the UI listeners and the AQuery response methods.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.brandshop.BrandShopDetailHeaderAdapter;
import cn.solvadex.mall.brandshop.BrandShopDetailProductAdapter;
import cn.solvadex.mall.brandshop.BrandShopDetailProductData;
import cn.solvadex.mall.brandshop.BrandShopDetailProductHeaderData;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.etsy.android.grid.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandShopDetailActivity extends BaseActivity {

    public static final String TAG = BrandShopDetailActivity.class.getSimpleName();
    /**
     * Created in brandShopDetailProcess and null until then, so init must build it before it sends
     * the first stage.
     */
    private Handler mHandler = null;
    /**
     * Stage number of the message the handler last processed; onRefresh only acts when this is 0,
     * the idle stage.
     */
    private int mStage = 0;
    private AQuery aq;

    private TextView txtNoResult;
    private StaggeredGridView mGridListView;
    private RelativeLayout layoutError, layoutResult, layoutNoResult;
    private LinearLayout layoutErrorHome;
    private Dialog dialog;
    private BrandShopDetailProductAdapter bAdapter;
    private BrandShopDetailHeaderAdapter bhAdapter;
    private ListView bHeaderListView;
    private String mBrandShopDetailTitle;

    /**
     * Backing list of the product adapter; cleared on sort change, refresh and resume, and
     * extended by one page at a time in resultBrandShopDetailList.
     */
    private ArrayList<BrandShopDetailProductData> brandShopProductDetailData = new ArrayList<BrandShopDetailProductData>();
    /**
     * Backing list of the header adapter; resultBrandShopDetailHeader adds one entry per
     * successful header load, and the brand like reads and updates the entry at selectPosition.
     */
    private ArrayList<BrandShopDetailProductHeaderData> brandShopProductDetailHeaderData = new ArrayList<BrandShopDetailProductHeaderData>();

    private LinearLayout sortPopulation, sortNew, sortPopulationUnderLine, sortNewUnderLine;
    private TextView sortPopulationText, sortNewText;
    private LinearLayout sortPrice, sortPriceUnderLine, sortImageBtnLinear;
    private TextView sortPriceText;
    private ImageButton sortImageBtn;
    /**
     * Active sort tab: 1 for sort_population, 2 for sort_new, 3 for sort_price; sent as sortVal
     * both to the list request and to the product detail screen.
     */
    private int sortKind = 1;
    /**
     * Price order: 0 is sent as up and 1 as down; only the arrow button toggles it, and every tab
     * change resets it to 0.
     */
    private int sortPriceValue = 0;
    /**
     * Last applied sort tab, compared in the click listener so that tapping the already active tab
     * does not reload.
     */
    private int previousSortKind = 1;
    /**
     * Page number for the next list request, starting at 1; reset to 1 by sort changes, refresh
     * and stage 6, and incremented by the scroll listener.
     */
    private int listCnt = 1;
    /**
     * Set true only after a page with items arrives; the scroll listener clears it before asking
     * for the next page, so one bottom-of-list event triggers one request.
     */
    private boolean moreDataFlag = false;
    /**
     * Blocks the stage 6 reload in onResume until the first load has been started by initView or
     * by stage 0.
     */
    private boolean isFirst = true;

    /**
     * Row index of the last like tap; shared by the like request and its response, so it must
     * still point at that row when the response arrives.
     */
    private int selectPosition;

    private String seqShopNum = "";
    private String seqTempNum = "";
    private String seqTempCornerNum = "";

    /**
     * True while a header or list request chain is running; sort taps and pull-to-refresh are
     * ignored while it is set.
     */
    private boolean nowRefresh = false;
    /**
     * True during a pull-to-refresh, so requests skip the AQuery progress view and only the swipe
     * spinner shows.
     */
    private boolean nowVisibleRefreshUI = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        mBrandShopDetailTitle = this.getResources().getString(R.string.brandshop_detail_nav_title);
        aq = new AQuery(this);
        // All three ids come from the launching Intent and go into every header and list request;
        // a missing extra stays null and is appended to the query as the text null.
        seqShopNum = getIntent().getStringExtra("seqShopNum");// 업체
        seqTempNum =  getIntent().getStringExtra("seqTempNum");  //e숍 브랜드 템플릿 일련번호
        seqTempCornerNum =  getIntent().getStringExtra("seqTempCornerNum");  //e숍 브랜드 코너템플릿 일련번호
        // The handler is built here before stage 1 is sent, because SystemUtil.setHandler is
        // handed the current value of mHandler and would get null otherwise.
        brandShopDetailProcess();
        SystemUtil.setHandler(mHandler, 1); //START
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_brandshop_detail;
    }

    private void brandShopDetailProcess() {
        // A Handler built without a Looper binds to the thread calling init, so stages are handled
        // one at a time on that thread's message queue.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The stage travels in the message's data Bundle under STAGE; a message without
                // that key reads as 0, the idle stage.
                mStage = msg.getData().getInt("STAGE");
                OShoppingLog.d(TAG, "START mStage=" + mStage);

                switch (mStage) {
                case 1: // first start
                    initView();
                    break;
                case 0: // idle
                    // Relies on initView having run, since mSwipeRefreshLayout is only assigned
                    // there.
                    mSwipeRefreshLayout.setRefreshing(false);
                    nowRefresh = false;
                    isFirst = false;
                    break;
                case 2: // check network
                    // Reached from the retry button of the network dialog; a live network restarts
                    // from the header load, otherwise the dialog is shown again.
                    if (SystemUtil.checkNetwork(BrandShopDetailActivity.this)) {
                        SystemUtil.setHandler(mHandler, 4);
                    } else {
                        SystemUtil.setHandler(mHandler, 12);
                    }
                    break;
                case 4: // reload header
                    nowRefresh = true;
                    // The header list is emptied before the request so a reload never leaves two
                    // header entries.
                    brandShopProductDetailHeaderData.clear();
                    netBrandShopDetailHeader();
                    break;
                case 5: // load next page
                    nowRefresh = true;
                    // Reuses the current page, sort and price order; the header result and the
                    // scroll listener decide listCnt before this stage runs.
                    netBrandShopDetailList(String.valueOf(listCnt), sortPriceValue, sortKind);
                    break;
                case 6: // reload list with current sort
                    // Restarts paging: page 1, no further paging until the new page arrives, and
                    // an empty grid while it loads.
                    listCnt = 1;
                    nowRefresh = true;
                    moreDataFlag = false;
                    brandShopProductDetailData.clear();
                    bAdapter.notifyDataSetChanged();
                    netBrandShopDetailList(String.valueOf(listCnt), sortPriceValue, sortKind);
                    break;
                case 8: // product like
                    // selectPosition was set by the tapped row's listener before this stage was
                    // sent.
                    netProductLike(selectPosition);
                    break;
                case 9: // brand shop like
                    netBrandShopLike(selectPosition);
                    break;
                case 11: // error layout
                    moreDataFlag = false;
                    // Shows only the error layout, then goes idle so the swipe spinner stops and a
                    // refresh can start again.
                    setLayout(2);
                    SystemUtil.setHandler(mHandler, 0);
                    break;
                case 12: // network error
                    errorNetworkDialog();
                    break;
                default:
                    break;
                }

                OShoppingLog.d(TAG, "FINISH mStage=" + mStage);
            }
        };
    };

    @SuppressLint("InflateParams")
    private void initView() {

        setHeaderTitle(mBrandShopDetailTitle);
        setHeaderLayout(1);
        mGridListView = (StaggeredGridView) findViewById(R.id.list_view);

        // Swipe refresh 적용
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2,
                R.color.color3, R.color.color4);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored unless the screen is idle and no request chain runs, so a pull during
                // loading cannot start a second chain.
                if (mStage == 0 && !nowRefresh) {
                    nowVisibleRefreshUI = true;
                    moreDataFlag = false;
                    brandShopProductDetailHeaderData.clear();
                    bhAdapter.notifyDataSetChanged();
                    brandShopProductDetailData.clear();
                    bAdapter.notifyDataSetChanged();
                    // setDefaultUI puts sorting back to the sort_population tab, price order up
                    // and page 1 before the reload.
                    setDefaultUI();
                    // Starts from the header, which then chains into page 1 of the list.
                    SystemUtil.setHandler(mHandler, 4);
                }
            }
        });

        mGridListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header view: with one header and 20 products it is
                // 21, so the check fires once position 20 is the last visible one; the flag is
                // cleared at once because onScroll fires many times per gesture.
                if ((mGridListView.getLastVisiblePosition() == totalItemCount - 1) && moreDataFlag) {
                    moreDataFlag = false;
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen >= totalItemCount) {
                        // listCnt is advanced before stage 5, so that stage requests the following
                        // page, page 2 after the first.
                        listCnt++;
                        SystemUtil.setHandler(mHandler, 5);
                    }
                }
            }
        });

        layoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        layoutNoResult = (RelativeLayout) findViewById(R.id.layout_result_no);
        txtNoResult = (TextView) findViewById(R.id.txt_no_search);
        layoutError = (RelativeLayout) findViewById(R.id.layout_error);
        layoutErrorHome = (LinearLayout) findViewById(R.id.layout_error_home);
        layoutErrorHome.setOnClickListener(brandShopDetailErrorClickListener);

        // The first listener handles like taps, the second product taps; both read the row index
        // from the view's tag, which must be a String holding a number or parseInt throws.
        bAdapter = new BrandShopDetailProductAdapter(this, brandShopProductDetailData, new View.OnClickListener() { // like
            @Override
            public void onClick(View v) {
                int likePosition = Integer.parseInt((String) v.getTag());
                selectPosition = likePosition;
                OShoppingLog.d(TAG, "v.getTag()=> " + likePosition);
                SystemUtil.setHandler(mHandler, 8);
            }
        }, new View.OnClickListener() { // move product detail page
            @Override
            public void onClick(View v) {
                int productPosition = Integer.parseInt((String) v.getTag());
                OShoppingLog.d(TAG, "v.getTag()=> " + productPosition);
                // productPosition indexes brandShopProductDetailData directly, so the tag must be
                // the row's index in that list, not its grid position counting the header.
                String sendSeqShopNum = brandShopProductDetailData.get(productPosition).getSeqShopNum();
                String sendSeqTempNum = brandShopProductDetailData.get(productPosition).getSeqTempNum();
                String sendSeqTempCornerNum = brandShopProductDetailData.get(productPosition).getSeqTempCornerNum();
                StringBuilder sb = new StringBuilder();
                sb.append("&seqShopNum=" + sendSeqShopNum);
                sb.append("&seqTempNum=" + sendSeqTempNum);
                sb.append("&seqTempCornerNum=" + sendSeqTempCornerNum);
                // The current sort and price order are passed on so the detail screen can request
                // items in the same order.
                sb.append("&sortVal=" + sortKind);
                if (sortKind == 3)
                    sb.append("&priceSort=" + (sortPriceValue == 0 ? "up" : "down"));

                int dataSize = brandShopProductDetailData.size();
                ArrayList<String> itemCodes = new ArrayList<String>();
                // Collects item codes from the first row up to the tapped row, plus the next row
                // if one exists: tapping row 2 of 5 gives the codes of rows 0 to 3, tapping the
                // last row gives all five.
                for (int i = 0; i <= productPosition; i++) {
                    itemCodes.add(brandShopProductDetailData.get(i).getItemCode());
                    if ((i == productPosition) && (i + 1 < dataSize))
                        itemCodes.add(brandShopProductDetailData.get(i + 1).getItemCode());
                }
                Intent intent = new Intent(BrandShopDetailActivity.this, ProductDetailActivity.class);
                intent.putExtra("product_position", productPosition);
                intent.putExtra("product_type", 6);
                intent.putExtra("product_itemcode_list", itemCodes);
                intent.putExtra("product_params", sb.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
            }
        });

        // header
        View header = getLayoutInflater().inflate(R.layout.layout_brandshop_detail_header, null);
        // The header layout holds both the brand info list and the sort tabs, so every sort view
        // below is looked up in header rather than in the activity.
        bHeaderListView = (ListView) header.findViewById(R.id.header_like);
        // The header's like listener stores the tapped index and sends stage 9, the brand
        // counterpart of the product like flow.
        bhAdapter = new BrandShopDetailHeaderAdapter(this, brandShopProductDetailHeaderData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int likePosition = Integer.parseInt((String) v.getTag());
                selectPosition = likePosition;
                OShoppingLog.d(TAG, "v.getTag()=> " + likePosition);
                SystemUtil.setHandler(mHandler, 9);
            }
        });
        bHeaderListView.setAdapter(bhAdapter);

        // set sort option
        sortPopulation = (LinearLayout) header.findViewById(R.id.sort_population);
        sortNew = (LinearLayout) header.findViewById(R.id.sort_new);
        sortPopulationText = (TextView) header.findViewById(R.id.sort_population_text);
        sortNewText = (TextView) header.findViewById(R.id.sort_new_text);
        sortPopulationUnderLine = (LinearLayout) header.findViewById(R.id.pupulation_underline);
        sortNewUnderLine = (LinearLayout) header.findViewById(R.id.new_underline);
        sortPrice = (LinearLayout) header.findViewById(R.id.sort_price);
        sortPriceText = (TextView) header.findViewById(R.id.sort_price_text);
        sortPriceUnderLine = (LinearLayout) header.findViewById(R.id.price_underline);
        sortImageBtnLinear = (LinearLayout) header.findViewById(R.id.image_sort_btn_linear);
        sortImageBtn = (ImageButton) header.findViewById(R.id.image_sort_btn);
        sortPopulation.setOnClickListener(brandShopDetailSortClickListener);
        sortNew.setOnClickListener(brandShopDetailSortClickListener);
        sortPrice.setOnClickListener(brandShopDetailSortClickListener);
        sortImageBtn.setOnClickListener(brandShopDetailSortClickListener);
        // Sets the tabs and sort fields to their initial state before the first request reads
        // them.
        setDefaultUI();
        // The header scrolls with the grid as its first item, which is why the scroll check counts
        // it in totalItemCount.
        mGridListView.addHeaderView(header);
        baseAq.id(mGridListView).adapter(bAdapter);
        setLayout(0);
        // The first load starts here with the header request; clearing isFirst then lets later
        // onResume calls reload the list.
        SystemUtil.setHandler(mHandler, 4);
        isFirst = false;
    }

    /**
     * Resets the sort UI and fields: sort_population tab highlighted, price order up, page 1,
     * price arrow hidden; it sends no stage, so callers start the reload themselves.
     */
    public void setDefaultUI() {
        sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
        sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
        sortPriceText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
        sortPopulation.setSelected(true);
        sortImageBtn.setSelected(true);
        sortPriceValue = 0;
        sortKind = 1;
        previousSortKind = 1;
        listCnt = 1;
        sortPopulationUnderLine.setVisibility(View.VISIBLE);
        sortNewUnderLine.setVisibility(View.INVISIBLE);
        sortPriceUnderLine.setVisibility(View.INVISIBLE);
        sortImageBtnLinear.setVisibility(View.INVISIBLE);
    }

    /**
     * Exactly one of the three layouts is visible after a call with 0, 1 or 2; any other kind
     * leaves visibility unchanged.
     */
    private void setLayout(int kind) { // 0 : listview(result) , 1 : no result , 2 : error
        if (kind == 0) {
            layoutResult.setVisibility(View.VISIBLE);
            layoutNoResult.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
        } else if (kind == 1) {
            layoutResult.setVisibility(View.GONE);
            layoutNoResult.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
        } else if (kind == 2) {
            layoutResult.setVisibility(View.GONE);
            layoutNoResult.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the error layout's home button uses this listener.
     */
    private View.OnClickListener brandShopDetailErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.layout_error_home:
                Intent i = new Intent(BrandShopDetailActivity.this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity on the
                // stack instead of creating another, and this screen then finishes.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
                finish();
                break;
            }
        }
    };

    /**
     * Shared by the three sort tabs and the price arrow; each tab branch sets its text colours,
     * underlines and arrow visibility, and sends stage 6 only when the tab actually changed.
     */
    private View.OnClickListener brandShopDetailSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OShoppingLog.d(TAG, "brandShopDetailSortClickListener sort click");
            switch (v.getId()) {

            case R.id.sort_population:
                if (nowRefresh) // refresh 중일때는 return
                    return;
                sortKind = 1;
                // Tapping the already active tab skips the reload.
                if (previousSortKind != sortKind) {
                    previousSortKind = sortKind;
                    sortPriceValue = 0;
                    listCnt = 1;
                    sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
                    sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortPriceText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortPopulation.setSelected(true);
                    sortImageBtn.setSelected(true);
                    sortPopulationUnderLine.setVisibility(View.VISIBLE);
                    sortNewUnderLine.setVisibility(View.INVISIBLE);
                    sortPriceUnderLine.setVisibility(View.INVISIBLE);
                    sortImageBtnLinear.setVisibility(View.INVISIBLE);
                    SystemUtil.setHandler(mHandler, 6);
                }
                break;
            case R.id.sort_new:
                if (nowRefresh) // refresh 중일때는 return
                    return;
                sortKind = 2;

                if (previousSortKind != sortKind) {
                    previousSortKind = sortKind;
                    sortPriceValue = 0;
                    listCnt = 1;
                    sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
                    sortPriceText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortNew.setSelected(true);
                    sortImageBtn.setSelected(true);
                    sortPopulationUnderLine.setVisibility(View.INVISIBLE);
                    sortNewUnderLine.setVisibility(View.VISIBLE);
                    sortPriceUnderLine.setVisibility(View.INVISIBLE);
                    sortImageBtnLinear.setVisibility(View.INVISIBLE);
                    SystemUtil.setHandler(mHandler, 6);
                }
                break;
            case R.id.sort_price:
                if (nowRefresh) // refresh 중일때는 return
                    return;
                sortKind = 3;
                // The price arrow is shown on every price-tab tap, even when that tab was already
                // active.
                sortImageBtnLinear.setVisibility(View.VISIBLE);
                if (previousSortKind != sortKind) {
                    previousSortKind = sortKind;
                    sortPriceValue = 0;
                    listCnt = 1;
                    sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                    sortPriceText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
                    sortPrice.setSelected(true);
                    sortImageBtn.setSelected(true);
                    sortPopulationUnderLine.setVisibility(View.INVISIBLE);
                    sortNewUnderLine.setVisibility(View.INVISIBLE);
                    sortPriceUnderLine.setVisibility(View.VISIBLE);
                    SystemUtil.setHandler(mHandler, 6);
                }
                break;
            case R.id.image_sort_btn:
                if (nowRefresh) // refresh 중일때는 return
                    return;
                // Toggles between 0 and 1; the arrow is selected for up (0) and unselected for
                // down (1), and the list reloads from page 1 in the new order.
                sortPriceValue = (sortPriceValue == 0) ? 1 : 0;
                if (sortPriceValue == 0)
                    sortImageBtn.setSelected(true);
                else
                    sortImageBtn.setSelected(false);
                listCnt = 1;
                SystemUtil.setHandler(mHandler, 6);
                break;
            }
        }
    };

    /**
     * Builds the header query from the three intent ids plus the device udid and app version,
     * sends the WebView cookies for the shop host so the server sees the same session, and routes
     * the reply to resultBrandShopDetailHeader.
     */
    private void netBrandShopDetailHeader() {
        String cookies = CookieManager.getInstance().getCookie("http://m.shopping.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("https://m.shopping.example/mall/svc/rest/brand/brandDetailHeader");
        sb.append("?wt=json");
        sb.append("&seqShopNum=" + seqShopNum);
        sb.append("&seqTempNum=" + seqTempNum);
        sb.append("&seqTempCornerNum=" + seqTempCornerNum);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(this));

        // AQuery finds the callback by name on this activity through a weak reference, so the
        // result method must stay public with the (String, JSONObject, AjaxStatus) signature and
        // the exact name given here.
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandShopDetailHeader");
        cb.header("Cookie", cookies);
        OShoppingLog.d(TAG, "request netBrandShopDetailHeader => " + sb.toString());
        // During pull-to-refresh no progress view is bound, leaving the swipe spinner as the only
        // loading indicator.
        if (nowVisibleRefreshUI)
            aq.ajax(cb);
        else
            aq.progress(R.id.progress_brandshop_detail).ajax(cb);
    }

    /**
     * Turns the header reply into one header entry and then chains to the product list with stage
     * 5; a network failure goes to stage 12 and a null body to stage 11.
     */
    public void resultBrandShopDetailHeader(String url, JSONObject result, AjaxStatus status) {

        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            OShoppingLog.d(TAG, "resultBrandShopDetailHeader result status=> NETWORK");
            SystemUtil.setHandler(mHandler, 12); //NETWOK_ERROR
        } else if (result == null) {
            OShoppingLog.d(TAG, "resultBrandShopDetailHeader result = null");
            SystemUtil.setHandler(mHandler, 11); //SERVER_ERROR
        } else {
            try {
                OShoppingLog.d(TAG, "resultBrandShopDetailHeader => " + result.toString());
                if (result.optBoolean("success")) {
                    JSONObject brandDto = result.optJSONObject("brandDto");
                    JSONArray toFavoLogCntList = result.optJSONArray("toFavoLogCntList"); //전체 좋아요
                    JSONArray toFavoCustLogList = result.optJSONArray("toFavoCustLogList"); // 내 좋아요 정보
                    // If brandDto or either like array is missing, a NullPointerException is
                    // thrown, and the catch turns it into the error layout.
                    if (brandDto.length() > 0) {
                        String altDesc = brandDto.optString("altDesc").trim();
                        String contsDesc = brandDto.optString("contsDesc").trim(); //브랜드 설명
                        // Brand likes are keyed by the three ids joined with pipes, the same key
                        // netBrandShopLike sends; shop 10, template 20 and corner 30 give
                        // 10|20|30.
                        String brandFavoKeyData = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;
                        String likeKind = "0";
                        String likeCount = "0";
                        JSONObject cntLog, custLog;
                        String favoKeyData;
                        int toFavoLogCntListSize = toFavoLogCntList.length();
                        // The first entry with a matching key wins; without a match the count
                        // stays 0.
                        if (toFavoLogCntListSize > 0) {
                            for (int j = 0; j < toFavoLogCntListSize; j++) {
                                cntLog = toFavoLogCntList.optJSONObject(j);
                                favoKeyData = cntLog.optString("favoKeyData").trim();
                                if (brandFavoKeyData.equals(favoKeyData)) {
                                    likeCount = cntLog.optString("favoKeyDataCnt").trim();
                                    break;
                                }
                            }
                        }
                        int toFavoCustLogListSize = toFavoCustLogList.length();
                        if (toFavoCustLogListSize > 0) {
                            for (int k = 0; k < toFavoCustLogListSize; k++) {
                                custLog = toFavoCustLogList.optJSONObject(k);
                                favoKeyData = custLog.optString("favoKeyData").trim();
                                if (brandFavoKeyData.equals(favoKeyData)) {
                                    // useYn of the user's own like entry becomes likeKind, which
                                    // the brand like request later flips.
                                    likeKind = custLog.optString("useYn").trim();
                                    break;
                                }
                            }
                        }
                        BrandShopDetailProductHeaderData mdata = new BrandShopDetailProductHeaderData();
                        mdata.setAltDesc(altDesc);
                        mdata.setContsDesc(contsDesc);
                        mdata.setLikeKind(likeKind);
                        mdata.setLikeNum(likeCount);
                        brandShopProductDetailHeaderData.add(mdata);
                    } else {
                        // An empty brandDto object means there is no brand to show, so the chain
                        // stops here with the error layout.
                        nowVisibleRefreshUI = false;
                        nowRefresh = false;
                        moreDataFlag = false;
                        SystemUtil.setHandler(mHandler, 11); //EMPTY PRODUCT
                        return;
                    }
                    bhAdapter.notifyDataSetChanged();
                    // nowRefresh stays true, since the list request that follows is still part of
                    // the same load.
                    SystemUtil.setHandler(mHandler, 5); //MOVE_PAGE
                } else {
                    // On an unsuccessful reply an already shown header is kept and the screen just
                    // goes idle; with no header at all the error layout shows.
                    nowVisibleRefreshUI = false;
                    nowRefresh = false;
                    moreDataFlag = false;
                    if (brandShopProductDetailHeaderData == null || brandShopProductDetailHeaderData.size() == 0)// null 이면 에러
                        SystemUtil.setHandler(mHandler, 11); //EMPTY PRODUCT
                    else
                        SystemUtil.setHandler(mHandler, 0);
                }
            } catch (Exception e) {
                nowVisibleRefreshUI = false;
                nowRefresh = false;
                moreDataFlag = false;
                SystemUtil.setHandler(mHandler, 11); //EMPTY PRODUCT
            }
        }
    }

    /**
     * The listCnt and sortKind parameters shadow the fields of the same names; callers pass the
     * current field values. sortValue 0 becomes priceSort=up and any other value down.
     */
    private void netBrandShopDetailList(String listCnt, int sortValue, int sortKind) {
        String cookies = CookieManager.getInstance().getCookie("http://m.shopping.example");
        String sortValueString = (sortValue == 0) ? "up" : "down";
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("https://m.shopping.example/mall/svc/rest/brand/brandDetail");
        sb.append("?wt=json");
        sb.append("&seqShopNum=" + seqShopNum);
        sb.append("&seqTempNum=" + seqTempNum);
        sb.append("&seqTempCornerNum=" + seqTempCornerNum);
        sb.append("&page=" + listCnt);
        sb.append("&priceSort=" + sortValueString);
        sb.append("&sortVal=" + sortKind);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(this));
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandShopDetailList");
        cb.header("Cookie", cookies);
        OShoppingLog.d(TAG, "request netBrandShopDetailList => " + sb.toString());
        if (nowVisibleRefreshUI)
            aq.ajax(cb);
        else
            aq.progress(R.id.progress_brandshop_detail).ajax(cb);
    }

    /**
     * Appends one page of products to the grid list, pairing each item with its like count and the
     * user's like state, then goes idle and re-arms paging.
     */
    public void resultBrandShopDetailList(String url, JSONObject result, AjaxStatus status) {
        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            SystemUtil.setHandler(mHandler, 12); //NETWOK_ERROR
        } else if (result == null) {
            OShoppingLog.d(TAG, "resultBrandShopDetailList result = null");
            moreDataFlag = false;
            SystemUtil.setHandler(mHandler, 11); //EMPTY PRODUCT
        } else {
            try {
                OShoppingLog.d(TAG, "resultBrandShopDetailList => " + result.toString());
                if (result.optBoolean("success")) {
                    JSONArray brandList = result.optJSONArray("brandList");
                    JSONArray toFavoLogCntList = result.optJSONArray("toFavoLogCntList"); //전체 좋아요
                    JSONArray toFavoCustLogList = result.optJSONArray("toFavoCustLogList"); // 내 좋아요 정보

                    if (brandList.length() > 0) {
                        String likeKind, likeCount;
                        JSONObject jo, cntLog, custLog;
                        String favoKeyData, itemCode;
                        for (int i = 0; i < brandList.length(); i++) {
                            jo = brandList.optJSONObject(i);
                            int directBuyKind = 0;
                            String brandCode = jo.optString("brandCode").trim();
                            String brandName = jo.optString("brandName").trim();
                            String contsFileNm = jo.optString("contsFileNm").trim();
                            String contsPathNm = jo.optString("contsPathNm").trim();
                            String contsTitleNm = jo.optString("contsTitleNm").trim();
                            String custPrice = jo.optString("custPrice").trim();
                            String dispContsNum = jo.optString("dispContsNum").trim();
                            String dispPriOrder = jo.optString("dispPriOrder").trim();
                            itemCode = jo.optString("itemCode").trim();
                            String itemName = jo.optString("itemName").trim();
                            String itemPrice = jo.optString("itemPrice").trim();
                            int rnum =jo.optInt("rnum");
                            String salePrice = jo.optString("salePrice").trim();
                            // These locals shadow the activity fields of the same names, so the
                            // intent ids used for later requests are left untouched.
                            String seqShopNum = jo.optString("seqShopNum").trim();
                            String seqTempCornerNum = jo.optString("seqTempCornerNum").trim();
                            String seqTempCornerTgtNum = jo.optString("seqTempCornerTgtNum").trim();
                            String seqTempNum = jo.optString("seqTempNum").trim();
                            String setNum = jo.optString("setNum").trim();
                            String sitemCode = jo.optString("sitemCode").trim();
                            likeKind = "0";
                            likeCount = "0";
                            int toFavoLogCntListSize = toFavoLogCntList.length();
                            if (toFavoLogCntListSize > 0) {
                                for (int j = 0; j < toFavoLogCntListSize; j++) {
                                    cntLog = toFavoLogCntList.optJSONObject(j);
                                    favoKeyData = cntLog.optString("favoKeyData").trim();
                                    // Product likes are matched on the item code alone, unlike the
                                    // pipe-joined key used for the brand.
                                    if (itemCode.equals(favoKeyData)) {
                                        likeCount = cntLog.optString("favoKeyDataCnt").trim();
                                        break;
                                    }
                                }
                            }
                            int toFavoCustLogListSize = toFavoCustLogList.length();
                            if (toFavoCustLogListSize > 0) {
                                for (int k = 0; k < toFavoCustLogListSize; k++) {
                                    custLog = toFavoCustLogList.optJSONObject(k);
                                    favoKeyData = custLog.optString("favoKeyData").trim();
                                    if (itemCode.equals(favoKeyData)) {
                                        likeKind = custLog.optString("useYn").trim();
                                        break;
                                    }
                                }
                            }
                            BrandShopDetailProductData mdata = new BrandShopDetailProductData();
                            mdata.setDirectBuyKind(directBuyKind);
                            mdata.setBrandCode(brandCode); //브랜드 코드
                            mdata.setBrandName(brandName); //브랜드 명
                            mdata.setContsFileNm(contsFileNm); //컨텐츠파일명
                            mdata.setContsPathNm(contsPathNm);
                            mdata.setContsTitleNm(contsTitleNm); //브랜드 + 상품명
                            mdata.setCustPrice(custPrice); //고객가
                            mdata.setDispContsNum(dispContsNum); //상품컨텐츠일련번호
                            mdata.setDispPriOrder(dispPriOrder);
                            mdata.setItemCode(itemCode); //상품코드
                            mdata.setItemName(itemName); //상품명
                            mdata.setItemPrice(itemPrice); //상품가격
                            mdata.setRnum(rnum); //rnum
                            mdata.setSalePrice(salePrice); //할인가
                            mdata.setSeqShopNum(seqShopNum);
                            mdata.setSeqTempCornerNum(seqTempCornerNum);
                            mdata.setSeqTempCornerTgtNum(seqTempCornerTgtNum);
                            mdata.setSeqTempNum(seqTempNum);
                            mdata.setSetNum(setNum); //셋트번호
                            mdata.setSitemCode(sitemCode); //단품코드
                            mdata.setLikeKind(likeKind);
                            mdata.setLikeNum(likeCount);
                            brandShopProductDetailData.add(mdata);
                        }
                        // Both adapters are refreshed, so a header loaded just before shows
                        // together with the first page.
                        bhAdapter.notifyDataSetChanged();
                        bAdapter.notifyDataSetChanged();
                        nowRefresh = false;
                        nowVisibleRefreshUI = false;
                        SystemUtil.setHandler(mHandler, 0); //NULL
                        // Paging is re-armed only after a non-empty page.
                        moreDataFlag = true;
                    } else {
                        nowRefresh = false;
                        nowVisibleRefreshUI = false;
                        // An empty page after earlier pages marks the end of the list and only
                        // goes idle: page 3 coming back empty keeps pages 1 and 2 on screen. An
                        // empty first page shows the error layout instead.
                        moreDataFlag = false;
                        if (brandShopProductDetailData.size() == 0) // null 이면 에러
                            SystemUtil.setHandler(mHandler, 11);
                        else
                            SystemUtil.setHandler(mHandler, 0);
                    }
                } else {
                    // Same rule for an unsuccessful reply: products already shown are kept, and
                    // the error layout shows only when there are none.
                    nowRefresh = false;
                    nowVisibleRefreshUI = false;
                    moreDataFlag = false;
                    if (brandShopProductDetailData == null || brandShopProductDetailData.size() == 0)
                        SystemUtil.setHandler(mHandler, 11);
                    else
                        SystemUtil.setHandler(mHandler, 0);
                }
            } catch (Exception e) {
                nowVisibleRefreshUI = false;
                nowRefresh = false;
                moreDataFlag = false;
                SystemUtil.setHandler(mHandler, 11); //에러
            }
        }
    }

    /**
     * Sends the opposite of the row's current like state: likeKind 0 sends useYn=1 and any other
     * number sends 0; likeKind must parse as an integer or this throws.
     */
    private void netProductLike(int position) {
        selectPosition = position;

        OShoppingLog.d(TAG, "netLike Like position => " + selectPosition);
        int useYn = (Integer.parseInt(brandShopProductDetailData.get(position).getLikeKind()) == 0) ? 1 : 0;
        String code = brandShopProductDetailData.get(position).getItemCode();
        String cookies = CookieManager.getInstance().getCookie("http://m.shopping.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("https://m.shopping.example/mall/svc/common/favority");
        sb.append("?wt=json");
        sb.append("&favoTp=01"); //(01:item ,03:브랜드/샵/코너)
        sb.append("&favoKeyData=" + code); // item 코드
        sb.append("&useYn=" + useYn);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(this));

        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultProductLike");
        cb.header("Cookie", cookies);
        OShoppingLog.d(TAG, " request netLike result => " + sb.toString());
        // Like requests always show the progress view, even during pull-to-refresh.
        aq.progress(R.id.progress_brandshop_detail).ajax(cb);
    }

    /**
     * On success the row takes the server's favoCnt as its count and flips likeKind the same way
     * the request did, then the grid redraws; a null reply sends no stage at all.
     */
    public void resultProductLike(String url, JSONObject result, AjaxStatus status) {
        if (result != null) {
            OShoppingLog.d(TAG, " resultProductLike result=" + result.toString());
            try {
                if (result.optBoolean("success")) {
                    int cnt = result.optInt("favoCnt");
                    int ynKind = (Integer.parseInt(brandShopProductDetailData.get(selectPosition).getLikeKind()) == 0) ? 1 : 0;
                    brandShopProductDetailData.get(selectPosition).setLikeNum(String.valueOf(cnt));
                    brandShopProductDetailData.get(selectPosition).setLikeKind(String.valueOf(ynKind));
                    bAdapter.notifyDataSetChanged();
                    SystemUtil.setHandler(mHandler, 0); //set null
                } else {
                    // A login failure opens the login page in the in-app web view and leaves this
                    // screen idle; any other failure shows the error layout.
                    if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {
                        moveToWebview("https://m.shopping.example/mall/customer/login.htm");
                        SystemUtil.setHandler(mHandler, 0); //NULL
                    } else {
                        SystemUtil.setHandler(mHandler, 11); //에러
                    }
                }
            } catch (Exception e) {
                SystemUtil.setHandler(mHandler, 11); //에러
            }
        }
    }

    /**
     * Brand like works on the header entry at position and uses the pipe-joined ids as its key,
     * matching the key resultBrandShopDetailHeader searches for.
     */
    private void netBrandShopLike(int position) {
        selectPosition = position;
        OShoppingLog.d(TAG, "netBrandShopLike Like position => " + selectPosition);
        int useYn = (Integer.parseInt(brandShopProductDetailHeaderData.get(position).getLikeKind()) == 0) ? 1 : 0;
        String code = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;
        String cookies = CookieManager.getInstance().getCookie("http://m.shopping.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("https://m.shopping.example/mall/svc/common/favority");
        sb.append("?wt=json");
        sb.append("&favoTp=03"); //(01:item ,03:브랜드/샵/코너)
        sb.append("&favoKeyData=" + code);
        sb.append("&useYn=" + useYn);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(this));

        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandShopLike");
        cb.header("Cookie", cookies);
        OShoppingLog.d(TAG, " request netBrandShopLike => " + sb.toString());
        aq.progress(R.id.progress_brandshop_detail).ajax(cb);
    }

    /**
     * Same handling as resultProductLike but for the header entry, with an extra network-error
     * check that opens the retry dialog.
     */
    public void resultBrandShopLike(String url, JSONObject result, AjaxStatus status) {

        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            SystemUtil.setHandler(mHandler, 12); //NETWOK_ERROR
        } else if (result != null) {
            OShoppingLog.d(TAG, "resultBrandShopLike result=" + result.toString());
            try {
                if (result.optBoolean("success")) {
                    int cnt = result.optInt("favoCnt");
                    int ynKind = (Integer.parseInt(brandShopProductDetailHeaderData.get(selectPosition).getLikeKind()) == 0) ? 1 : 0;
                    brandShopProductDetailHeaderData.get(selectPosition).setLikeNum(String.valueOf(cnt));
                    brandShopProductDetailHeaderData.get(selectPosition).setLikeKind(String.valueOf(ynKind));
                    bhAdapter.notifyDataSetChanged();
                    SystemUtil.setHandler(mHandler, 0);
                } else {
                    if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {
                        moveToWebview("https://m.shopping.example/mall/customer/login.htm");
                        SystemUtil.setHandler(mHandler, 0);
                    } else {
                        SystemUtil.setHandler(mHandler, 11); //에러
                    }
                }
            } catch (Exception e) {
                SystemUtil.setHandler(mHandler, 11); //에러
            }
        }
    }

    @Override
    public void moveToBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    @Override
    public void onBackPressed() {
        // super is not called; finish alone closes the screen, so the custom animation replaces
        // the default one.
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    /**
     * Retry dismisses the dialog and sends stage 2 to recheck the network; the other button closes
     * this screen. The dialog is kept in a field so onDestroy can dismiss it.
     */
    private void errorNetworkDialog() {
        dialog = new CustomTwoButtonDialog(this).titleVisibility(false).message(R.string.error_network).positiveButtonLabel(R.string.reflash)
                .negativeButtonLabel(R.string.end_main).positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        SystemUtil.setHandler(mHandler, 2);
                    }
                }).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void moveToWebview(String url) {
        Intent i = new Intent(BrandShopDetailActivity.this, WebViewActivity.class);
        OShoppingLog.d(TAG, "url => " + url);
        i.putExtra("web_url", url);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first load resets paging and reloads page 1 in the current sort;
        // while isFirst is still true nothing is sent, leaving the first load to initView.
        if (!isFirst)
            SystemUtil.setHandler(mHandler, 6);
        // Page analytics: onPageStart here pairs with onPageEnd in onPause under the same page
        // name.
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG, "Umeng -> BrandShopDetailActivity onResume => " + pageName.BRANDSHOP_DETAIL);
        MobclickAgent.onPageStart(pageName.BRANDSHOP_DETAIL);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG, "Umeng -> BrandShopDetailActivity onPause => " + pageName.BRANDSHOP_DETAIL);
        MobclickAgent.onPageEnd(pageName.BRANDSHOP_DETAIL);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending AQuery requests are cancelled and its progress view dismissed before teardown,
        // and the network dialog is closed afterwards if it is still showing.
        aq.ajaxCancel();
        aq.dismiss();
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

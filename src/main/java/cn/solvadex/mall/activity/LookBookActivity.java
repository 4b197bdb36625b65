/*
 * Shows a paged list of lookbook entries fetched from the store server, with a popularity or
 * newest sort, pull-to-refresh, scroll-triggered paging and a like toggle on each entry. Control
 * runs through one Handler used as a stage machine. init asks for stage 1, which builds the views
 * and asks for stage 3. Each network callback parses the JSON into the shared pData list, notifies
 * the adapter, and then asks for stage 0 to end loading or stage 11 to show the error layout. The
 * fields mStage, nowRefresh and moreDataFlag gate user actions, so a new load starts only after
 * the previous one has finished. Each entry's like count and the user's own like state are joined
 * on by matching its connectTgtAddr against favoKeyData in two side arrays of the response, and
 * they are read again on resume once rows are loaded.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.URLGroup;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.lookbook.LookBookAdapter;
import cn.solvadex.mall.lookbook.LookBookData;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback named in a weakHandler call is looked up by that name when the response arrives.
 * Those methods must therefore stay public and keep the (String, JSONObject, AjaxStatus)
 * signature.
 */
public class LookBookActivity extends BaseActivity {

    public static final String TAG = LookBookActivity.class.getSimpleName();
    /**
     * Query helper bound to this activity. Every request in this class goes through it, and
     * onDestroy cancels its pending calls.
     */
    private AQuery aq;
    /**
     * Holds the stage of the message the handler processed last. The pull-to-refresh listener
     * treats 0 as idle, so the value stays non-zero from a load stage until that load's callback
     * posts stage 0.
     */
    private int mStage = 0;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list shared with the adapter. Pages are appended in order and stage 4 empties it.
     * Positions read from view tags index straight into it.
     */
    private ArrayList<LookBookData> pData = new ArrayList<LookBookData>();
    private LookBookAdapter pAdapter;

    // sort
    private int sortKind = 1;// 1 : 인기순(populaity) , 2 : 최신순(new)
    /**
     * Holds the sort last applied to the list. A sort tab click reloads only when the new sortKind
     * differs from it, and pull-to-refresh resets both values to 1.
     */
    private int previousSortKind = 1;// 인기순
    private LinearLayout sortPopulation, sortNew;
    private LinearLayout sortPopulationUnderLine, sortNewUnderLine;
    private TextView sortPopulationText, sortNewText;
    /**
     * Set true after a non-empty page arrives. The scroll listener clears it as soon as it acts on
     * it, so one arriving page allows at most one next-page request. Empty pages and every error
     * path clear it, which stops paging until a reload.
     */
    private boolean moreDataFlag = false;


    /**
     * Starts at 1, is incremented by the scroll listener before each next-page request, and is
     * reset to 1 by stage 4. For example, after two scroll-triggered loads it is 3, and stage 3
     * asks for page 3.
     */
    private int listCnt = 1;// page number

    // networkLayout
    private RelativeLayout layoutResult, layoutNoResult, layoutError;
    private LinearLayout layoutErrorHome;
    private TextView txtNoResult;

    /**
     * Stays null until lookBookProcess creates it, which is why init builds it before asking for
     * stage 1.
     */
    private Handler mHandler = null;
    /**
     * Cleared in initView and on stage 0. onResume checks it so the likes refresh is skipped on
     * first entry, when initView's own load is about to fill the list.
     */
    private boolean isFirst = true; // 화면 첫 진입
    /**
     * True from stage 3 or 4 until the load finishes. Sort clicks and pulls are ignored while it
     * is set.
     */
    private boolean nowRefresh = false;//네트워크 통신으로 데이터 받는중 표시
    /**
     * Only the pull-to-refresh listener sets this. While it is true, the list requests skip the
     * progress view because the swipe spinner already shows loading.
     */
    private boolean nowVisibleRefreshUI = false;//반짝이 표시
    /**
     * Kept in a field so onDestroy can dismiss the dialog if it is still showing.
     */
    private Dialog dialog;//네트워크 팝업
    /**
     * The scroll listener checks this before requesting a page. Within this class it is only ever
     * assigned false.
     */
    private boolean lastItemVisibleFlag = false;
    /**
     * Index into pData of the entry whose like button was tapped. Stage 7 sends it, and
     * resultLookBookLike writes the reply back to the same index, so it must not change while a
     * like request is in flight.
     */
    private int selectPosition;
    @Override
    protected void init(Bundle savedInstanceState) {
        aq = new AQuery(this);
        // The handler has to exist before stage 1 is requested; otherwise the next call would
        // receive a null handler.
        lookBookProcess();
        SystemUtil.setHandler(mHandler, 1);
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_lookbook;
    }

    /**
     * Stages: 0 idle, 1 init, 2 check network, 3 request data, 4 request data from first page,
     * 5 refresh all likes, 7 like, 11 show error layout, 12 network error dialog
     */
    private void lookBookProcess() {
        // Each message carries its stage under the STAGE key of its data bundle. mStage is
        // overwritten before the switch, and stage numbers without a case, such as 6 or 8, are
        // only logged.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mStage = msg.getData().getInt("STAGE");
                OShoppingLog.d(TAG, "START mStage=" + mStage);

                switch (mStage) {
                    // End state of every load. It stops the swipe spinner and reopens the screen
                    // to pulls and sort clicks.
                    case 0:
                        mSwipeRefreshLayout.setRefreshing(false);
                        nowRefresh = false;
                        isFirst = false;
                        break;

                    // Requested once from init. It ends by asking for stage 3, which loads page 1.
                    case 1:
                        initView();
                        break;

                    // Reached from the retry button of the network dialog. It goes on to stage 3
                    // when a connection exists, or shows the dialog again through stage 12.
                    case 2:
                        if (SystemUtil.checkNetwork(LookBookActivity.this)) {
                            SystemUtil.setHandler(mHandler, 3);
                        } else {
                            SystemUtil.setHandler(mHandler, 12);
                        }
                        break;

                    // Loads page listCnt in the current sort and appends it to pData. Both the
                    // first load and each scroll-triggered page use this stage.
                    case 3:
                        nowRefresh = true;
                        netLookBookList(String.valueOf(sortKind), listCnt, URLGroup.NET_PARAMS.DEFAULT_LIST_NUM);
                        break;

                    // Full reload. The list is emptied and the adapter notified before the page-1
                    // request, so old rows disappear at once and the callback appends to an empty
                    // list. listCnt is reset so later scrolling continues from page 2.
                    case 4:
                        nowRefresh = true;
                        listCnt = 1;
                        pData.clear();
                        pAdapter.notifyDataSetChanged();
                        netLookBookListReflash();
                        break;

                    // Re-reads the like state for rows already shown, without replacing the rows.
                    case 5:
                        netLikeAll();
                        break;

                    case 7:
                        netLike(selectPosition);
                        break;

                    // Shared failure path. It stops paging, shows the error layout, then returns
                    // to idle through stage 0.
                    case 11:
                        moreDataFlag = false;
                        setLayout(2);
                        SystemUtil.setHandler(mHandler, 0);
                        break;

                    case 12:
                        errorNetworkDialog();
                        break;
                }
                OShoppingLog.d(TAG, "FINISH mStage=" + mStage);
            }

        };
    }

    /**
     * 리프레쉬 , 첫로딩 UI 보여주기 기본 Layout 설정
     */
    @SuppressLint("InflateParams")
    private void initView() {

        setHeaderTitle(getString(R.string.look_book));
        setHeaderLayout(1);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setDivider(null);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorScheme(R.color.color1,
                R.color.color2,
                R.color.color3,
                R.color.color4);
        // A pull is honoured only when the handler is idle and no load is running. It always
        // resets to the popularity sort, redraws the tabs to match, and reloads from page 1
        // through stage 4.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if ((mStage == 0) && !nowRefresh) {
                    nowVisibleRefreshUI = true;

                    sortKind = 1;
                    previousSortKind = 1;
                    setDefaultUI();

                    SystemUtil.setHandler(mHandler, 4);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // totalItemCount includes the sort header. With the header and 20 rows it is 21,
                // so the check passes once position 20 is on screen. moreDataFlag is cleared first
                // so the many onScroll calls that follow start no further requests.
                if (mListView.getLastVisiblePosition() == (totalItemCount - 1)) {
                    if (moreDataFlag) {
                        moreDataFlag = false;
                        if (!lastItemVisibleFlag) {
                            // A second check that the visible window reaches the end of the list.
                            // For example, first 12 plus 9 visible gives 21, which is at least 21.
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            if ((lastInScreen >= totalItemCount)) {
                                // For example, listCnt goes from 1 to 2 and stage 3 requests page
                                // 2. That page's callback appends the rows and sets moreDataFlag
                                // again.
                                listCnt++;
                                SystemUtil.setHandler(mHandler, 3);
                            }
                        }
                    }
                }
            }
        });


        layoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        layoutNoResult = (RelativeLayout) findViewById(R.id.layout_result_no);
        txtNoResult = (TextView) findViewById(R.id.txt_no_search);
        layoutError = (RelativeLayout) findViewById(R.id.layout_error);
        layoutErrorHome = (LinearLayout) findViewById(R.id.layout_error_home);
        // The home button on the error layout leaves this screen for the main screen.
        layoutErrorHome.setOnClickListener(errorHomeClickListener);

        // The first listener handles like taps and the second opens the detail screen. Both read
        // the row's pData index from the view tag, which must be a numeric String, or the cast or
        // the parse throws.
        pAdapter = new LookBookAdapter(this, pData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored in a field because a handler message carries only a stage number.
                selectPosition = Integer.parseInt((String) v.getTag());
                SystemUtil.setHandler(mHandler, 7);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int detailPosition = Integer.parseInt((String) v.getTag());
                Intent intent = new Intent(LookBookActivity.this, LookBookDetailActivity.class);
                // The detail screen receives the entry's connectTgtAddr under this extra key.
                intent.putExtra("lookbook_detail_shopnum", pData.get(detailPosition).getConnectTgtAddr());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
            }
        });


        // Inflated without a parent, as the SuppressLint on this method allows, and attached only
        // as the list header below.
        View sortHeader = getLayoutInflater().inflate(R.layout.layout_header_lookbook_sort, null);
        sortPopulation = (LinearLayout) sortHeader.findViewById(R.id.sort_population);
        sortNew = (LinearLayout) sortHeader.findViewById(R.id.sort_new);
        sortPopulationText = (TextView) sortPopulation.findViewById(R.id.sort_population_text);
        sortNewText = (TextView) sortNew.findViewById(R.id.sort_new_text);
        sortPopulationUnderLine = (LinearLayout) sortHeader.findViewById(R.id.pupulation_underline);
        sortNewUnderLine = (LinearLayout) sortHeader.findViewById(R.id.new_underline);
        sortPopulation.setOnClickListener(lookBookSortClickListener);
        sortNew.setOnClickListener(lookBookSortClickListener);
        // Popularity starts highlighted, matching the initial sortKind of 1.
        setDefaultUI();

        // The header is added before the adapter is attached, which older ListView releases
        // require.
        mListView.addHeaderView(sortHeader);
        baseAq.id(mListView).adapter(pAdapter);
        // The result layout is shown up front, and the callbacks switch to the no-result or error
        // layout when needed.
        setLayout(0);

        // Starts the first load with listCnt at 1. isFirst is cleared here, so any resume from now
        // on may refresh likes.
        SystemUtil.setHandler(mHandler, 3);
        isFirst = false;
    }

    /**
     * Puts the sort tabs in the popularity state without touching sortKind, so callers must set
     * sortKind themselves.
     */
    public void setDefaultUI() {
        sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
        sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
        sortPopulation.setSelected(true);
        sortPopulationUnderLine.setVisibility(View.VISIBLE);
        sortNewUnderLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 네트워크 에러 등 Layout 에러 세팅
     * 0 : result, 1 : no result, 2 : error
     */
    private void setLayout(int kind) {
        // Exactly one of the three layouts is visible for kinds 0 to 2. Any other kind leaves
        // visibility unchanged.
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
     * Builds the paged list query. sortVal is SORT_TYPE indexed by the sortKind field, so sortKind
     * must stay a valid index into that array; values 1 and 2 are used. page and pageItemCount
     * fill page and rowPerPage, and the stored udid and the app version are appended.
     */
    private void netLookBookList(String sort, int page, int pageItemCount) {
        // Cookies held by the WebView cookie store for the store host are forwarded in the Cookie
        // header. A session set up in a web view therefore also applies to these requests.
        String cookies = CookieManager.getInstance().getCookie("http://m.store.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("http://m.store.example/mall/svc/lookbook/lookbookMain");
        sb.append("?wt=json");
        sb.append("&sortVal="+ CommonConstants.SORT_LOOKBOOK.SORT_TYPE[sortKind]);
        sb.append("&page=" + String.valueOf(page));
        sb.append("&rowPerPage=" + pageItemCount);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(LookBookActivity.this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(LookBookActivity.this));
        // The response is delivered by name to resultLookBook through a weak reference to this
        // activity, so the callback is skipped once the activity has been collected.
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultLookBook");
        cb.header("Cookie", cookies);
        OShoppingLog.d(TAG, "request lookbook => " + sb.toString());
        // Pull-to-refresh already shows the swipe spinner, so only other loads show the
        // progress_lookbook view.
        if(nowVisibleRefreshUI){
            aq.ajax(cb);
        }else {
            aq.progress(R.id.progress_lookbook).ajax(cb);
        }
    }

    /**
     * 룩북 목록 요청 callback
     * url 요청 url
     * result 결과 json
     * status 결과 상태 및 에러코드
     */
    public void resultLookBook(String url, JSONObject result, AjaxStatus status) {

        // A null result, which is what a failed request delivers, goes straight to the error
        // stage.
        if ((result == null)) {
            OShoppingLog.d(TAG, "resultLookBook result = null");
            moreDataFlag = false;
            SystemUtil.setHandler(mHandler, 11);
        } else {
            try {
                OShoppingLog.d(TAG, "resultLookBook result=" + result.toString());
                // When success is false, the no-result layout is shown. When success is true but
                // the list is empty, the result layout stays and paging just stops.
                if (result.optBoolean("success")) {

                    // image url : host + contsPathNm + contsFileNm
                    setLayout(0);
                    // optJSONArray yields null for a missing key. The length calls below then
                    // throw into the catch, which turns the reply into stage 11.
                    JSONArray lookbookData = result.optJSONArray("lookbookMainList");
                    JSONArray toFavoLogCntList = result.optJSONArray("toFavoLogCntList");
                    JSONArray toFavoCustLogList = result.optJSONArray("toFavoCustLogList");

                    int lookbookLength = lookbookData.length();
                    if (lookbookLength > 0) {
                        for (int i = 0; i < lookbookLength; i++) {
                            JSONObject jo = lookbookData.optJSONObject(i);
                            String seqTempNum = jo.optString("seqTempNum").trim();
                            String seqTempCornerNum = jo.optString("seqTempCornerNum").trim();
                            String seqShopNum = jo.optString("seqShopNum").trim();

                            String itemTitle = jo.optString("altDesc").trim();
                            String itemMsg = jo.optString("contsDesc").trim();
                            String newYn = jo.optString("newYn").trim();
                            // The image address is the store host followed by contsPathNm and
                            // contsFileNm, joined without trimming.
                            String imgUrl = "http://m.store.example" + jo.optString("contsPathNm") + jo.optString("contsFileNm");
                            int styleCount = jo.optInt("styleCnt");
                            int sticker = jo.optInt("rnum");

                            String connectTgtAddr = jo.optString("connectTgtAddr").trim();
                            // Composite key in shop|temp|corner order. For example, seqShopNum 12,
                            // seqTempNum 3 and seqTempCornerNum 4 give 12|3|4.
                            String itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;

                            // Both values stay 0 when no side-array entry matches this entry.
                            int likeKind = 0;
                            int likeCount = 0;


                            // The first toFavoLogCntList entry whose trimmed favoKeyData equals
                            // this entry's connectTgtAddr supplies favoKeyDataCnt. For example, an
                            // entry with favoKeyData equal to the address and favoKeyDataCnt 5
                            // gives likeCount 5.
                            int toFavoLogCntListSize = toFavoLogCntList.length();
                            if(toFavoLogCntListSize>0){
                                for(int j = 0;j<toFavoLogCntListSize;j++){
                                    JSONObject favoLogCnt = toFavoLogCntList.optJSONObject(j);
                                    String favoKeyData = favoLogCnt.optString("favoKeyData").trim();
                                    if(connectTgtAddr.equals(favoKeyData)){
                                        likeCount = favoLogCnt.optInt("favoKeyDataCnt");
                                        break;
                                    }
                                }
                            }
                            // The user's own state is the useYn of the first matching
                            // toFavoCustLogList entry. netLike treats 0 as not liked and any other
                            // value as liked.
                            int toFavoCustLogListSize = toFavoCustLogList.length();
                            if(toFavoCustLogListSize>0){
                                for(int k = 0;k<toFavoCustLogListSize;k++){
                                    JSONObject favoCustLog = toFavoCustLogList.optJSONObject(k);
                                    String favoKeyData = favoCustLog.optString("favoKeyData").trim();
                                    if(connectTgtAddr.equals(favoKeyData)){
                                        likeKind = favoCustLog.optInt("useYn");
                                        break;
                                    }
                                }
                            }

                            LookBookData data = new LookBookData();
                            data.setItemCode(itemCode);
                            data.setSeqShopNum(seqShopNum);

                            data.setItemTitle(itemTitle);
                            data.setItemMsg(itemMsg);
                            data.setSticker(sticker);
                            data.setStyleCount(styleCount);
                            data.setImgUrl(imgUrl);

                            data.setStickerNew(newYn);
                            data.setConnectTgtAddr(connectTgtAddr);
                            data.setLikeKind(likeKind);
                            data.setLikeCount(likeCount);

                            // Rows are appended, so page 2 follows page 1 in pData.
                            pData.add(data);
                        }
                        pAdapter.notifyDataSetChanged();
                        // Allows the scroll listener one more page request.
                        moreDataFlag = true;
                        // On this path, stage 0 is what clears nowRefresh and stops the spinner.
                        SystemUtil.setHandler(mHandler, 0);
                    } else {
                        // Empty page: nothing is appended and paging stops until a reload.
                        lastItemVisibleFlag = false;
                        nowVisibleRefreshUI = false;
                        nowRefresh = false;

                        moreDataFlag = false;
                        SystemUtil.setHandler(mHandler, 0);
                    }
                } else {
                    lastItemVisibleFlag = false;
                    nowVisibleRefreshUI = false;
                    nowRefresh = false;

                    moreDataFlag = false;
                    setLayout(1);
                    SystemUtil.setHandler(mHandler, 0);

                }
            } catch (Exception e) {
                lastItemVisibleFlag = false;
                nowVisibleRefreshUI = false;
                nowRefresh = false;

                moreDataFlag = false;
                e.printStackTrace();
                SystemUtil.setHandler(mHandler, 11);
            }
        }
    }


    private void netLookBookListReflash() {
        String cookies = CookieManager.getInstance().getCookie("http://m.store.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();


        String sort = "&sortVal="+ CommonConstants.SORT_LOOKBOOK.SORT_TYPE[sortKind];
        String udid = "&udid=" + PrefManager.getInstance(LookBookActivity.this).getUDID();
        String version ="&version=" + SystemUtil.getAppVersion(LookBookActivity.this);

        String url = "http://m.store.example/mall/svc/lookbook/lookbookMain"
                + "?wt=json" +sort
                +"&page=" + 1
                +"&rowPerPage=" + URLGroup.NET_PARAMS.DEFAULT_LIST_NUM
                +"&isApp=a"+udid+version;

        cb.url(url).type(JSONObject.class).weakHandler(this, "resultLookBookReflash");
        cb.header("Cookie", cookies);

        if(nowVisibleRefreshUI){
            aq.ajax(cb);
        }else {
            aq.progress(R.id.progress_lookbook).ajax(cb);
        }
    }

    /**
     * 룩북 목록 새로고침 요청 callback
     * url 요청 url
     * result 결과 json
     * status 결과 상태 및 에러코드
     */
    public void resultLookBookReflash(String url, JSONObject result, AjaxStatus status) {

        // Parses the same way as resultLookBook. It runs after stage 4 has emptied pData, so the
        // rows built here replace the list instead of extending it.
        if ((result == null)) {
            OShoppingLog.d(TAG, "resultLookBookReflash result = null");
            moreDataFlag = false;
            SystemUtil.setHandler(mHandler, 11);
        } else {
            try {

                if (result.optBoolean("success")) {
                    OShoppingLog.d(TAG, "resultLookBookReflash result => " + result.toString());
                    // image url : host + contsPathNm + contsFileNm
                    setLayout(0);
                    JSONArray lookbookData = result.optJSONArray("lookbookMainList");
                    JSONArray toFavoLogCntList = result.optJSONArray("toFavoLogCntList");
                    JSONArray toFavoCustLogList = result.optJSONArray("toFavoCustLogList");

                    int lookbookLength = lookbookData.length();
                    if (lookbookLength > 0) {
                        for (int i = 0; i < lookbookLength; i++) {
                            JSONObject jo = lookbookData.optJSONObject(i);
                            String seqTempNum = jo.optString("seqTempNum").trim();
                            String seqTempCornerNum = jo.optString("seqTempCornerNum").trim();
                            String seqShopNum = jo.optString("seqShopNum").trim();

                            String itemTitle = jo.optString("altDesc").trim();
                            String itemMsg = jo.optString("contsDesc").trim();
                            String newYn = jo.optString("newYn").trim();
                            String imgUrl = "http://m.store.example" + jo.optString("contsPathNm") + jo.optString("contsFileNm");
                            int styleCount = jo.optInt("styleCnt");
                            int sticker = jo.optInt("rnum");

                            String connectTgtAddr = jo.optString("connectTgtAddr").trim();
                            String itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;


                            int likeKind = 0;
                            int likeCount = 0;


                            int toFavoLogCntListSize = toFavoLogCntList.length();
                            if(toFavoLogCntListSize>0){
                                for(int j = 0;j<toFavoLogCntListSize;j++){
                                    JSONObject favoLogCnt = toFavoLogCntList.optJSONObject(j);
                                    String favoKeyData = favoLogCnt.optString("favoKeyData").trim();
                                    if(connectTgtAddr.equals(favoKeyData)){
                                        likeCount = favoLogCnt.optInt("favoKeyDataCnt");
                                        break;
                                    }
                                }
                            }
                            int toFavoCustLogListSize = toFavoCustLogList.length();
                            if(toFavoCustLogListSize>0){
                                for(int k = 0;k<toFavoCustLogListSize;k++){
                                    JSONObject favoCustLog = toFavoCustLogList.optJSONObject(k);
                                    String favoKeyData = favoCustLog.optString("favoKeyData").trim();
                                    if(connectTgtAddr.equals(favoKeyData)){
                                        likeKind = favoCustLog.optInt("useYn");
                                        break;
                                    }
                                }
                            }

                            LookBookData data = new LookBookData();
                            data.setItemCode(itemCode);
                            data.setSeqShopNum(seqShopNum);

                            data.setItemTitle(itemTitle);
                            data.setItemMsg(itemMsg);
                            data.setSticker(sticker);
                            data.setStyleCount(styleCount);
                            data.setLikeKind(likeKind);
                            data.setLikeCount(likeCount);

                            data.setImgUrl(imgUrl);

                            data.setStickerNew(newYn);
                            data.setConnectTgtAddr(connectTgtAddr);
                            pData.add(data);
                        }
                        pAdapter.notifyDataSetChanged();
                        // The flags are cleared here as well as in stage 0, so a pull or sort
                        // click is accepted even before stage 0 runs.
                        nowRefresh = false;
                        nowVisibleRefreshUI = false;
                        SystemUtil.setHandler(mHandler, 0);
                        moreDataFlag = true;
                    } else {
                        lastItemVisibleFlag = false;
                        nowVisibleRefreshUI = false;
                        nowRefresh = false;
                        moreDataFlag = false;
                        SystemUtil.setHandler(mHandler, 0);
                    }
                } else {
                    // Unlike the paging callback, a refused reload shows the error layout rather
                    // than the no-result layout. It then goes through stage 11, which keeps the
                    // error layout and returns to idle.
                    lastItemVisibleFlag = false;
                    nowVisibleRefreshUI = false;
                    nowRefresh = false;
                    moreDataFlag = false;
                    setLayout(2);
                    SystemUtil.setHandler(mHandler, 11);
                }

            } catch (Exception e) {
                lastItemVisibleFlag = false;
                nowVisibleRefreshUI = false;
                nowRefresh = false;
                moreDataFlag = false;
                e.printStackTrace();
                setLayout(2);
                SystemUtil.setHandler(mHandler, 11);
            }
        }
    }


    /**
     * Requests the opposite of the current like state: likeKind 0 sends useYn 1, and any other
     * value sends 0. The entry is identified by its connectTgtAddr, with favoTp 02.
     */
    private void netLike(int position) {
        // Already equal to the field when called from stage 7. The assignment keeps the callback
        // writing to this position.
        selectPosition = position;
        int useYn = pData.get(position).getLikeKind() == 0 ? 1:0;
        String code = pData.get(position).getConnectTgtAddr();
        String cookies = CookieManager.getInstance().getCookie("http://m.store.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("http://m.store.example/mall/svc/common/favority");
        sb.append("?wt=json");
        sb.append("&favoTp=02");
        sb.append("&favoKeyData="+code);
        sb.append("&useYn="+useYn);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(LookBookActivity.this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(LookBookActivity.this));
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultLookBookLike");
        cb.header("Cookie", cookies);

        OShoppingLog.d(TAG, "request netLike => " + sb.toString());
        // The progress view is always shown, since likes are never started by a pull.
        aq.progress(R.id.progress_lookbook).ajax(cb);
    }

    /**
     * 관심상품 등록시 요청 callback
     */
    public void resultLookBookLike(String url, JSONObject result, AjaxStatus status) {

        if (result != null) {
            OShoppingLog.d(TAG, " LIKE result=" + result.toString());
            try {
                if(result.optBoolean("success")){
                    // favoCnt is the server's new total and is copied to the row as given.
                    int cnt = result.optInt("favoCnt");

                    // The state is flipped locally with the same rule the request used, rather
                    // than read from the reply. For example, 0 becomes 1 after a like and 1
                    // becomes 0 after an unlike.
                    int ynKind = pData.get(selectPosition).getLikeKind()==0?1:0;
                    pData.get(selectPosition).setLikeCount(cnt);
                    pData.get(selectPosition).setLikeKind(ynKind);
                    pAdapter.notifyDataSetChanged();



                    SystemUtil.setHandler(mHandler, 0);
                }else{
                    //로그인이 필요한 경우
                    if(result.optString("errCode").equals("MSG_LOGIN_FAIL")){
                        // The MSG_LOGIN_FAIL error opens the login page in a web view. On return,
                        // onResume's stage 5 re-reads likes for the loaded rows.
                        moveToWebview("http://m.store.example/mall/customer/login.htm");
                        SystemUtil.setHandler(mHandler, 0);
                    }else{
                        // Any other refusal, an exception or a null reply goes to stage 11, which
                        // replaces the list with the error layout.
                        SystemUtil.setHandler(mHandler, 11);
                    }

                }



            } catch (Exception e) {
                SystemUtil.setHandler(mHandler, 11);
            }

        } else {
            SystemUtil.setHandler(mHandler, 11);
        }
    }

    /**
     * Fetches page 1 in the current sort only for its two like arrays. The list entries in that
     * reply are not read, and pData keeps its rows.
     */
    private void netLikeAll() {

        String cookies = CookieManager.getInstance().getCookie("http://m.store.example");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        StringBuilder sb = new StringBuilder();
        sb.append("http://m.store.example/mall/svc/lookbook/lookbookMain");
        sb.append("?wt=json");
        sb.append("&sortVal="+ CommonConstants.SORT_LOOKBOOK.SORT_TYPE[sortKind]);
        sb.append("&page=" + 1);
        sb.append("&rowPerPage=" + URLGroup.NET_PARAMS.DEFAULT_LIST_NUM);
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(LookBookActivity.this).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(LookBookActivity.this));
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultLikeAll");
        cb.header("Cookie", cookies);

        OShoppingLog.d(TAG, "request netLikeAll => " + sb.toString());
        aq.progress(R.id.progress_lookbook).ajax(cb);
    }

    /**
     * 관심상품 전체 갱신 요청 callback
     * url 요청 url
     * result 결과 json
     * status 결과 상태 및 에러코드
     */
    public void resultLikeAll(String url, JSONObject result, AjaxStatus status) {

        try {
            // A null result makes optBoolean throw, and the catch turns that into stage 11.
            if (result.optBoolean("success")) {
                JSONArray toFavoCustLogList = result.optJSONArray("toFavoCustLogList");
                JSONArray toFavoLogCntList = result.optJSONArray("toFavoLogCntList");



                // Each loaded row is matched by its connectTgtAddr. A row with no match in a
                // non-empty array keeps its previous value, while an empty array resets that value
                // to 0 on every row.
                int lookbookLength = pData.size();
                for (int i = 0; i < lookbookLength; i++) {
                    String itemCode = pData.get(i).getConnectTgtAddr();
                    int toFavoCustLogListSize = toFavoCustLogList.length();
                    if(toFavoCustLogListSize>0){
                        for(int j = 0;j<toFavoCustLogListSize;j++){
                            JSONObject favoCustLog = toFavoCustLogList.optJSONObject(j);
                            String favoKeyData = favoCustLog.optString("favoKeyData").trim();
                            if(itemCode.equals(favoKeyData)){
                                int likeKind = favoCustLog.optInt("useYn");
                                pData.get(i).setLikeKind(likeKind);
                                break;
                            }
                        }
                    }else{
                        pData.get(i).setLikeKind(0);
                    }


                    int toFavoLogCntListSize = toFavoLogCntList.length();
                    if(toFavoLogCntListSize>0){
                        for(int k = 0;k<toFavoLogCntListSize;k++){
                            JSONObject favoLogCnt = toFavoLogCntList.optJSONObject(k);
                            String favoKeyData = favoLogCnt.optString("favoKeyData").trim();
                            if(itemCode.equals(favoKeyData)){
                                int likeCount = favoLogCnt.optInt("favoKeyDataCnt");
                                pData.get(i).setLikeCount(likeCount);
                                break;
                            }
                        }
                    }else{
                        pData.get(i).setLikeCount(0);
                    }
                }
                // Redraws all rows at once after both values are updated.
                pAdapter.notifyDataSetChanged();
                SystemUtil.setHandler(mHandler, 0);
            } else {

                SystemUtil.setHandler(mHandler, 11);

            }
        } catch (Exception e) {
            SystemUtil.setHandler(mHandler, 11);
        }
    }



    @Override
    public void moveToBack() {
        // Closes with the same slide-out animation as the back key.
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    private void errorNetworkDialog() {
        // Retry goes back to stage 2, so the connection is checked again before loading. The other
        // button closes this screen.
        dialog = new CustomTwoButtonDialog(this)
                .titleVisibility(false)
                .message(R.string.error_network)
                .positiveButtonLabel(R.string.reflash)
                .negativeButtonLabel(R.string.end_main)
                .positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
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

    private View.OnClickListener errorHomeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                //네트워크 에러시 화면 하단에 메인화면으로 이동
                case R.id.layout_error_home:
                    Intent intent = new Intent(LookBookActivity.this, MainActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP brings an existing main screen to the
                    // front and drops the screens above it, instead of stacking a new copy. This
                    // screen then finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void moveToWebview(String url) {
        // Opens the given address in WebViewActivity under the web_url extra. The like callback
        // sends the login page through here.
        Intent intent = new Intent(LookBookActivity.this, WebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
    }


    private View.OnClickListener lookBookSortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OShoppingLog.d(TAG, "lookBookSortClickListener 룩북 정렬");
            int id = v.getId();
            switch (id) {
                //인기순 || 최신순

                case R.id.sort_population:
                    // Ignored while a load is running. sortKind is set before the comparison, so a
                    // click on the tab already applied changes nothing and loads nothing.
                    if (!nowRefresh) {
                        sortKind = 1;//인기순 정렬
                        if (previousSortKind != sortKind) {//정렬버튼 변화시 적용
                            previousSortKind = sortKind;

                            //ui
                            sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
                            sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                            sortPopulation.setSelected(true);
                            sortPopulationUnderLine.setVisibility(View.VISIBLE);
                            sortNewUnderLine.setVisibility(View.INVISIBLE);

                            // Stage 4 reloads from page 1 in the new sort.
                            SystemUtil.setHandler(mHandler, 4);
                        }
                    }
                    break;
                case R.id.sort_new:
                    if (!nowRefresh) {
                        sortKind = 2;//최신순 정렬
                        if (previousSortKind != sortKind) {//정렬버튼 변화시 적용
                            previousSortKind = sortKind;

                            //ui
                            sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
                            sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
                            sortNew.setSelected(true);
                            sortPopulationUnderLine.setVisibility(View.INVISIBLE);
                            sortNewUnderLine.setVisibility(View.VISIBLE);

                            // Same reload as for popularity, now with sortKind 2 feeding
                            // SORT_TYPE.
                            SystemUtil.setHandler(mHandler, 4);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        quickMenuClose();

        UmengDefine pageName = new UmengDefine(LookBookActivity.this);
        OShoppingLog.d(TAG, "Umeng -> lookbook onPause => " + pageName.LOOKBOOK);
        // The analytics page end and pause calls pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd(pageName.LOOKBOOK);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the first load and with rows present. Returning from the detail or login
        // screen therefore refreshes like counts and states through stage 5.
        if ((!isFirst) && (pData.size() > 0)) {
            SystemUtil.setHandler(mHandler, 5);
        }


        UmengDefine pageName = new UmengDefine(LookBookActivity.this);
        OShoppingLog.d(TAG, "Umeng -> lookbook onResume => " + pageName.LOOKBOOK);
        MobclickAgent.onPageStart(pageName.LOOKBOOK);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown, so no callback reaches a destroyed
        // screen. An open network dialog is dismissed below.
        aq.ajaxCancel();
        aq.dismiss();
        super.onDestroy();
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

}

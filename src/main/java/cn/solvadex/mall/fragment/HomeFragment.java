/*
 * Drives the home screen: a swipe-to-refresh staggered grid of mixed shop entries sits under a
 * header that holds a hot-deal pager and a promotion banner. Work runs as numbered stages on one
 * Handler, and each network callback requests the next stage. A pull-to-refresh therefore walks
 * through hot deals, then promotion, then a full product reload, and ends at stage 0. Listeners
 * start refreshes, paging and like toggles only while the stage is 0. Lists parsed from JSON are
 * cached in PrefManager as Gson strings and read back on create, and navigation goes through the
 * host activity's OnHomeSelect callbacks.
 */
package cn.solvadex.mall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.LookBookDetailActivity;
import cn.solvadex.mall.activity.ProductDetailActivity;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.common.URLGroup;
import cn.solvadex.mall.main.CirclePageIndicator;
import cn.solvadex.mall.main.MainHotDealAdapter;
import cn.solvadex.mall.main.MainHotDealData;
import cn.solvadex.mall.main.MainHotDealDataSub;
import cn.solvadex.mall.main.MainProductAdapter;
import cn.solvadex.mall.main.MainProductData;
import cn.solvadex.mall.main.MainProductDataSub;
import cn.solvadex.mall.main.PageIndicator;
import cn.solvadex.mall.main.PromotionData;
import cn.solvadex.mall.main.PromotionDataSub;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the grid's item-click listener. Its public result* methods are the
 * callbacks AQuery's weakHandler finds by name, so they must stay public with the (String,
 * JSONObject, AjaxStatus) signature.
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Callbacks the host activity is expected to implement. Every call below casts the activity
     * and silently skips the call when the cast fails, so a host without this interface gets no
     * navigation, header or badge updates.
     */
    public interface OnHomeSelect {
        /**
         * Every call in this fragment passes type 1, with a web address built here or read from
         * server data.
         */
        public void onHomeMove(int type, String url);

        /**
         * Receives the estimated vertical scroll offset of the grid in pixels, which is never
         * negative.
         */
        public void onHomeHeaderBar(int position);

        public void onHomeLoginReflash();

        public void onHomeCartReflash();
    }

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Host captured in onAttach. It is the Context for AQuery, PrefManager and intents, and the
     * object cast to OnHomeSelect.
     */
    private Activity activity;
    /**
     * Bound to the inflated root view in onCreateView, so progress(R.id.progress_main) and image
     * loading resolve views inside this layout.
     */
    private AQuery aq;
    StaggeredGridView mGridListView;
    // GridView Header
    private ViewPager mViewPager;

    private FrameLayout layoutPromotion;
    private ImageView imgPromotion, imgNoPromotion;
    private ImageButton btnListTop;
    /**
     * Static, so it is shared by every instance. mainProcess replaces it, and all stage requests
     * go to whichever handler was created last.
     */
    private static Handler mHandler = null;
    /**
     * Hot-deal entries shown by the header pager. It is filled from the cached JSON in onCreate
     * and refilled in place by netHotDeal or setPrefHotDeal.
     */
    private ArrayList<MainHotDealDataSub> hData = new ArrayList<MainHotDealDataSub>();
    /**
     * Grid entries in display order; grid position p maps to index p - 1 because of the header
     * view. Paging appends to it, a reload replaces it, and it is saved back to PrefManager after
     * each change.
     */
    private ArrayList<MainProductDataSub> pData = new ArrayList<MainProductDataSub>();
    private MainHotDealAdapter mHotDealAdapter;
    private MainProductAdapter mProductAdapter;
    private static final String SAVED_LIST_PAGE = "save_list_len";
    /**
     * Gate for infinite scroll. It is cleared as soon as a page is requested, so repeated scroll
     * events at the bottom do not queue more pages, and set again when a page arrives with
     * entries. An empty page leaves it false, so paging stops until the next successful full
     * reload.
     */
    private boolean moreDataFlag = true;
    /**
     * Number of the last product page requested. It starts at 1 because the full reload brings
     * page 1, is incremented before each stage-2 request, is reset to 1 by stage 3, and survives
     * recreation through the saved-state bundle.
     */
    private int listPageCnt = 1;

    /**
     * Banner chosen by randPromotion; setPromotion shows its image and a tap on the banner opens
     * its target.
     */
    private String promotionImgUrl;
    private String promotionTargetUrl;
    /**
     * Index into pData of the entry whose like button was tapped. It is set before stage 8 and
     * read again in resultLike to update that same entry.
     */
    private int choiceLikePosition = 0;

    /**
     * State from the previous onScroll call: the first visible child's adapter position, top edge
     * and height. It is used to turn that child's movement into a pixel delta.
     */
    private int lastFirstVisibleItem;
    private int lastTop;
    private int lastHeight;
    /**
     * Running scroll offset in pixels, clamped at zero and reset to zero by the back-to-top
     * button.
     */
    private int scrollPosition;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Dialog dialog;

    /**
     * Filled once in onResume and appended by the request builders that add udid and version.
     */
    private String udid = null;
    private String version = null;

    /**
     * Current stage. It starts at 1, so the refresh and paging listeners, which act only at stage
     * 0, ignore input until initView finishes and the first idle message arrives.
     */
    private int mStage = 1;
    /**
     * Stays true until the handler first handles stage 0, so a resume before that skips the cart
     * and like refresh that later resumes perform.
     */
    private boolean isFirst = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. The adapters and lists survive, so
        // initView reuses the existing adapters instead of creating new ones.
        setRetainInstance(true);

        // Restores the page counter saved in onSaveInstanceState, falling back to 1 when the key
        // is missing.
        if (savedInstanceState != null) {
            listPageCnt = savedInstanceState.getInt(SAVED_LIST_PAGE, 1);
        }

        // Rebuilds both lists from the Gson JSON strings last stored by the network callbacks, so
        // cached content is ready before any request is made.
        Gson gson = new Gson();
        String data = PrefManager.getInstance(activity).getHotDeal();
        MainHotDealData hotDealData = gson.fromJson(data, MainHotDealData.class);
        hData = hotDealData.getHotDealData();

        data = PrefManager.getInstance(activity).getMainProducts();
        MainProductData mainProductData = gson.fromJson(data, MainProductData.class);
        pData = mainProductData.getProductData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_main, container, false);
        // Binds AQuery to this view, so later id lookups find the progress bar and banner inside
        // this layout.
        aq = new AQuery(activity, view);
        // CookieSyncManager must be created before CookieManager is used on older Android
        // versions, and the request builders read the session cookie through CookieManager.
        CookieSyncManager.createInstance(activity);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler has to exist before the first stage is requested, so mainProcess runs first;
        // stage 1 then builds the views through initView.
        mainProcess();
        SystemUtil.setHandler(mHandler, 1);
    }

    // stages: 0 idle, 1 init view, 2 next product page, 3 reload products, 4 refresh likes,
    // 6 hot deals, 7 promotion, 8 toggle like, 9 login check, 10 cart count, 100 error
    private void mainProcess() {
        // Each message carries the next stage under the key STAGE. The stage is stored in mStage
        // before dispatch, so the scroll and refresh listeners can tell whether work is in
        // progress. A stage with no case, such as 5, is only recorded.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Logs the previous stage, since mStage is updated on the next line.
                OShoppingLog.d(TAG, "mStage=" + mStage);
                mStage = msg.getData().getInt("STAGE");
                switch (mStage) {
                // Idle: stops the refresh spinner and marks the first load as done, which lets
                // later resumes start their refresh.
                case 0:
                    mSwipeRefreshLayout.setRefreshing(false);
                    isFirst = false;
                    break;
                case 1:
                    initView();
                    break;
                case 2:
                    // listPageCnt was already advanced by the scroll listener, so this fetches the
                    // next page.
                    netProducts(listPageCnt, URLGroup.NET_PARAMS.DEFAULT_LIST_NUM);
                    break;
                case 3:
                    // A full reload starts paging over from the first page.
                    listPageCnt = 1;
                    netAllProducts();
                    break;
                case 4:
                    netProductsLike();
                    break;
                case 6:
                    netHotDeal();
                    break;
                case 7:
                    netPromotion();
                    break;
                case 8:
                    netLike(choiceLikePosition);
                    break;
                case 9:
                    netLogin();
                    break;
                case 10:
                    netCartCount();
                    break;
                // Error: mStage stays 100 while the dialog is up. Pull-to-refresh and paging stay
                // blocked until the dialog's button requests stage 0.
                case 100:
                    mSwipeRefreshLayout.setRefreshing(false);
                    errorNetworkSeverDialog();
                    break;
                }
                OShoppingLog.d(TAG, "mStage11=" + mStage);
            }
        };
    }

    private void initView() {
        // Views are looked up through getView(), so this must run after onCreateView. It is
        // reached through stage 1, requested from onActivityCreated.
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2, R.color.color3,
                R.color.color4);

        mGridListView = (StaggeredGridView) getView().findViewById(R.id.list_view);
        btnListTop = (ImageButton) getView().findViewById(R.id.btn_list_top);

        // A pull starts the hot deals, promotion, product reload chain only when the stage is
        // idle. A pull during other work starts nothing, and its spinner is stopped by the next
        // stage 0 or 100.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mStage == 0) {
                    SystemUtil.setHandler(mHandler, 6);
                }
            }
        });

        mGridListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll distance is tracked from the first visible child; with no child, nothing
                // is updated.
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    int top = firstChild.getTop();
                    int itemHeight = firstChild.getHeight();
                    int scrollDelta;

                    // Same first item: the delta is how far its top moved. For example, lastTop
                    // -50 and top -80 give 30 pixels down.
                    if (lastFirstVisibleItem == firstVisibleItem) {
                        scrollDelta = lastTop - top;
                    } else if (firstVisibleItem > lastFirstVisibleItem) {
                        scrollDelta = itemHeight * (firstVisibleItem - lastFirstVisibleItem - 1) + lastHeight + lastTop - top;
                    } else {
                        scrollDelta = -1 * itemHeight * (lastFirstVisibleItem - firstVisibleItem - 1) + lastTop - (top + itemHeight);
                    }

                    scrollPosition += scrollDelta;

                    // Clamping keeps the value passed to the header bar from going negative when
                    // backward deltas overshoot.
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                    lastTop = top;
                    lastHeight = firstChild.getHeight();

                    // The host uses the offset to update its header bar.
                    setHeaderBar(scrollPosition);

                    // show the back-to-top button once the list has scrolled past the first items
                    if (firstVisibleItem > 2) {
                        btnListTop.setVisibility(View.VISIBLE);
                    } else {
                        btnListTop.setVisibility(View.GONE);
                    }

                    // Load-more trigger: it fires only when the last row is visible, the stage is
                    // idle and the flag allows it. The flag is cleared first, so the following
                    // onScroll calls do not request the same page again.
                    if (mGridListView.getLastVisiblePosition() == totalItemCount - 1) {
                        if (mStage == 0) {
                            if(moreDataFlag){
                                moreDataFlag = false;
                                int currentLastItem = firstVisibleItem + visibleItemCount;
                                if (currentLastItem >= totalItemCount) {
                                    OShoppingLog.d(TAG, "request=NET_PRODUCTS");
                                    // The counter is advanced before the request, so stage 2 reads
                                    // the new page number.
                                    listPageCnt++;
                                    SystemUtil.setHandler(mHandler, 2);
                                }
                            }
                        }
                    }
                }
            }
        });

        // The header is inflated with no parent, which the InflateParams suppression covers, and
        // is attached to the grid with addHeaderView below.
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View mHeaderView = mInflater.inflate(R.layout.layout_staggered_header, null);

        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.viewPager);
        PageIndicator mIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.circleIndicator);

        // The adapter is created only once because the instance is retained; a recreated view gets
        // the existing one.
        if (mHotDealAdapter == null) {
            mHotDealAdapter = new MainHotDealAdapter(activity, hData, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any pager page opens product detail in mode 1 with the page index
                    // and a list of hot-deal codes from getHotDealItemCodeList.
                    int position = mViewPager.getCurrentItem();
                    moveToProductDetail(position, 1, getHotDealItemCodeList(position + 1), null);
                }
            });
        }

        // A new pager is inflated on each initView but gets the existing adapter, and the
        // indicator follows this pager.
        mViewPager.setAdapter(mHotDealAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Disables pull-to-refresh while the pager is dragged, so a sideways swipe is not
                // taken as a refresh, and re-enables it when the pager settles.
                if (state == 0) {
                    // idle
                    mSwipeRefreshLayout.setEnabled(true);
                } else if (state == 1) {
                    // dragging
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        layoutPromotion = (FrameLayout) mHeaderView.findViewById(R.id.layout_main_promotion);
        // Opens whatever target randPromotion last chose; it is null until a promotion has been
        // picked.
        layoutPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMoveToActivity(1, promotionTargetUrl);
            }
        });

        imgNoPromotion = (ImageView) mHeaderView.findViewById(R.id.img_no_main_promotion);
        imgPromotion = (ImageView) mHeaderView.findViewById(R.id.img_main_promotion);

        // Shows a banner already chosen in onResume, which may run before this image view existed.
        setPromotion();

        mGridListView.addHeaderView(mHeaderView);

        if (mProductAdapter == null) {
            // The like button's tag holds the entry's index as a String. The index is remembered,
            // and stage 8 sends the toggle.
            mProductAdapter = new MainProductAdapter(activity, pData, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt((String) v.getTag());
                    choiceLikePosition = position;

                    SystemUtil.setHandler(mHandler, 8);

                }
            });

        }
        mGridListView.setAdapter(mProductAdapter);
        mProductAdapter.notifyDataSetChanged();
        mGridListView.setOnItemClickListener(this);

        btnListTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so the jump runs after the data change is applied. It also resets the
                // tracked offset directly instead of leaving a long jump to the estimated deltas.
                mGridListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mProductAdapter.notifyDataSetChanged();
                        scrollPosition = 0;
                        mGridListView.setSelection(0);
                        setHeaderBar(scrollPosition);

                        btnListTop.setVisibility(View.GONE);
                    }
                });

            }
        });

        // View setup is done, so the handler goes idle; this first stage 0 also clears isFirst.
        SystemUtil.setHandler(mHandler, 0);

    }

    /**
     * Collects hot-deal item codes starting at index 0 for product detail; callers pass the
     * current page plus one. While position is below the list size, the codes run from 0 to
     * position inclusive, otherwise from 0 to position - 1. With five deals, page 1 gives position
     * 2 and codes 0 to 2, and page 4 gives position 5 and all five codes.
     */
    private ArrayList<String> getHotDealItemCodeList(int position) {
        int size = hData.size();
        ArrayList<String> itemCode = new ArrayList<String>();
        String code;
        if (position < size) {
            for (int i = 0; i < position + 1; i++) {
                code = hData.get(i).getItemCode();
                itemCode.add(code);
            }
            return itemCode;

        } else {
            for (int i = 0; i < position; i++) {
                code = hData.get(i).getItemCode();
                itemCode.add(code);
            }
            return itemCode;
        }

    }

    /**
     * A grid product opens detail with a one-element list holding only its own code.
     */
    private ArrayList<String> getMainProductItemCodeList(int position) {
        ArrayList<String> itemCode = new ArrayList<String>();
        String code = pData.get(position).getItemCode();
        itemCode.add(code);
        return itemCode;
    }

    /**
     * Starts product detail with the position, a mode number (1 from the hot-deal pager, 0 from
     * the grid), the code list and params, which is null at every call here. It then applies the
     * slide animation.
     */
    private void moveToProductDetail(int position, int type, ArrayList<String> code, String params) {
        Intent i = new Intent(activity, ProductDetailActivity.class);
        i.putExtra("product_position", position);
        i.putExtra("product_type", type);
        i.putExtra("product_itemcode_list", code);
        i.putExtra("product_params", params);

        startActivity(i);
        activity.overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);

    }

    /**
     * Sends a like toggle for pData[position]. The session cookie from CookieManager goes as a
     * header, and useYn asks for the opposite of the current like state.
     */
    private void netLike(int position) {
        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        int type = pData.get(position).getType();

        String listType = null;
        String code = pData.get(position).getItemCode();
        // A like state of 0 becomes 1, and any other value becomes 0.
        int ynKind = pData.get(position).getLikeKind() == 0 ? 1 : 0;
        // Entry type picks the list code: 4 and 46 give 01, 5 gives 02, 52 gives 03 and 6 gives
        // 04.
        if (type == 4 || type == 46) {
            listType = "01";
        } else if (type == 5) {
            listType = "02";
        } else if (type == 52) {
            listType = "03";
        } else if (type == 6) {
            listType = "04";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("http://m.shop.example/mall/svc/common/favority");
        sb.append("?wt=json");
        sb.append("&favoTp=" + listType);
        sb.append("&favoKeyData=" + code);
        sb.append("&useYn=" + ynKind); // new like state
        sb.append("&isApp=a");
        sb.append("&udid=" + PrefManager.getInstance(activity).getUDID());
        sb.append("&version=" + SystemUtil.getAppVersion(activity));
        // weakHandler calls resultLike by name on this fragment through a weak reference.
        cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultLike");
        cb.header("Cookie", cookies);

        OShoppingLog.d(TAG, "request netLike => " + sb.toString());
        // progress shows the progress_main view while the request runs.
        aq.progress(R.id.progress_main).ajax(cb);

    }

    /**
     * On success, stores the server's count and flips the stored like state the same way netLike
     * chose useYn, so the button matches what was sent. A login failure sends the host to the
     * login page and goes idle, while other failures and a null result go to the error stage.
     */
    public void resultLike(String url, JSONObject result, AjaxStatus status) {
        if (result != null) {
            OShoppingLog.d(TAG, " LIKE result=" + result.toString());
            if (result.optBoolean("success")) {
                int cnt = result.optInt("favoCnt");
                int newLikeKind = pData.get(choiceLikePosition).getLikeKind() == 0 ? 1 : 0;
                pData.get(choiceLikePosition).setLikeNum(cnt);
                pData.get(choiceLikePosition).setLikeKind(newLikeKind);
                mProductAdapter.notifyDataSetChanged();
                SystemUtil.setHandler(mHandler, 0);

            } else {
                String errCode = result.optString("errCode");
                if (errCode.equals("MSG_LOGIN_FAIL")) {
                    homeMoveToActivity(1, "http://m.shop.example/mall/customer/login.htm");
                    SystemUtil.setHandler(mHandler, 0);

                } else {
                    SystemUtil.setHandler(mHandler, 100);
                }
            }
        } else {
            SystemUtil.setHandler(mHandler, 100);
        }
    }

    /**
     * Loads hot deals. The success path continues to stage 7, so one pull-to-refresh chains into
     * promotion and products.
     */
    private void netHotDeal() {
        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/index/section/hotDeal?wt=json&isApp=a" + parms + parmv;

        // A null result throws on result.toString(), and a missing list or a short sitemCode also
        // throws. Any throw lands in the catch, which restores the cached deals and shows the
        // error.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                try {
                    OShoppingLog.d(TAG, "HOT_DEAL result=" + result.toString());
                    if (result.optBoolean("success")) {
                        // Cleared before parsing, so a failure partway leaves a partial list that
                        // setPrefHotDeal then replaces.
                        hData.clear();
                        JSONArray list = result.optJSONArray("dispOmsList");
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                String sItemCode = item.optString("sitemCode");
                                String itemCode = item.optString("itemCode");
                                String itemName = item.optString("itemName");
                                String itemDescription = item.optString("contsTitleNm");
                                String itemPrice = item.optString("salePrice");
                                String itemsalePrice = item.optString("custPrice");
                                // The image path nests the first three two-character groups of
                                // sitemCode, so AB12CD34 gives AB/12/CD/AB12CD34L.jpg. A code
                                // shorter than six characters throws.
                                String itemImgUrl = "http://m.shop.example/item_images/item/" + sItemCode.substring(0, 2) + "/"
                                        + sItemCode.substring(2, 4) + "/" + sItemCode.substring(4, 6) + "/" + sItemCode + "L.jpg";
                                MainHotDealDataSub hdata = new MainHotDealDataSub(itemCode, itemName, itemDescription, itemPrice, itemsalePrice, itemImgUrl);
                                hData.add(hdata);
                            }
                            // Only a non-empty list reaches the cache, so the stored copy is not
                            // replaced by an empty one.
                            Gson gson = new Gson();

                            MainHotDealData hotdata = new MainHotDealData(0, hData);
                            String hResult = gson.toJson(hotdata);
                            OShoppingLog.d(TAG, "HOT_DEAL result=" + hResult);
                            PrefManager.getInstance(activity).setHotDeal(hResult);

                            // Both notifies reach the adapter initView gave the pager, and the
                            // pager goes back to its first page.
                            mViewPager.getAdapter().notifyDataSetChanged();
                            mViewPager.setCurrentItem(0);
                            mHotDealAdapter.notifyDataSetChanged();
                            SystemUtil.setHandler(mHandler, 7);

                        } else {
                            // An empty list also counts as failure: the cached deals are restored
                            // and the error stage is shown.
                            setPrefHotDeal();
                            SystemUtil.setHandler(mHandler, 100);
                        }
                    } else {
                        setPrefHotDeal();
                        SystemUtil.setHandler(mHandler, 100);
                    }

                } catch (Exception e) {
                    setPrefHotDeal();
                    e.printStackTrace();
                    SystemUtil.setHandler(mHandler, 100);
                }
            }
        });

    }

    /**
     * Reloads hot deals from the last cached JSON into the same list and moves the pager back to
     * page 0. It runs whenever the network result cannot be used.
     */
    private void setPrefHotDeal() {
        hData.clear();
        Gson gson = new Gson();
        String data = PrefManager.getInstance(activity).getHotDeal();
        MainHotDealData hotDealData = gson.fromJson(data, MainHotDealData.class);
        hData.addAll(hotDealData.getHotDealData());

        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
        mHotDealAdapter.notifyDataSetChanged();
    }

    /**
     * Loads banners, caches them, picks one at random and continues to stage 3, the full product
     * reload. Any failure stops the chain at the error stage, so the products are not reloaded.
     */
    private void netPromotion() {
        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/index/section/promotion?wt=json&isApp=a" + parms + parmv;

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                try {
                    OShoppingLog.d(TAG, "PROMOTION result=" + result.toString());
                    if (result.optBoolean("success")) {
                        JSONArray list = result.optJSONArray("dispOmsList");

                        ArrayList<PromotionDataSub> promotionData = new ArrayList<PromotionDataSub>();
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                // The image address is the site domain plus the path and file name
                                // from the server.
                                String promotionImgUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                                String promotionTargetUrl = item.optString("connectTgtAddr");

                                PromotionDataSub pdata = new PromotionDataSub(promotionImgUrl, promotionTargetUrl);
                                promotionData.add(pdata);
                            }
                            Gson gson = new Gson();

                            PromotionData promotionBlock = new PromotionData(0, promotionData);
                            String pResult = gson.toJson(promotionBlock);
                            OShoppingLog.d(TAG, "PROMOTIONL result=" + pResult);
                            PrefManager.getInstance(activity).setPromotionData(pResult);
                            // The list is non-empty at this point, so randPromotion's modulo does
                            // not divide by zero.
                            randPromotion(promotionData);
                            SystemUtil.setHandler(mHandler, 3);

                        } else {
                            SystemUtil.setHandler(mHandler, 100);
                        }
                    } else {
                        SystemUtil.setHandler(mHandler, 100);
                    }

                } catch (Exception e) {
                    SystemUtil.setHandler(mHandler, 100);
                }
            }
        });

    }

    /**
     * Picks one banner by reducing a number from 0 to 99 modulo the list size; for example, 47
     * with three banners picks index 2. An empty list would make the modulo throw
     * ArithmeticException.
     */
    private void randPromotion(ArrayList<PromotionDataSub> promotionList) {
        Random random = new Random();
        int rand = random.nextInt(100);
        int promotionChoiceNum = rand % promotionList.size();

        promotionImgUrl = promotionList.get(promotionChoiceNum).getImgUrl();
        promotionTargetUrl = promotionList.get(promotionChoiceNum).getTargetUrl();
        setPromotion();
    }

    /**
     * Before initView the image view is null, so this does nothing, and initView calls it again
     * once the view exists. The image loads with AQuery's memory and file caches off, scaled to a
     * 400-pixel target width.
     */
    private void setPromotion() {
        if (imgPromotion != null) {
            aq.id(imgPromotion).image(promotionImgUrl, false, false, 400, 0);
        }

    }

    /**
     * Requests one page of listNum entries with the session cookie; the answer goes to
     * resultMainProduct by name.
     */
    private void netProducts(int page, int listNum) {
        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        String parmp = "&page=" + page;
        String parmr = "&rowPerPage=" + listNum;
        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/index/section/mainProduct?wt=json" + parmp + parmr + "&isApp=a" + parms + parmv;

        cb.url(url).type(JSONObject.class).weakHandler(this, "resultMainProduct");

        cb.header("Cookie", cookies);
        aq.progress(R.id.progress_main).ajax(cb);
    }

    /**
     * Appends one page to pData. Each raw entry's seqTempCornerTgtNum selects how its name, image
     * and code are read. Like state and count come from the two side lists by matching favoKeyData
     * against the code; the first match wins, and 0 stands when nothing matches.
     */
    public void resultMainProduct(String url, JSONObject result, AjaxStatus status) {
        try {
            OShoppingLog.d(TAG, "MAIN_PRODUCT result=" + result.toString());
            if (result.optBoolean("success")) {
                JSONArray list = result.optJSONArray("dispOmsList");
                // optJSONArray gives null when a key is missing; the length calls below then throw
                // into the catch, which shows the error.
                JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
                JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");

                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        int type = item.optInt("seqTempCornerTgtNum");
                        String sItemCode = item.optString("sitemCode").trim();
                        String itemName = null;
                        String itemUrl = null;
                        String itemCode = null;
                        String itemPrice = item.optString("salePrice").trim();
                        String itemsalePrice = item.optString("custPrice").trim();

                        String seqShopNum = item.optString("seqShopNum").trim();
                        String seqTempNum = item.optString("seqTempNum").trim();
                        String seqTempCornerNum = item.optString("seqTempCornerNum").trim();
                        int directBuyKind = 0;

                        int likeKind = 0;
                        int likeCount = 0;

                        if (type == 4) { // product
                            itemCode = item.optString("itemCode").trim();
                            itemName = item.optString("itemName").trim();
                            itemUrl = "http://m.shop.example/item_images/item/" + sItemCode.substring(0, 2) + "/" + sItemCode.substring(2, 4) + "/"
                                    + sItemCode.substring(4, 6) + "/" + sItemCode + "L.jpg";

                        } else if (type == 52) { // brand
                            // Brand and TV entries use the three sequence numbers joined by |,
                            // such as 12|3|45, as their code. The like requests send this string,
                            // and the like lists are matched against it.
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;

                        } else if (type == 6) { // TV
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;

                        } else if (type == 5) { // look book
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            // Look-book entries use only the shop number as their code.
                            itemCode = seqShopNum;

                        } else if (type == 46) { // direct purchase
                            itemName = item.optString("itemName").trim();
                            // For direct purchase, the image address is taken whole from
                            // contsPathNm with no domain prefix.
                            itemUrl = item.optString("contsPathNm");
                            itemCode = item.optString("itemCode").trim();
                            directBuyKind = 1;

                        }

                        // SystemUtil.isNull decides here; an entry it rejects is dropped from this
                        // page and gets no like lookup.
                        if (SystemUtil.isNull(itemCode)) {
                            continue;
                        }

                        if (custLikeList.length() > 0) {
                            for (int j = 0; j < custLikeList.length(); j++) {
                                JSONObject custLike = custLikeList.optJSONObject(j);
                                String favoKeyData = custLike.optString("favoKeyData").trim();
                                if (itemCode.equals(favoKeyData)) {
                                    likeKind = custLike.optInt("useYn");
                                    break;
                                }
                            }
                        }

                        if (likeCountList.length() > 0) {
                            for (int k = 0; k < likeCountList.length(); k++) {
                                JSONObject likeCountItem = likeCountList.optJSONObject(k);
                                String favoKeyData = likeCountItem.optString("favoKeyData").trim();

                                if (itemCode.equals(favoKeyData)) {
                                    likeCount = likeCountItem.optInt("favoKeyDataCnt");
                                    break;
                                }
                            }
                        }

                        MainProductDataSub mdata = new MainProductDataSub(type, itemUrl, itemCode, itemName, itemPrice, itemsalePrice, directBuyKind, likeKind, likeCount,
                                seqShopNum, seqTempNum, seqTempCornerNum);
                        // Types outside the five handled above are parsed but not added.
                        if (type == 4 || type == 5 || type == 52 || type == 6
                                || type == 46) {
                            pData.add(mdata);

                        }
                    }

                    // The full list is stored after the append, not just the new page, so the
                    // cache grows with each page.
                    mProductAdapter.notifyDataSetChanged();

                    Gson gson = new Gson();

                    MainProductData mainProductData = new MainProductData(0, pData);
                    String pResult = gson.toJson(mainProductData);
                    PrefManager.getInstance(activity).setMainProducts(pResult);

                    SystemUtil.setHandler(mHandler, 0);
                    moreDataFlag = true;

                } else {
                    // An empty page ends paging. It counts as an error only when nothing has been
                    // loaded at all.
                    moreDataFlag = false;
                    if (pData == null || pData.size() == 0) {
                        SystemUtil.setHandler(mHandler, 100);

                    } else {
                        SystemUtil.setHandler(mHandler, 0);
                    }

                }
            } else {
                SystemUtil.setHandler(mHandler, 100);
            }

        } catch (Exception e) {
            SystemUtil.setHandler(mHandler, 100);
        }
    }

    /**
     * Requests page 1 with 20 rows for a full reload. No progress view is attached, unlike the
     * paging request.
     */
    private void netAllProducts() {

        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/index/section/mainProduct?wt=json&page=1&rowPerPage=20" + "&isApp=a" + parms + parmv;
        cb.url(url).type(JSONObject.class).weakHandler(this, "resultProductAll");
        cb.header("Cookie", cookies);

        aq.ajax(cb);
    }

    /**
     * Replaces pData with page 1; the list is cleared and the grid notified at once, before
     * parsing. Parsing matches resultMainProduct, except that an entry whose code
     * SystemUtil.isNull rejects is still added when its type is known, only without like data. An
     * empty list is an error here rather than the end of paging.
     */
    public void resultProductAll(String url, JSONObject result, AjaxStatus status) {
        try {
            OShoppingLog.d(TAG, "MAIN_PRODUCT result=" + result.toString());
            if (result.optBoolean("success")) {
                pData.clear();
                mProductAdapter.notifyDataSetChanged();
                JSONArray list = result.optJSONArray("dispOmsList");
                JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
                JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");

                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        int type = item.optInt("seqTempCornerTgtNum");
                        String sItemCode = item.optString("sitemCode").trim();
                        String itemName = null;
                        String itemUrl = null;
                        String itemCode = null;
                        String itemPrice = item.optString("salePrice").trim();
                        String itemsalePrice = item.optString("custPrice").trim();
                        String seqShopNum = item.optString("seqShopNum").trim();
                        String seqTempNum = item.optString("seqTempNum").trim();
                        String seqTempCornerNum = item.optString("seqTempCornerNum").trim();
                        int directBuyKind = 0;

                        int likeKind = 0;
                        int likeCount = 0;

                        if (type == 4) { // product
                            itemCode = item.optString("itemCode").trim();
                            itemName = item.optString("itemName").trim();
                            itemUrl = "http://m.shop.example/item_images/item/" + sItemCode.substring(0, 2) + "/" + sItemCode.substring(2, 4) + "/"
                                    + sItemCode.substring(4, 6) + "/" + sItemCode + "L.jpg";

                        } else if (type == 52) { // brand
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;

                        } else if (type == 6) { // TV
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            itemCode = seqShopNum + "|" + seqTempNum + "|" + seqTempCornerNum;

                        } else if (type == 5) { // look book
                            itemName = item.optString("altDesc").trim();
                            itemUrl = "http://m.shop.example" + item.optString("contsPathNm") + item.optString("contsFileNm");
                            itemCode = seqShopNum;

                        } else if (type == 46) { // direct purchase
                            itemName = item.optString("itemName").trim();
                            itemUrl = item.optString("contsPathNm");
                            itemCode = item.optString("itemCode").trim();
                            directBuyKind = 1;

                        }

                        if (!SystemUtil.isNull(itemCode)) {
                            if (custLikeList.length() > 0) {
                                for (int j = 0; j < custLikeList.length(); j++) {
                                    JSONObject custLike = custLikeList.optJSONObject(j);
                                    String favoKeyData = custLike.optString("favoKeyData").trim();
                                    if (itemCode.equals(favoKeyData)) {
                                        likeKind = custLike.optInt("useYn");
                                        break;
                                    }
                                }
                            }

                            if (likeCountList.length() > 0) {
                                for (int k = 0; k < likeCountList.length(); k++) {
                                    JSONObject likeCountItem = likeCountList.optJSONObject(k);
                                    String favoKeyData = likeCountItem.optString("favoKeyData").trim();

                                    if (itemCode.equals(favoKeyData)) {
                                        likeCount = likeCountItem.optInt("favoKeyDataCnt");
                                        break;
                                    }
                                }

                            }
                        }

                        MainProductDataSub mdata = new MainProductDataSub(type, itemUrl, itemCode, itemName, itemPrice, itemsalePrice, directBuyKind, likeKind, likeCount,
                                seqShopNum, seqTempNum, seqTempCornerNum);
                        if (type == 4 || type == 5 || type == 52
                                || type == 6 || type == 46) {
                            pData.add(mdata);

                        }
                    }
                    mProductAdapter.notifyDataSetChanged();

                    Gson gson = new Gson();
                    MainProductData mainProductData = new MainProductData(0, pData);
                    String pResult = gson.toJson(mainProductData);
                    OShoppingLog.d(TAG, "MAIN_PRODUCT result=" + pResult);
                    PrefManager.getInstance(activity).setMainProducts(pResult);
                    SystemUtil.setHandler(mHandler, 0);
                    // A successful reload re-enables paging even after an earlier empty page.
                    moreDataFlag = true;

                } else {
                    moreDataFlag = false;
                    SystemUtil.setHandler(mHandler, 100);
                }
            } else {
                moreDataFlag = false;
                SystemUtil.setHandler(mHandler, 100);
            }

        } catch (Exception e) {
            OShoppingLog.d(TAG, "e=" + e.toString());
            SystemUtil.setHandler(mHandler, 100);
        }
    }

    /**
     * Refreshes like state for everything loaded by asking for page 1 with rowPerPage equal to the
     * current entry count; for example, 60 loaded entries ask for 60 rows. Only the like lists
     * from the answer are used.
     */
    private void netProductsLike() {
        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        String parmr = "&rowPerPage=" + pData.size();
        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/index/section/mainProduct?wt=json&page=1" + parmr + "&isApp=a" + parms + parmv;
        cb.url(url).type(JSONObject.class).weakHandler(this, "resultProductLike");
        cb.header("Cookie", cookies);

        aq.progress(R.id.progress_main).ajax(cb);
    }

    /**
     * Updates entries in place without reparsing products. An empty side list resets that value to
     * 0 for every entry. With a non-empty list, an entry with no matching favoKeyData keeps its
     * previous value.
     */
    public void resultProductLike(String url, JSONObject result, AjaxStatus status) {
        try {
            OShoppingLog.d(TAG, "MAIN_PRODUCT result=" + result.toString());
            if (result.optBoolean("success")) {
                JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
                JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");

                int size = pData.size();
                for (int i = 0; i < size; i++) {
                    String pCode = pData.get(i).getItemCode();
                    if (custLikeList.length() > 0) {
                        for (int j = 0; j < custLikeList.length(); j++) {
                            JSONObject custLike = custLikeList.optJSONObject(j);
                            String favoKeyData = custLike.optString("favoKeyData").trim();
                            if (pCode.equals(favoKeyData)) {
                                int likeKind = custLike.optInt("useYn");
                                pData.get(i).setLikeKind(likeKind);
                                break;
                            }
                        }
                    } else {
                        pData.get(i).setLikeKind(0);
                    }

                    if (likeCountList.length() > 0) {
                        for (int k = 0; k < likeCountList.length(); k++) {
                            JSONObject likeCountItem = likeCountList.optJSONObject(k);
                            String favoKeyData = likeCountItem.optString("favoKeyData").trim();
                            if (pCode.equals(favoKeyData)) {
                                int likeCount = likeCountItem.optInt("favoKeyDataCnt");
                                pData.get(i).setLikeNum(likeCount);
                                break;
                            }
                        }
                    } else {
                        pData.get(i).setLikeNum(0);
                    }
                }
                mProductAdapter.notifyDataSetChanged();

                Gson gson = new Gson();
                MainProductData mainProductData = new MainProductData(0, pData);
                String pResult = gson.toJson(mainProductData);
                OShoppingLog.d(TAG, "MAIN_PRODUCT result=" + pResult);
                // Cached again, so the stored copy carries the new like values.
                PrefManager.getInstance(activity).setMainProducts(pResult);
                SystemUtil.setHandler(mHandler, 0);
            } else {
                SystemUtil.setHandler(mHandler, 100);
            }

        } catch (Exception e) {
            SystemUtil.setHandler(mHandler, 100);
        }
    }

    /**
     * Casts the host at each call, and a host without OnHomeSelect is skipped through the caught
     * ClassCastException. The three helpers below follow the same pattern.
     */
    private void homeMoveToActivity(int type, String path) {
        try {
            ((OnHomeSelect) activity).onHomeMove(type, path);

        } catch (ClassCastException e) {
        }
        return;
    }

    private void loginIdReflash() {
        try {
            ((OnHomeSelect) activity).onHomeLoginReflash();

        } catch (ClassCastException e) {
        }
    }

    private void cartReflash() {
        try {
            ((OnHomeSelect) activity).onHomeCartReflash();

        } catch (ClassCastException e) {
        }
    }

    private void setHeaderBar(int y) {
        try {
            ((OnHomeSelect) activity).onHomeHeaderBar(y);

        } catch (ClassCastException e) {
        }
    }

    /**
     * Grid positions count the header view, so the entry index is position - 1. Direct purchase
     * needs a stored login and customer number to use the partner flow; without them, the login
     * page opens with the item code. Products open native detail, look books open their own
     * activity, and brand and TV entries open web pages.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String uri = null;
        String moveUrl = null;
        // the grid has one header view ahead of the products
        int selectPosition = position - 1;
        int type = pData.get(selectPosition).getType();

        if (type == 46) { // direct purchase
            PrefManager pref = PrefManager.getInstance(activity);
            boolean isLogin = pref.getLoginCheck();
            String itemCode = pData.get(selectPosition).getItemCode();
            String ossCustId = PrefManager.getInstance(activity).getOssCustID();
            if (isLogin && !SystemUtil.isNull(ossCustId)) {
                netDirectPurchase(ossCustId, itemCode);

            } else {
                uri = "/mall/customer/loginDirectPurchase.htm?item_code=" + itemCode;
                moveUrl = "http://m.shop.example" + uri;

                homeMoveToActivity(1, moveUrl);
            }

        } else if (type == 4) { // product
            moveToProductDetail(0, 0, getMainProductItemCodeList(selectPosition), null);

        } else if (type == 5) { // look book
            // Look books open a native screen keyed by the entry's shop sequence number.
            Intent i = new Intent(activity, LookBookDetailActivity.class);
            i.putExtra("lookbook_detail_shopnum", pData.get(selectPosition).getSeqShopNum());
            startActivity(i);
            activity.overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);

        } else if (type == 52) { // brand
            // Brand and TV pages take the three sequence numbers as query parameters, the same
            // values joined into their item code.
            StringBuilder UrlSb = new StringBuilder();
            UrlSb.append("http://m.shop.example/mall/brand/brandDetail.htm");
            UrlSb.append("?seqShopNum=" + pData.get(selectPosition).getSeqShopNum());
            UrlSb.append("&seqTempNum=" + pData.get(selectPosition).getSeqTempNum());
            UrlSb.append("&seqTempCornerNum=" + pData.get(selectPosition).getSeqTempCornerNum());
            moveUrl = UrlSb.toString();
            OShoppingLog.d(TAG, "moveUrl => " + moveUrl);

            homeMoveToActivity(1, moveUrl);

        } else if (type == 6) { // TV
            StringBuilder UrlSb = new StringBuilder();
            UrlSb.append("http://m.shop.example/mall/tv/tvDetail.htm");
            UrlSb.append("?seqShopNum=" + pData.get(selectPosition).getSeqShopNum());
            UrlSb.append("&seqTempNum=" + pData.get(selectPosition).getSeqTempNum());
            UrlSb.append("&seqTempCornerNum=" + pData.get(selectPosition).getSeqTempCornerNum());

            moveUrl = UrlSb.toString();
            OShoppingLog.d(TAG, "moveUrl => " + moveUrl);

            homeMoveToActivity(1, moveUrl);
        }

    }

    /**
     * Posts a form with the customer number to get an auth code, then has the host open the
     * partner detail page. AQuery sends the %entity value in the params map as the raw request
     * body, so the three pairs go out as UTF-8 form data.
     */
    private void netDirectPurchase(final String ossCustId, final String itemCode) {
        // fetch an auth code, then open the partner's product detail page
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("partner_cust_id", ossCustId));
        postValues.add(new BasicNameValuePair("from_gb", "01"));
        postValues.add(new BasicNameValuePair("use_type", "00"));

        HttpEntity entity;
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            entity = new UrlEncodedFormEntity(postValues, "UTF-8");
            params.put("%entity", entity);

        } catch (Exception e) {
            e.printStackTrace();
            SystemUtil.setHandler(mHandler, 100);
        }

        // The answer is read as plain text and used as the auth code.
        aq.ajax("http://m.partner.example/kr/oss/getAuthCode", params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                OShoppingLog.d(TAG, "NET_AUTH_CODE result=" + result);
                if (result != null) {
                    StringBuilder ocjDetailUrlSb = new StringBuilder();
                    ocjDetailUrlSb.append("http://m.partner.example/oss/toPartnerDetail" + "?");

                    String param1 = "oss_cust_id=" + ossCustId;
                    // SystemUtil.getMD5Hash combines the customer number with the returned auth
                    // code for the code parameter, and return_url points the partner page at this
                    // item.
                    String param2 = "&code=" + SystemUtil.getMD5Hash(ossCustId, result);
                    String param3 = "&return_url=/detail/" + itemCode;
                    String detailUrl = ocjDetailUrlSb.toString() + param1 + param2 + "&appid=oss&from_gb=01&use_type=00" + param3;

                    homeMoveToActivity(1, detailUrl);

                } else {
                    SystemUtil.setHandler(mHandler, 100);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back; the adapters and lists survive through setRetainInstance
        // instead.
        outState.putInt(SAVED_LIST_PAGE, listPageCnt);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending AQuery requests, then closes the analytics page view that onResume
        // opened.
        aq.ajaxCancel();
        
        UmengDefine pageName = new UmengDefine(activity);
        OShoppingLog.d(TAG, "Umeng -> HomeFragment onPause => " + pageName.MAIN);
        MobclickAgent.onPageEnd(pageName.MAIN);
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefManager pref = PrefManager.getInstance(activity);
        // Device id and app version are read once and reused by the request builders.
        if (udid == null) {
            udid = pref.getUDID();
        }

        if (version == null) {
            version = SystemUtil.getAppVersion(activity);
        }

        // Each resume shows a fresh random pick from the cached banners; with nothing cached, the
        // previous banner stays.
        String data = pref.getPromotionData();
        Gson gson = new Gson();
        if (data != null) {
            PromotionData promotionData = gson.fromJson(data, PromotionData.class);
            ArrayList<PromotionDataSub> promotionList = promotionData.getPromotionData();
            randPromotion(promotionList);
        }

        // Later resumes refresh user data. Logged-in users go through stage 10, the cart count,
        // which continues to stage 4, the like refresh. Logged-out users get the host's cart badge
        // redrawn and go straight to stage 4.
        if (!isFirst) {
            if (pref.getLoginCheck()) {
                SystemUtil.setHandler(mHandler, 10);

            } else {
                cartReflash();
                SystemUtil.setHandler(mHandler, 4);
            }
        }

        UmengDefine pageName = new UmengDefine(activity);
        OShoppingLog.d(TAG, "Umeng -> HomeFragment onResume => " + pageName.MAIN);
        // Pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(pageName.MAIN);
        MobclickAgent.onResume(activity);

    }

    /**
     * Asks the server for the session's login state with the shop cookie; resultLogin then updates
     * PrefManager.
     */
    private void netLogin() {
        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/common/infoApp?wt=json&isApp=a" + parms + parmv;
        cb.url(url).type(JSONObject.class).weakHandler(this, "resultLogin");

        cb.header("Cookie", cookies);
        aq.progress(R.id.progress_main).ajax(cb);
    }

    public void resultLogin(String url, JSONObject result, AjaxStatus status) {
        OShoppingLog.d(TAG, "LoginCheck result=" + result);
        // A failed request (null result) keeps the stored login and shows the error.
        if (result == null) {
            SystemUtil.setHandler(mHandler, 100);
            return;
        }
        PrefManager pref = PrefManager.getInstance(activity);
        // appSuccess 1 means logged in; any other value, or a missing key read as 0, means logged
        // out.
        pref.setLoginCheck(result.optInt("appSuccess") == 1);
        if (pref.getLoginCheck()) {
            // Stores the user id and the customer number that direct purchase needs, tells the
            // host, and continues to the cart count.
            pref.setUSERID(result.optString("internetId"));
            pref.setOssCustID(result.optString("custNo"));
            loginIdReflash();
            SystemUtil.setHandler(mHandler, 10);

        } else {
            // Clears the badge and stored ids before telling the host, so the header and badge
            // redraw as logged out.
            pref.setCartBadgeCount(0);
            pref.setUSERID(null);
            pref.setOssCustID(null);
            loginIdReflash();
            cartReflash();
            SystemUtil.setHandler(mHandler, 0);
        }
    }

    /**
     * Gets the cart item count for the session; resultCartCount stores it as the badge count.
     */
    private void netCartCount() {
        String urlDomain = "http://m.shop.example";
        String cookies = CookieManager.getInstance().getCookie(urlDomain);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        String parms = "&udid=" + udid;
        String parmv = "&version=" + version;
        String url = "http://m.shop.example/mall/svc/cart/getCount?wt=json&isApp=a" + parms + parmv;
        cb.url(url).type(JSONObject.class).weakHandler(this, "resultCartCount");
        cb.header("Cookie", cookies);
        aq.progress(R.id.progress_main).ajax(cb);
    }

    public void resultCartCount(String url, JSONObject result, AjaxStatus status) {
        OShoppingLog.d(TAG, "CartCount result=" + result);
        // A null result, as on network failure, leaves the badge unchanged.
        if (result != null && result.optBoolean("success")) {
            int cartCount = result.optInt("cartCount");
            PrefManager pref = PrefManager.getInstance(activity);
            pref.setCartBadgeCount(cartCount);
            cartReflash();
        }
        // The like refresh follows whether or not the count succeeded.
        SystemUtil.setHandler(mHandler, 4);
    }

    /**
     * Shows a one-button error dialog kept in a field so onDestroy can close it. Pressing the
     * button returns to stage 0, which lets refresh and paging run again.
     */
    private void errorNetworkSeverDialog() {
        dialog = new CustomOneButtonDialog(activity).titleVisibility(false).message(R.string.error_network_sever)
                .buttonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        SystemUtil.setHandler(mHandler, 0);
                    }
                });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes an open error dialog so it is not left attached to a window that is being torn
        // down.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        aq.dismiss();
        super.onDestroy();
    }

}

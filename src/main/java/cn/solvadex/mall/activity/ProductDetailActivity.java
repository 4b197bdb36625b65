/*
 * Shows a swipeable pager of product detail fragments, one per item code received in the starting
 * intent, with a bottom bar for like, cart and buy. The fragments call back through
 * OnProductDetailData to add codes, hide or show the header, and report like counts.
 * productPosition tracks the visible page and indexes both productItemCodes and the adapter's
 * fragment list, which are kept in step. Cart and buy open the product's option page in a WebView
 * overlay inside layoutOption, and that page can close the overlay or update the cart badge
 * through a JavaScript bridge. All three buttons require a login and otherwise open the login
 * page.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.fragment.ProductDetailFragment;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseFragmentActivity
        implements ProductDetailFragment.OnProductDetailData{
    static public final String TAG = ProductDetailActivity.class.getSimpleName();

    /**
     * Replaced on each openOption call; it belongs to the overlay WebView most recently opened.
     */
    private WebviewBridge mWebViewBridge;


    /**
     * Index i here and index i of the adapter's fragment list describe the same product.
     */
    private ArrayList<String> productItemCodes = new ArrayList<String>();
    private ProductPagerAdapte pAdapter;

    private int productType;
    private int productPosition;
    private String productParams;
    /**
     * Holds the last alert or confirm dialog raised by the overlay page.
     */
    private Dialog dialog;                        //Popup Dialog

    public FrameLayout layoutOption; //상용상세정보
    private LinearLayout layoutCart;
    private LinearLayout layoutBuy;
    private LinearLayout layoutLike;
    private ImageView ivLike;
    private TextView tvLike;
    private View viewLike;

    /**
     * Created on the main thread together with the activity, so runnables the JavaScript bridge
     * posts here run on the UI thread.
     */
    private final Handler webviewHandler = new Handler();

    @Override
    protected void init(Bundle savedInstanceState) {
        // The intent list replaces the field's empty list, so the extra must be present, since
        // getFragments calls size() on it.
        productType = getIntent().getIntExtra("product_type", 0);
        productPosition  = getIntent().getIntExtra("product_position", 0);
        productItemCodes = getIntent().getStringArrayListExtra("product_itemcode_list");
        productParams = getIntent().getStringExtra("product_params");

        initView();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_product_detail;
    }

    private void initView() {
        setHeaderLayout(1);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        layoutOption = (FrameLayout)findViewById(R.id.layout_option);

        layoutCart = (LinearLayout)findViewById(R.id.layout_cart);
        layoutBuy = (LinearLayout)findViewById(R.id.layout_buy);
        layoutLike = (LinearLayout)findViewById(R.id.layout_like);
        ivLike = (ImageView)findViewById(R.id.iv_like);
        viewLike = findViewById(R.id.view_like);
        tvLike = (TextView)findViewById(R.id.tv_like);

        layoutCart.setOnClickListener(onProductDetailClickListener);
        layoutBuy.setOnClickListener(onProductDetailClickListener);
        layoutLike.setOnClickListener(onProductDetailClickListener);

        // [ pager adapte ]
        pAdapter = new ProductPagerAdapte(getSupportFragmentManager(),getFragments());
        pager.setAdapter(pAdapter);
        // The listener is attached after setCurrentItem, so the initial page does not pass through
        // onPageSelected; its like state only arrives through onProductLike.
        pager.setCurrentItem(productPosition);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                productPosition = position;
                // The cast relies on instantiateItem having put the attached fragment into this
                // list; the like bar is redrawn from that fragment's likeCount and likeKind
                // fields.
                ProductDetailFragment pf = (ProductDetailFragment)pAdapter.fragments.get(position);
                setLike(pf.likeCount, pf.likeKind);
            }
            @Override
            public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // [ Pager List ]
    private List<Fragment> getFragments(){
        List<Fragment> list = new ArrayList<Fragment>();
        int size = productItemCodes.size();

        for (int i =0; i<size; i++){
            // Pages are numbered from 1, so the fragment at index i gets i+1.
            list.add(ProductDetailFragment.newInstance(productType, productItemCodes.get(i), productParams, i+1));
        }
        return list;
    }

    /**### ProductDetail FragmentClass의 사용되는 메소드 시작 ###**********************************************************/
    @Override
    public void onProductData(String code) {
        // A code reported by a fragment becomes a new page at the end of the pager.
        addProduct(code);
    }
    @Override
    public void onProductTopBarVisibility(boolean kind) {
        if(!kind){
            layoutHeader.setVisibility(View.GONE);
        }else{
            layoutHeader.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onProductLike(String code, int likeCount, int likeKind) {
        // Only a report for the visible page's code updates the bar, so a fragment on another page
        // cannot overwrite it.
        String itemCode = productItemCodes.get(productPosition);
        if (itemCode.equals(code)) {
            setLike(likeCount, likeKind);
        }
    }

    /**
     * [선호 및 선호 카운트] 미선택 : product_detail_heart_ic_nor
     *                     선택 : product_detail_heart_ic_sel
     * @param likeCount
     * @param likeKind  0 : 미선택 1 : 선택
     */
    private void setLike(int likeCount, int likeKind){
        int likeRes;
        int likecolor;

        // Any likeKind other than 0 counts as selected. A count of 0 or less hides both tvLike and
        // viewLike; e.g. (5, 1) shows the selected heart and '5' in the highlight colour.
        if(likeKind ==0){
            likeRes = R.drawable.product_detail_heart_ic_nor;
            likecolor = getResources().getColor(R.color.black);
        }else{
            likeRes = R.drawable.product_detail_heart_ic_sel;
            likecolor = getResources().getColor(R.color.layout_product_txt_over);
        }

        ivLike.setBackgroundResource(likeRes);
        if (likeCount>0) {
            viewLike.setVisibility(View.VISIBLE);
            tvLike.setVisibility(View.VISIBLE);
            tvLike.setTextColor(likecolor);
            tvLike.setText("" + likeCount);
        }else{
            viewLike.setVisibility(View.GONE);
            tvLike.setVisibility(View.GONE);
        }

    }


    // [ 상품 추가 ]
    private void addProduct(String code) {
        int size = productItemCodes.size();
        String pCode;
        // Codes that SystemUtil.isNull rejects and codes already in the list are ignored, so each
        // code appears once. After the add, size() equals the new page's 1-based number, e.g. a
        // fourth code gets num 4, matching getFragments.
        if (!SystemUtil.isNull(code)) {
            for (int i = 0; i < size; i++) {
                pCode = productItemCodes.get(i);
                if (pCode.equals(code)) {
                    return;
                }
            }

            productItemCodes.add(code);
            pAdapter.addFragment(productType, code, productParams, productItemCodes.size());
            // The adapter's list now holds one more fragment; notifyDataSetChanged makes the pager
            // pick up the new count.
            pAdapter.notifyDataSetChanged();
        }
    }

    /**
     * setProductPagerAdapte
     */
    public class ProductPagerAdapte extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ProductPagerAdapte(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // after a restart the pager shows the fragments it restored, not those made for the list
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writing the instance back keeps fragments pointing at the fragment actually
            // attached, so code that casts from pAdapter.fragments reaches the page on screen.
            fragments.set(position, fragment);
            return fragment;
        }

        public void addFragment(int type, String code, String productParams,int num) {
            // Appends only, so callers must also add the code to productItemCodes and call
            // notifyDataSetChanged.
            fragments.add(ProductDetailFragment.newInstance(type, code,productParams, num));
        }

    }
    /** End [ pager adapte 상품상세페이지이동] *************************************************************************************/

    /**OnClick이벤트를 처리하는 리스너**********************************************************************************************/
    private View.OnClickListener onProductDetailClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.layout_like: //상품좋아요클릭 > like
                    if (PrefManager.getInstance(ProductDetailActivity.this).getLoginCheck()) {
                        // The like request goes to the fragment of the current page.
                        ProductDetailFragment pf = (ProductDetailFragment)pAdapter.fragments.get(productPosition);
                        pf.netLike();
                    }
                    else {
                        quickMenuClose();
                        moveToWebview("https://m.shop.example/mall/customer/login.htm");
                    }
                    break;
                case R.id.layout_cart: // 장바구니클릭 > bottomLeft
                    if(PrefManager.getInstance(ProductDetailActivity.this).getLoginCheck()){
                        // Cart and buy load the option page for the current page's code. The page
                        // gets the mode through addCartType (1 for cart, 0 for buy), and
                        // openOption gets the matching kind.
                        openOption(ProductDetailActivity.this,1,"https://m.shop.example/mall/svc/disp/itemOptionInfo/"+productItemCodes.get(productPosition)+"?addCartType=1");
                    }else{
                        quickMenuClose();
                        moveToWebview("https://m.shop.example/mall/customer/login.htm");
                    }
                    break;
                case R.id.layout_buy: //구매하기클릭 > bottomRight
                    if(PrefManager.getInstance(ProductDetailActivity.this).getLoginCheck()){
                        openOption(ProductDetailActivity.this,0,"https://m.shop.example/mall/svc/disp/itemOptionInfo/"+productItemCodes.get(productPosition)+"?addCartType=0");
                    }else{
                        quickMenuClose();
                        moveToWebview("https://m.shop.example/mall/customer/login.htm");
                    }
                    break;
            }
        }
    };

    /**
     * 0: 구매하기, 창닫기 , 1: 장바구니 , 창닫기 , 2: 네비바가림
     */
    private void openOption(Activity activity, int kind, final String mUrl) {
        // Kinds 0 and 1 keep layoutOption's existing layout params. Only kind 2 hides the header,
        // reserves 50dp at the bottom and adds a 26dp strip at the top that closes the overlay
        // when tapped.
        layoutOption.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (kind == 2) {
            layoutHeader.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, SystemUtil.getPxFromDp(activity, 50));
            layoutOption.setLayoutParams(params);
        }
        // The WebView is built on the application context and given a transparent background
        // (colour 0).
        final WebView itemOption = new WebView(activity.getApplicationContext());
        itemOption.setBackgroundColor(0);

        WebSettings webSettings = itemOption.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        itemOption.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        itemOption.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing the original option URL stays in the overlay; any other link
                // opens in WebViewActivity, and the overlay WebView is destroyed and removed.
                // Because mUrl includes its query, the same page with '&x=1' appended stays, while
                // the bare item path without the query leaves.
                if (!url.contains(mUrl)) {
                    moveToWebview(url);
                    itemOption.destroy();
                    layoutOption.setVisibility(View.GONE);
                    layoutOption.removeAllViews();
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        itemOption.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true suppresses the WebView's own alert. Pressing the custom dialog's
                // single button tears down the whole overlay before confirming the result.
                dialog = new CustomOneButtonDialog(activity).titleVisibility(false).message(message).buttonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        itemOption.destroy();
                        layoutOption.setVisibility(View.GONE);
                        layoutOption.removeAllViews();
                        dialog.dismiss();
                        result.confirm();
                    }
                });
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // A confirm keeps the overlay open and hands the user's choice back to the page:
                // the positive button confirms the JsResult and the negative one cancels it.
                dialog = new CustomTwoButtonDialog(activity).titleVisibility(false).message(message).positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });

        itemOption.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        itemOption.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_LOW);

        itemOption.setHorizontalScrollBarEnabled(false);
        itemOption.setVerticalScrollBarEnabled(false);


        // [ 브리지 생성 ]
        mWebViewBridge = new WebviewBridge(activity, itemOption);
        // The page reaches WebviewBridge's methods under the JavaScript name 'solvadex'.
        itemOption.addJavascriptInterface(mWebViewBridge, "solvadex");

        // The default agent string is kept, and an app flag, the device id from PrefManager and
        // the app version are appended, e.g. '<default>; isApp=a; udid=<id>; version=<v>'.
        StringBuffer userAgent = new StringBuffer(webSettings.getUserAgentString());
        userAgent.append("; isApp=a");
        userAgent.append("; udid=" + PrefManager.getInstance(activity).getUDID());
        userAgent.append("; version=" + SystemUtil.getAppVersion(activity));
        webSettings.setUserAgentString(userAgent.toString());
        OShoppingLog.d(TAG, "webSettings.getUserAgentString()=" + webSettings.getUserAgentString());

        itemOption.loadUrl(mUrl);
        layoutOption.addView(itemOption);

        // The close strip is added after the WebView, so it sits on top of the page's first 26dp.
        if (kind == 2) {
            FrameLayout fLayout = new FrameLayout(activity);
            FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SystemUtil.getPxFromDp(activity, 26), Gravity.TOP);
            fLayout.setLayoutParams(closeLp);
            fLayout.setClickable(true);

            fLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOption.destroy();
                    layoutOption.setVisibility(View.GONE);
                    layoutOption.removeAllViews();
                }
            }); // end setOnClickListener

            layoutOption.addView(fLayout);
        }
    }

    /**
     * addJavascriptInterface Inner Class
     */
    final class WebviewBridge{
        /**
         * mWebView is the overlay WebView this bridge was created with.
         */
        Context context;
        WebView mWebView;

        WebviewBridge(Context context, WebView mWebView) {
            this.context = context;
            this.mWebView = mWebView;
        }
        
        @JavascriptInterface
        public void openLayer(final int kind) {

            // Methods marked JavascriptInterface are called on a WebView thread rather than the UI
            // thread, so both post their work to webviewHandler. openLayer leaves the overlay open
            // for kind 0 and destroys and removes it for any other value.
            webviewHandler.post(new Runnable(){
                @Override
                public void run() {
                    OShoppingLog.d(TAG, "openLayer=" + kind);
                    if (kind != 0) {
                        mWebView.destroy();
                        mWebView = null;
                        layoutOption.setVisibility(View.GONE);
                        layoutOption.removeAllViews();
                    }
                }
            });
        }

        @JavascriptInterface
        public void cartUpdate(final String count) {
            // Update Cart Badge
            webviewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // count must be a decimal integer string or parseInt throws
                    // NumberFormatException; the value is saved in PrefManager before the badge is
                    // redrawn.
                    int cartCount = Integer.parseInt(count);
                    // set Pref Cart Count
                    PrefManager.getInstance(context).setCartBadgeCount(cartCount);
                    // set Cart badge
                    setCartBadge(cartCount);
                }
            });
        }

    }// end class WebviewBridge

    @Override
    protected void moveToWebview(String url) {
        // This does not finish, so the product page stays in the back stack under the web screen.
        Intent i = new Intent(ProductDetailActivity.this, WebViewActivity.class);
        OShoppingLog.d(TAG, "url => " + url);
        i.putExtra("web_url", url);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
    }

    @Override
    public void moveToBack() {
        // This is the same exit as onBackPressed: finish with the slide-out animation.
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking: onPause ends the product detail page and onResume starts it, each
        // paired with the session call.
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG,"Umeng -> ProductDetailActivity onResume => " + pageName.PRODUCT_DETAIL);
        MobclickAgent.onPageEnd(pageName.PRODUCT_DETAIL);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG,"Umeng -> ProductDetailActivity onResume => " + pageName.PRODUCT_DETAIL);
        MobclickAgent.onPageStart(pageName.PRODUCT_DETAIL);
        MobclickAgent.onResume(this);
    }


}// end class

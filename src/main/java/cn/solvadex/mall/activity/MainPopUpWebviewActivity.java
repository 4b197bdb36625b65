/*
 * Shows a notice popup made of a background image fetched from the URL in the starting intent, a
 * WebView sized by SystemUtil, and two buttons. Every link the page tries to open is intercepted
 * and turned into a launch of another screen: product detail, lookbook detail, category, a general
 * web screen, or an outside app for other hosts. All of these except the category launch also
 * finish the popup. The left button stores today's date through PrefManager before closing; the
 * right one only closes.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

public class MainPopUpWebviewActivity extends Activity {
    static public final String TAG = MainPopUpWebviewActivity.class.getSimpleName();

    private AQuery aq;
    private WebView mWebView;
    private LinearLayout layoutWebview;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;

    private ImageView backGroundImage;	//배경화면

    private String mUrl= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OApplication.addActivity(this);
        // Read before initLayout, which passes it straight to the background image request;
        // without the extra it stays null.
        mUrl = getIntent().getStringExtra("notice_btn_url");
        setContentView(R.layout.main_activity_popup_webview);
        initLayout();
        setWebView();
    }

    private void initLayout() {
        aq = new AQuery(this);
        layoutWebview = (LinearLayout) findViewById(R.id.layout_webview);
        mWebView = (WebView) findViewById(R.id.popup_webview);
        int layoutWidth = SystemUtil.getPopupWidth(this);
        int layoutHeight = SystemUtil.getPopupHeight(this);

        LinearLayout.LayoutParams layoutSize = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutWebview.setLayoutParams(layoutSize);

        // The image request below keeps memory and file caching on, asks for a target width of 300
        // and sets no fallback resource.
        backGroundImage = (ImageView) findViewById(R.id.background);
        
        // 배경 이미지 로드
        aq.id(backGroundImage).image(mUrl, true, true, 300, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // The custom callback replaces AQuery's default handling, so a failed load with a
                // null bitmap leaves the view unchanged and a loaded one is stretched to fill it.
                if (bm != null) {
                    iv.setImageBitmap(bm);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });

        btnLeft = (LinearLayout)findViewById(R.id.btn_popup_left);
        // Both buttons share one listener, which tells them apart by view id.
        btnLeft.setOnClickListener(clickListener);
        btnRight = (LinearLayout)findViewById(R.id.btn_popup_right);
        btnRight.setOnClickListener(clickListener);
    }

    /**
     * Caching is turned off, so each load goes to the network, and the view renders in software;
     * the page load is started before the intercepting client is set.
     */
    private void setWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // # Allow JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // # Allow JS Open URL
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);					//고정 넓이 사용
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	//캐시 사용불가
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 랜더링 최우선 순위
        // #Disable Scroll Bar
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // # Import Source
        mWebView.loadUrl("http://m.shop.example/mall/introA.htm");
        // # Move To WebView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true on every branch keeps this WebView from navigating itself.
                // Shop-host links are matched in the order product, lookbook, category, so a URL
                // that fits two patterns takes the first.
                if (url.startsWith("http://m.shop.example/") || url.equals("http://m.shop.example")) {
                    if (url.contains("/mall/svc/disp/itemInfo/")) {
                        moveToProductDetail(0, 0, getProductItemCodeList(url), null);
                    }else if (url.contains("/mall/lookbook/lookbookPage.htm") && url.contains("seqShopNum=")){
                        String moveUrl = url.trim();
                        // Everything after the first '=' following seqShopNum is kept, e.g.
                        // '...lookbookPage.htm?seqShopNum=27' gives '27'; any text after the value
                        // stays in the result too.
                        String subString = moveUrl.substring(moveUrl.indexOf("seqShopNum="));
                        int index = subString.indexOf("=");
                        String shopNum = subString.substring(index + 1);
                        moveToLookBookDetail(shopNum);
                    }else if (url.contains("/mall/svc/products/category/")) {
                        String[] segments = Uri.parse(url).getPath().split("/");
                        // The last path segment must be numeric, e.g.
                        // '/mall/svc/products/category/281' gives 281 and category_num 1. Codes
                        // 258, 281, 201 and 305 map to 0 to 3, and any other code keeps 0.
                        int categoryCode = Integer.parseInt(segments[segments.length - 1]);

                        int categoryNum = 0;
                        if (258 == categoryCode) {
                            categoryNum = 0;
                        }else if (281 == categoryCode) {
                            categoryNum = 1;
                        }else if (201 == categoryCode) {
                            categoryNum = 2;
                        }else if (305 == categoryCode) {
                            categoryNum = 3;
                        }
                        // There is no finish here, so the popup stays beneath the category screen.
                        Intent i = new Intent(MainPopUpWebviewActivity.this,CategoryActivity.class);
                        i.putExtra("category_num",categoryNum);
                        startActivity(i);

                    } else {
                        Intent i = new Intent(MainPopUpWebviewActivity.this,
                                WebViewActivity.class);
                        i.putExtra("web_url", url);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
                        finish();
                    }
                }else {
                    try {
                        // With no app for ACTION_VIEW the exception is swallowed; the popup closes
                        // either way.
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    finish();
                }
                return true;    //Disable Other WebView
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /*** methode : getProductItemCodeList
     * 상품 리스트
     * @param url
     * @return
     */
    private ArrayList<String> getProductItemCodeList(String url)
    {
        // The code is the last path segment before any '?', cut at the first '&':
        // '/itemInfo/A12?x=1' and '/itemInfo/A12&x=1' both give 'A12', and split drops the empty
        // piece after a trailing slash. The list always holds one code, so the detail screen opens
        // with a single page.
        OShoppingLog.d(TAG, "itemInfo url => " + url);
        ArrayList<String> itemCode = new ArrayList<String>();
        String[] segments;
        String code = null;
        String[] urlParts = new String[2];
        if (url.contains("?")) {
            urlParts = url.split("\\?");
        } else {
            urlParts[0] = url;
        }

        segments = urlParts[0].split("/");
        String lastSegment = segments[segments.length - 1];
        if (lastSegment.contains("&")) {
            code = lastSegment.split("&")[0];
        } else {
            code = lastSegment;
        }
        itemCode.add(code);

        return itemCode;
    }

    /*** methode : moveToProductDetail
     * 상품 상세정보 이동
     * @param position
     * @param type
     * @param code
     */
    private void moveToProductDetail(int position, int type,  ArrayList<String> code, String params)
    {
        // The only caller passes position 0, type 0 and null params.
        Intent i = new Intent(MainPopUpWebviewActivity.this, ProductDetailActivity.class);
        i.putExtra("product_position", position);
        i.putExtra("product_type", type);
        i.putExtra("product_itemcode_list", code);
        i.putExtra("product_params", params);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
        finish();
    }

    /*methode : moveToLookBookDetail
     * LookBookDetail이동
     * @param shopNum
     */
    private void moveToLookBookDetail(String shopNum){
        Intent i = new Intent(MainPopUpWebviewActivity.this, LookBookDetailActivity.class);
        i.putExtra("lookbook_detail_shopnum",shopNum);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_popup_left:	//하루 이내에 보지 않기
                    // There is no break here: after saving the date, the left button falls through
                    // to the right button's case, so both close the popup.
                    PrefManager.getInstance(MainPopUpWebviewActivity.this).setNoticePopUPDate(SystemUtil.nowDate());
                case R.id.btn_popup_right:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate before super.onDestroy runs.
        OApplication.removeActivity(this);
        aq.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

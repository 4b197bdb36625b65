/*
 * Shows one of four product category pages in an embedded web view, under a header with a category
 * title, a cart badge and a slide-in quick menu. onCreate must call setCategory before initView
 * and setWebview, because both read the title and URL that setCategory derives from the
 * category_num extra. OWebViewClient routes every link the page tries to open. Category pages load
 * in place and re-sync categoryNum and the header title from the URL, site-root, gate, uc and
 * index pages close the screen, and other web links open a separate web view screen. Page script
 * updates the cart badge through WebviewBridge, and JavaScript alerts and confirms appear as
 * custom dialogs held in the dialog field.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.category.SubCategoryData;
import cn.solvadex.mall.category.subCateguryAdapter;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.ObservableWebView;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CategoryActivity extends FragmentActivity {

    public static final String TAG = CategoryActivity.class.getSimpleName();

    /**
     * Most recent JavaScript alert or confirm dialog, replaced on each new one; onDestroy
     * dismisses it if it is still showing.
     */
    private Dialog dialog;
    private SwipeRefreshLayout mPullRefreshView;
	private LinearLayout layoutHeaderMenu;
	private ImageButton btnHeaderBack;
	private LinearLayout layoutHeaderTitle;
	private TextView txtHeaderTitle;
	private ImageView imgArrow;
	private ImageButton btnHeaderBasket;
    private TextView txtHeaderBasketBadge;
	private LinearLayout layoutHeaderMenuBtns;
	private ImageButton btnHeaderQuickMenu;
	
	private LinearLayout layoutHeaderQuickMenu;
	private LinearLayout btnQuickMenuHome;
	private LinearLayout btnQuickMenuSearch;
	private LinearLayout btnQuickMenuLike;
	private LinearLayout btnQuickMenuMyZone;
	private ImageButton btnQuickMenuClose;
	
	private LinearLayout layoutErrorHome;
	private ObservableWebView mWebView;
	private FrameLayout webviewLayout;
    private ProgressBar webviewProgress;
    private RelativeLayout layoutError;

    private String categoryTitle;
	/**
	 * Index into rootCategory of the category on screen; set from the intent, from a popup pick,
	 * and again on every page start through getCateNum.
	 */
	private int categoryNum;
    /**
     * URL last requested through setCategory or setUrl; onPageFinished overwrites it with the URL
     * the web view reports as finished.
     */
    private String mUrl;

    /**
     * Created anew each time the title is tapped; kept in this field so a second tap can dismiss
     * the open list.
     */
    private PopupWindow popup;
    private ArrayList<SubCategoryData> rootCategory = new ArrayList<SubCategoryData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OApplication.addActivity(this);
		
		// A missing extra defaults to 0, the first category.
		categoryNum = getIntent().getIntExtra("category_num", 0);
		
		setContentView(R.layout.activity_category);
		
		// Must run before initView and setWebview: it fills rootCategory and sets categoryTitle
		// and mUrl, which those two methods read.
		setCategory();
		initView();
		// Runs after initView because it configures the mWebView that initView creates, then loads
		// mUrl.
		setWebview();
		
	}
	
	private void initView() {
        mPullRefreshView = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mPullRefreshView.setColorScheme(R.color.color1
                , R.color.color2
                , R.color.color3
                , R.color.color4);
        // Starts inactive; the scroll callback in setWebview switches it on and off depending on
        // the page offset.
        mPullRefreshView.setActivated(false);
        mPullRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page; onPageFinished stops the spinner once the reload
                // completes.
                mWebView.reload();
            }
        });

        layoutHeaderMenu = (LinearLayout) findViewById(R.id.layout_header_menu);
        btnHeaderBack = (ImageButton) findViewById(R.id.btn_header_back);
        layoutHeaderTitle = (LinearLayout) findViewById(R.id.layout_header_title);
        txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        imgArrow = (ImageView) findViewById(R.id.img_category_arrow);
        layoutHeaderMenuBtns = (LinearLayout) findViewById(R.id.layout_header_menu_btn);
        btnHeaderBasket = (ImageButton) findViewById(R.id.btn_header_basket);
        txtHeaderBasketBadge = (TextView) findViewById(R.id.txt_header_basket_badge);
        btnHeaderQuickMenu = (ImageButton) findViewById(R.id.btn_header_quick_menu);

        layoutHeaderQuickMenu = (LinearLayout) findViewById(R.id.layout_header_quick_menu);
        btnQuickMenuHome = (LinearLayout) findViewById(R.id.btn_quick_menu_home);
        btnQuickMenuSearch = (LinearLayout) findViewById(R.id.btn_quick_menu_search);
        btnQuickMenuLike = (LinearLayout) findViewById(R.id.btn_quick_menu_like);
        btnQuickMenuMyZone = (LinearLayout) findViewById(R.id.btn_quick_menu_my_zone);
        btnQuickMenuClose = (ImageButton) findViewById(R.id.btn_quick_menu_close);

        webviewLayout = (FrameLayout) findViewById(R.id.webview_layout);
        // The web view is created in code and added to the placeholder frame rather than inflated
        // from the layout.
        mWebView = new ObservableWebView(this);
        webviewLayout.addView(mWebView);
        webviewProgress = (ProgressBar)findViewById(R.id.progress);

        layoutError = (RelativeLayout)findViewById(R.id.layoutError);
        layoutErrorHome = (LinearLayout)findViewById(R.id.layout_error_home);
        // Every clickable header, quick-menu and overlay view shares categoryClickListener, which
        // dispatches on the view id.
        layoutErrorHome.setOnClickListener(categoryClickListener);

		btnHeaderBack.setOnClickListener(categoryClickListener);
		layoutHeaderTitle.setOnClickListener(categoryClickListener);
		btnHeaderBasket.setOnClickListener(categoryClickListener);
		btnHeaderQuickMenu.setOnClickListener(categoryClickListener);
		
		btnQuickMenuHome.setOnClickListener(categoryClickListener);
		btnQuickMenuSearch.setOnClickListener(categoryClickListener);
		btnQuickMenuLike.setOnClickListener(categoryClickListener);
		btnQuickMenuMyZone.setOnClickListener(categoryClickListener);
		btnQuickMenuClose.setOnClickListener(categoryClickListener);
		
		setHeaderTitle(categoryTitle);
        // The badge starts from the stored count; WebviewBridge.cartUpdate later updates both the
        // stored count and the badge.
        setCartBadge(PrefManager.getInstance(this).getCartBadgeCount());
		setCategoryArrow(false);
	}
	
	
	/**
	 * A single listener for all header, quick-menu and error-overlay buttons, switching on the
	 * clicked view's id.
	 */
	private OnClickListener categoryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.layout_error_home:
				// Leaves this screen with the same slide-out transition that closeWebview uses.
				finish();
				overridePendingTransition(R.anim.slide_right,	R.anim.slide_sub_right);
				break;
			case R.id.btn_header_back:
				// The header back button takes the same path as the hardware back key: web history
				// first, then closing the screen.
				moveToBack();
				break;
			case R.id.btn_header_basket:
				moveToWebview("http://m.shop.example/mall/order/cart.htm");
				break;
			case R.id.btn_header_quick_menu:
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_rignt );
				layoutHeaderQuickMenu.startAnimation(animation);				
				
				animation.setAnimationListener( new AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) {
						// The views are swapped when the slide-in starts, so the quick menu is
						// visible for the whole animation.
						layoutHeaderMenu.setVisibility(View.GONE);
						layoutHeaderQuickMenu.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
	
					}
	
					@Override
					public void onAnimationEnd(Animation animation) {
	
					}
	
				});
				
				break;
			case R.id.layout_header_title:
				// A second tap on the title while the list is open only closes it; the dismiss
				// listener resets the arrow.
				if( popup != null && popup.isShowing() ) {
					popup.dismiss();
					break;
				} else {
				    // The popup opens only when rootCategory has entries to list.
				    if (rootCategory.size() > 0) {
				        popupSubCategory(v);
                    }

				}
				
				break;
				
			case R.id.btn_quick_menu_home:
				quickMenuClose();
				
				Intent i = new Intent(CategoryActivity.this, MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the
				// task and removes the activities above it, instead of stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				
				finish();
				break;
				
			case R.id.btn_quick_menu_search:
				quickMenuClose();
				
				Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
				// Unlike home, search leaves this screen on the back stack.
				startActivity(intent);
				
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				break;
			case R.id.btn_quick_menu_like:
				quickMenuClose();
				moveToWebview("http://m.shop.example/mall/svc/myzone/favorite");
				break;
			case R.id.btn_quick_menu_my_zone:
				quickMenuClose();
				moveToWebview("http://m.shop.example/mall/myzone/myzoneMain.htm");
				break;
			case R.id.btn_quick_menu_close:
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left );
				layoutHeaderQuickMenu.startAnimation(ani);
				
				ani.setAnimationListener( new AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) {
	
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
	
					}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						// The normal header comes back only when the slide-out ends, so the quick
						// menu stays visible while it animates away.
						layoutHeaderQuickMenu.setVisibility(View.GONE);
						layoutHeaderMenu.setVisibility(View.VISIBLE);
					}
	
				});
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * List order defines the category index. category_num, categoryNum and the popup position all
	 * index into this list, so category_num must be 0 to 3, or getCateName throws.
	 */
	private void setCategory() {
	    PrefManager pref = PrefManager.getInstance(this);
        rootCategory.clear();
        // Each entry pairs a display name from preferences with the category code that getCateUrl
        // appends to the category base URL and getCateNum matches against.
        rootCategory.add(new SubCategoryData(pref.getCategoryDressName(), "258"));
        rootCategory.add(new SubCategoryData(pref.getCategoryAccName(), "281"));
        rootCategory.add(new SubCategoryData(pref.getCategoryBeautyName(), "201"));
        String flyName = pref.getCategoryFlyName();
        // Only the fourth entry has a fallback: when SystemUtil.isNull reports the stored name as
        // null, the bundled string resource is used instead.
        rootCategory.add(new SubCategoryData(SystemUtil.isNull(flyName) ? getString(R.string.category_fly) : flyName, "305"));

        categoryTitle = getCateName(categoryNum);
        mUrl = getCateUrl(categoryNum);
	}
	
	/**
	 * Drops the base URL by length alone, so the first that many characters are removed whatever
	 * they are, then scans every code. For example, the base followed by "281?x=1" leaves
	 * "281?x=1", which starts with "281" and gives index 1. A null or shorter URL, or no matching
	 * code, gives 0, and when several codes match, the last one wins.
	 */
	private int getCateNum(String url) {
        int num = 0;

        String categoryUrl = "http://m.shop.example/mall/svc/products/category/";
        int categorySize = categoryUrl.length();
        if (url == null || url.length() < categorySize) {
            return num;
        }
        String code = url.substring(categorySize);

        for (int i = 0; i < rootCategory.size(); i++) {
            if (code.startsWith(rootCategory.get(i).getItemCode())) {
                num = i;
            }
        }

        return num;
	}
	
	private String getCateName(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to 3; callers pass values from
        // the intent, the popup list or getCateNum.
        return rootCategory.get(position).getItemName();
	}
	
	private String getCateUrl(int position) {
        String code = rootCategory.get(position).getItemCode();

        // Position 2, for example, gives the base URL followed by "201", which getCateNum maps
        // back to 2.
        return "http://m.shop.example/mall/svc/products/category/" + code;
	}
	
	private void setHeaderTitle(String title) {
		txtHeaderTitle.setText(title);
	}

    private void setCartBadge(int count) {
        // Zero or negative counts hide the badge rather than showing a number.
        if (count > 0) {
            txtHeaderBasketBadge.setVisibility(View.VISIBLE);
            txtHeaderBasketBadge.setText(Integer.toString(count));
        } else {
            txtHeaderBasketBadge.setVisibility(View.GONE);
        }
    }
	
	private void setCategoryArrow(boolean opened) {
		if(!opened) {
			imgArrow.setBackgroundResource(R.drawable.action_bar_category_arrow_down_ic);
		} else {
			imgArrow.setBackgroundResource(R.drawable.action_bar_category_arrow_up_ic);
		}
	}
	
	/**
	 * Swaps back to the normal header at once, with no animation; used before leaving the screen
	 * and on each page start, unlike the animated close button.
	 */
	private void quickMenuClose(){
		layoutHeaderMenu.setVisibility(View.VISIBLE);
		layoutHeaderQuickMenu.setVisibility(View.GONE);
	}
	
	@SuppressLint("InflateParams")
	private void popupSubCategory(View v) {
		// The arrow points up while the list is open; the dismiss listener below turns it back
		// down.
		setCategoryArrow(true);
		
		// The title view given here as content is replaced by setContentView below, before the
		// popup is shown.
		popup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// However the popup closes (a pick, the title, back or a touch outside), the arrow points down again.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setCategoryArrow(false);
			}
		});
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_category, null);
		ListView listCategory = (ListView) popupView.findViewById(R.id.list_category_popup);
		
		// The adapter receives the current index along with the list, so it is built from the same
		// rootCategory the clicks index into.
		listCategory.setAdapter(new subCateguryAdapter(CategoryActivity.this, rootCategory, categoryNum));
        
		popup.setContentView(popupView);
		// Anchored directly below the tapped title.
		popup.showAsDropDown(v);

		listCategory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				setCategoryArrow(false);
				
				// Picking the current category only closes the list; any other pick updates the
				// index and title, loads that category's URL, and then closes the list.
				if (categoryNum == pos) {
					popup.dismiss();
				} else {
					categoryNum = pos;
					categoryTitle = getCateName(categoryNum);
					
					setHeaderTitle(categoryTitle);
                    // setUrl triggers onPageStarted, which derives the index again from this URL
                    // and gets the same position back.
                    setUrl(getCateUrl(categoryNum));

					popup.dismiss();
				}
			}
			
		});
	}
	
	private void setWebview() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for page scripts and for the "solvadex" bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);              // viewport 셋팅
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // OWebViewClient decides per link whether to load in place, close the screen or hand the
        // URL to another screen.
        mWebView.setWebViewClient(new OWebViewClient());
        OShoppingLog.d(TAG, "mWebView.getScrollY() => " + mWebView.getScrollY());
        mWebView.setWebChromeClient(new webChromeClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Exposes cartUpdate to page script under the name "solvadex". Pages call it to keep the
        // header badge and the stored count in sync.
        mWebView.addJavascriptInterface(new WebviewBridge(), "solvadex");
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                OShoppingLog.d(TAG, "onscroll => ");
                // The value is the vertical offset minus 250, so it equals -250 exactly when
                // getScrollY() is 0. For example, a scroll position of 40 gives -210, which
                // disables pull-to-refresh and stops any spinner.
                scrollValues = mWebView.getScrollY() - 250;

                // pull-to-refresh is only enabled while the page is scrolled to the top
                if (scrollValues == -250) {
                    mPullRefreshView.setActivated(true);
                    mPullRefreshView.setEnabled(true);
                    OShoppingLog.d(TAG, "onscroll  value => " + scrollValues);
                } else {
                    OShoppingLog.d(TAG, "onscroll  value => " + scrollValues);
                    mPullRefreshView.setActivated(false);
                    mPullRefreshView.setEnabled(false);
                    mPullRefreshView.setRefreshing(false);
                }
            }
        });

		// Appends "; isApp=a", the stored device id and the app version to the default user agent,
		// so every request from this view carries them.
		StringBuffer userAgent = new StringBuffer(webSettings.getUserAgentString());
		userAgent.append("; isApp=a");
		userAgent.append("; udid=" + PrefManager.getInstance(this).getUDID());
        userAgent.append("; version=" + SystemUtil.getAppVersion(this));
		
		webSettings.setUserAgentString(userAgent.toString());
		OShoppingLog.d(TAG, "webSettings.getUserAgentString()=" + webSettings.getUserAgentString());
		
		// First load; onPageStarted then syncs categoryNum and the title from this URL.
		mWebView.loadUrl(mUrl);
	}
	
	/**
	 * Finishes the whole activity, not only the web content, with a slide-out transition.
	 */
	private void closeWebview() {
		finish();
		overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
	}
	
	private void moveToWebview(String url) {
        quickMenuClose();

        // Login, direct-purchase login and join pages open the login screen through
        // startActivityForResult with request code 13; any other URL opens the plain web view
        // screen.
        if (url.contains("/mall/customer/login.htm") || url.contains("/mall/customer/loginDirectPurchase.htm") || url.contains("/mall/customer/joinForm.htm")) {
            quickMenuClose();
            Intent i = new Intent(CategoryActivity.this, WebViewLoginActivity.class);
            i.putExtra("web_url", url);
            startActivityForResult(i, 13);

            overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
        } else {
            Intent i = new Intent(CategoryActivity.this, WebViewActivity.class);
            i.putExtra("web_url", url);
            startActivity(i);

            overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
        }
	}
	
	public void setUrl(String url) {
		// A null or empty URL is ignored and the current page stays loaded.
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
			mWebView.loadUrl(mUrl);
		}
	}
	
	@Override
	public void onBackPressed() {
		moveToBack();
	}
	
	public void moveToBack() {
		// Steps back through in-page history before leaving the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			closeWebview();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and session pause are reported under the same category page name that onResume
        // uses for page start and resume, so the two stay paired.
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG, "Umeng -> CATEGORYActivity onPause => " + pageName.CATEGORY);
        MobclickAgent.onPageEnd(pageName.CATEGORY);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengDefine pageName = new UmengDefine(this);
        OShoppingLog.d(TAG, "Umeng -> CATEGORYActivity onResume => " + pageName.CATEGORY);
        MobclickAgent.onPageStart(pageName.CATEGORY);
        MobclickAgent.onResume(this);
    }

	@Override
	protected void onDestroy() {
		// The dialog and web view are released before super.onDestroy; OApplication.removeActivity
		// pairs with the addActivity call in onCreate.
		OApplication.removeActivity(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
		super.onDestroy();
	}

    /**
     * Last value computed by the scroll callback; -250 corresponds to a page scrolled to the top.
     */
    int scrollValues = -250;

    private class OWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true means this method handled the URL; false lets the web view load it
            // itself.
            boolean handled = true;

            // mailto and tel links go to another app with ACTION_VIEW, while sms links use
            // ACTION_SENDTO.
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                // mail, 전화걸기 등을 처리할 핸들러를 찾아 실행시킨다.
                quickMenuClose();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.startsWith("sms:")) {
                quickMenuClose();
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {
                // The bare site root, which must match exactly, and the gate, uc and index pages
                // close this screen instead of loading.
                if (url.equals("http://m.shop.example") || url.contains("/mall/gate.htm") || url.contains("/mall/uc.htm") || url.contains("/mall/index.htm")) {
                    closeWebview();
                } else if (isCategoryPage(url)) {
                    // Category pages stay in this view; onPageStarted then updates the index and
                    // title.
                    view.loadUrl(url);
                } else {
                    moveToWebview(url);
                }
            } else {
                handled = false;
            }

            return handled;
        }

        private boolean isCategoryPage(String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // The host is compared without regard to case, and the path must start with the
            // category prefix; a URL with no path is rejected.
            return "m.shop.example".equalsIgnoreCase(uri.getHost())
                    && path != null && path.startsWith("/mall/svc/products/category/");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            OShoppingLog.d(TAG, "onPageStarted url=" + url);
            quickMenuClose();
            // A new load hides the overlay of an earlier failed one; onReceivedError shows it again.
            layoutError.setVisibility(View.GONE);
            // Every load, including back navigation and refresh, re-derives the index and title
            // from the URL; a URL matching no code gives index 0, which shows the first category's
            // name.
            categoryNum = getCateNum(url);
            categoryTitle = getCateName(categoryNum);
            setHeaderTitle(categoryTitle);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mUrl = url;
            // Ends a pull-to-refresh started from the swipe layout.
            mPullRefreshView.setRefreshing(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The overlay stays up until the next onPageStarted hides it.
            layoutError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created as the activity is built, so it posts to the main thread. cartUpdate needs it
     * because JavaScript interface calls arrive on a background thread, and views may only be
     * touched on the main thread.
     */
    private final Handler handler = new Handler();
    public class WebviewBridge {

        @JavascriptInterface
        public void cartUpdate(final String count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A count that is not a plain integer leaves the badge and the stored count as they are.
                    int cartCount;
                    try {
                        // For example, "3" stores 3 and shows 3, "0" stores 0 and hides the badge,
                        // and "3.0" or null throws here and is ignored.
                        cartCount = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    PrefManager.getInstance(CategoryActivity.this).setCartBadgeCount(cartCount);
                    setCartBadge(cartCount);
                }
            });

        }
    }


    private class webChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webviewProgress.setProgress(newProgress);
            // The bar hides only at 100 and shows for any lower value, so it reappears when the
            // next load starts.
            webviewProgress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the web view this method handles the alert; the page's script
            // waits until result.confirm() runs from the button.
            dialog = new CustomOneButtonDialog(CategoryActivity.this).titleVisibility(false).message(message)
                    .buttonClick(new CustomOneButtonDialog.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    });
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The positive button confirms, so the page's confirm() returns true; the negative
            // button cancels, so it returns false.
            dialog = new CustomTwoButtonDialog(CategoryActivity.this).titleVisibility(false).message(message)
                    .positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    })
                    .negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            result.cancel();
                        }
                    });
            dialog.show();
            return true;
        }
    }
}

/*
 * Shows the mall's mobile web pages in a WebView and turns chosen page links into native app
 * actions. initLayout builds and configures the WebView, then loads mUrl. After that,
 * mWebViewClient sorts each link: it opens external intents, loads some pages in place, opens
 * CategoryActivity, or hands the URL to the host activity. Page script reaches the app through
 * WebviewBridge, and scroll offsets are also passed up. Every message to the host goes through the
 * OnHomeSelect cast helpers, so a host that does not implement that interface gets no messages.
 */
package cn.solvadex.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.CategoryActivity;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.ObservableWebView;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

public class MainFragment extends Fragment {
	public static final String TAG = MainFragment.class.getSimpleName();

	/**
	 * Built when the fragment is constructed, so it posts to that thread's looper; WebviewBridge
	 * uses it to run bridge work there instead of on the thread that calls JavaScript interface
	 * methods.
	 */
	private final Handler handler = new Handler(); 
	
    private FrameLayout mWebContainer;
	private ObservableWebView mWebView;
	/**
	 * Used as the first page by initLayout; setUrl replaces it.
	 */
	private String mUrl = "http://m.mall.example/mall/index.htm";
	private SwipeRefreshLayout mPullRefreshView;
	private ProgressBar progress;
	
	private RelativeLayout layoutError;
	private LinearLayout layoutErrorHome;

	/**
	 * Saved in onAttach and used as the context for the WebView, the preferences and intents, and
	 * as the OnHomeSelect target.
	 */
	private Activity activity;
	
	/**
	 * Meant for the host activity, which receives navigation requests, cart refreshes, header
	 * scroll offsets and header visibility from this fragment.
	 */
	public interface OnHomeSelect {
		public void onHomeMove(int code, String url);
		public void onHomeCartReflash();
		public void onHomeHeaderBar(int y);
		public void onHomeHeaderBarVisible(int value);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	/**
	 * Needs the view to exist already, because mWebView is only created in initLayout; called
	 * earlier, the loadUrl call fails on null.
	 */
	public void setUrl(String url) {
		mUrl = url;
		mWebView.loadUrl(mUrl);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout(view);
	}
	
	private void initLayout(View v) {
		progress = (ProgressBar) v.findViewById(R.id.progress_main);
		mWebContainer = (FrameLayout) v.findViewById(R.id.webview_layout);
		mWebView = new ObservableWebView(activity);
		
		layoutError = (RelativeLayout)v.findViewById(R.id.layoutError);
		// An empty listener still makes the error overlay clickable, so its touches do not reach
		// the views below it.
		layoutError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layoutErrorHome = (LinearLayout)v.findViewById(R.id.layout_error_home);
		layoutErrorHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the network check passes; otherwise the error overlay stays
				// up.
				if (SystemUtil.checkNetwork(MainFragment.this.activity)) {
					setContentPage(true);
    				mWebView.loadUrl("http://m.mall.example/mall/index.htm");
				}
			}
		});
		
		mWebContainer.addView(mWebView);
		WebSettings webSettings = mWebView.getSettings(); // 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
 			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
 		}
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebViewClient(new mWebViewClient()); // 设置Web视图  
		mWebView.setWebChromeClient(new mWebChromeClient());  
		mWebView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		// Webview과 Java간 브릿지  설정
		mWebView.addJavascriptInterface(new WebviewBridge(), "solvadex");

		// Turns the scroll position into a header value clamped to 0..255, starting 250 px down:
		// scrollY 100 gives 0, 400 gives 150 and 600 gives 255.
		mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int l, int t) {
				OShoppingLog.d(TAG, "mWebView.getScrollY()====" + mWebView.getScrollY());
				int offset = mWebView.getScrollY() - 250;
				if (offset < 0) {
					offset = 0;
				} else if (offset > 255) {
					offset = 255;
				}
				
				OShoppingLog.d(TAG, "mWebView.offset====" + offset);
				setHeaderBar(offset);
			}
		});

		mPullRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.SwipeRefreshLayout);
		// Swipe-to-refresh stays disabled; the page client only changes its activated flag.
		mPullRefreshView.setActivated(false);
		mPullRefreshView.setEnabled(false);
		
		// UDID 셋팅
		StringBuffer userAgent = new StringBuffer(webSettings.getUserAgentString());
		// Every request from this WebView carries the app marker, the stored UDID and the app
		// version in its user agent.
		userAgent.append("; isApp=a");
		userAgent.append("; udid=" + PrefManager.getInstance(activity).getUDID());
		userAgent.append("; version=" + SystemUtil.getAppVersion(activity));
		
		webSettings.setUserAgentString(userAgent.toString());
		OShoppingLog.d(TAG, "webSettings.getUserAgentString()="+ webSettings.getUserAgentString());

		// URL 호출
		mWebView.loadUrl(mUrl);
	}

	/**
	 * true hides the error overlay and false shows it.
	 */
	private void setContentPage(boolean isContent) {
		if (isContent == true) {
			layoutError.setVisibility(View.GONE); //본페이지 출력
		} else {
			layoutError.setVisibility(View.VISIBLE); // 오류페이지 출력
		}
	}
	
	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			OShoppingLog.d(TAG, "shouldOverrideUrlLoading url=" + url);
			boolean ret = true;
			
			if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("market:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				ret = true;
			} else if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(intent);
				ret = true;
			} else if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {
				if (url.equals("http://m.mall.example/")) {
					view.loadUrl(url);
					ret = true; // 기존 화면 처리
				} else if (
						isMallUrl(url) && (url.contains("/mall/gate.htm") || url.contains("/mall/uc.htm"))
					) { // 기존 화면 처리
					view.loadUrl(url);
					ret = true;
				} else if (
					url.contains("/mall/customer/login.htm") || url.contains("/mall/customer/loginDirectPurchase.htm") || url.contains("/mall/customer/joinForm.htm")
					) { // 로그인 관련. 화면 재구성.
					ret = true;
					// 로그인 관련. 
					homeMoveToActivity(5, url);
				}
				else {
					if (isMallUrl(url) && url.contains("/mall/index.htm")) {
						view.loadUrl(url);
						ret = true;
					}
					
					else if (url.contains("/mall/svc/products/category/")) {
						// The last path segment is read as a number, so a non-numeric segment
						// makes parseInt throw. Codes 258, 281, 201 and 305 map to tabs 0 to 3,
						// and any other code opens tab 0: ".../category/201" gives category_num 2.
						String[] segments = Uri.parse(url).getPath().split("/");
						int code = Integer.parseInt(segments[segments.length - 1]);
						int target = 0;
						if (258 == code) {
							target = 0;
						} else if (281 == code) {
							target = 1;
						} else if (201 == code) {
							target = 2;
						} else if (305 == code) {
							target = 3;
						}
						Intent i = new Intent(activity, CategoryActivity.class);
						i.putExtra("category_num", target);
						startActivity(i);
						activity.overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
						ret = true;
					} else {
						// url 이동 처리
						homeMoveToActivity(1, url);
						ret = true;
					}
				}
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Pull refresh is not activated while a page loads, and onPageFinished turns it back
			// on.
			mPullRefreshView.setActivated(false);
		}
		
		@Override  
		public void onPageFinished(WebView view, String url) {
			mPullRefreshView.setRefreshing(false);
			// 페이지가 다 로드된 이후 풀다운 설정
			mPullRefreshView.setActivated(true); 
			progress.setVisibility(View.GONE);
		}  
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			setContentPage(false);
		}
	}
	
	private class mWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
            progress.setProgress(newProgress);
            // Hidden at 100 percent and shown at any lower value, so each new load shows the bar
            // again.
            progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Confirms without showing anything; returning true stops the WebView from showing its
			// default dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Cancelling means every script confirm() call returns false, and no dialog appears.
			result.cancel();
			return true;
		}

		/**
		 * Because multiple windows are enabled, window.open requests arrive here. A new WebView is
		 * passed back through the transport, and the message must be sent for the request to go
		 * on.
		 */
		public boolean onCreateWindow(WebView view, boolean isDialog,	boolean isUserGesture, Message resultMsg) {
			WebView newWebView = new WebView(view.getContext());
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;  
			transport.setWebView(newWebView);  
			resultMsg.sendToTarget();  
			return true;
		}
	}
	
	/**
	 * Exposed to page script as "solvadex"; each call is posted to handler before it touches
	 * preferences or the host.
	 */
	public class WebviewBridge {
		@JavascriptInterface
		public void cartUpdate(String count) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A count string that is not a number throws here, inside the posted task.
					int cartCount = Integer.parseInt(count); 
					PrefManager.getInstance(activity).setCartBadgeCount(cartCount);
					cartReflash();
				}
			});
		}

		@JavascriptInterface
		public void openLayer(int kind) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					OShoppingLog.d(TAG, "openLayer="+ kind);
					// 0 hides the header, and any other value shows it.
					if (kind == 0) {
						// 레이어 숨기기.
						setHeaderVisible(View.GONE);
					} else {
						// 레이어 보이기.
						setHeaderVisible(View.VISIBLE);
					}
				}
			});
		}
	}

    /**
     * True only for an http or https URL whose host is exactly m.mall.example, ignoring case;
     * subdomains and other hosts return false.
     */
    private boolean isMallUrl(String url) {
    	Uri uri = Uri.parse(url);
    	String scheme = uri.getScheme();
    	String host = uri.getHost();
    	return scheme != null && host != null
    			&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
    			&& "m.mall.example".equalsIgnoreCase(host);
    }

    private void homeMoveToActivity(int code, String url) {
    	// A host that does not implement OnHomeSelect throws ClassCastException, which is
    	// swallowed, so the request is dropped. The three helpers below work the same way.
    	try {
    		OnHomeSelect onSelect = (OnHomeSelect) activity;
    		onSelect.onHomeMove(code, url);
    	} catch (ClassCastException e) {
    	}
    }

    private void cartReflash() {
    	try {
    		OnHomeSelect onSelect = (OnHomeSelect) activity;
    		onSelect.onHomeCartReflash();
    	} catch (ClassCastException e) {
    	}
    }

    private void setHeaderBar(int y) {
    	try {
    		OnHomeSelect onSelect = (OnHomeSelect) activity;
    		onSelect.onHomeHeaderBar(y);
    	} catch (ClassCastException e) {
    	}
    }

    private void setHeaderVisible(int value) {
    	try {
    		OnHomeSelect onSelect = (OnHomeSelect) activity;
    		onSelect.onHomeHeaderBarVisible(value);
    	} catch (ClassCastException e) {
    	}
    }
	public void onBackPressed() {
		webviewBack();
	}

	private void webviewBack() {
	}
	
	public void webviewReload() {
		mWebView.reload();
	}
	
	@Override
	public void onResume() {
		// Forwards the fragment lifecycle so the WebView pauses and resumes its own processing
		// with the fragment.
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
		// The null check covers a fragment destroyed before initLayout ran. The reference is
		// cleared after destroy so the destroyed WebView is not used again.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
        super.onDestroy();
    }
}

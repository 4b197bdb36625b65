/*
 * Shows one web page in a WebView that is built in code. onCreate reads web_url, then initLayout
 * creates the views and setWebView sets up the settings, user agent and clients before the first
 * load. WebClient routes links: system schemes go out, login pages go to WebViewLoginActivity
 * under request code 13, and a RESULT_OK from it reloads the page. Subclasses change this by
 * overriding newWebClient, isLoginPage and moveToLogin. Cookie syncing runs only between onResume
 * and onPause.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

/**
 * Shows the shop page given in the extra "web_url" with the app's user agent. An intent that
 * reaches a running instance (singleTop) loads its own URL. mailto:, tel:, market: and sms: links
 * go to the system; every other link stays in this WebView.
 */
public class WebViewActivity extends Activity {
	public static final String TAG = WebViewActivity.class.getSimpleName();

	protected WebView mWebView;
	protected String mUrl;
	protected TextView txtTitle;
	protected ProgressBar progress;
	/**
	 * Created in onCreate before any onResume, so onResume and onPause can always start and stop
	 * syncing.
	 */
	private CookieSyncManager cookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OApplication.addActivity(this);
		setContentView(R.layout.activity_webview);
		cookie = CookieSyncManager.createInstance(this);

		// Kept in a field because onNewIntent replaces it when another URL arrives.
		mUrl = getIntent().getStringExtra("web_url");
		// initLayout must run before setWebView, which reads mWebView and the progress bar that
		// initLayout sets.
		initLayout();
		setWebView();
		OShoppingLog.d(TAG, "loadUrl=" + mUrl);
		mWebView.loadUrl(mUrl);
	}

	private void initLayout() {
		txtTitle = (TextView) findViewById(R.id.txt_web_title);
		progress = (ProgressBar) findViewById(R.id.progress_web);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_web_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageButton btnClose = (ImageButton) findViewById(R.id.btn_web_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebview();
			}
		});

		FrameLayout layoutWebview = (FrameLayout) findViewById(R.id.webview_layout);
		// Made in code and added to the frame, so this activity owns it and destroys it in
		// onDestroy.
		mWebView = new WebView(this);
		layoutWebview.addView(mWebView);
	}

	private void setWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// the same user agent as the home page
		StringBuffer userAgent = new StringBuffer(webSettings.getUserAgentString());
		// The tokens go after the stock agent, for example "...; isApp=a; udid=<device id>;
		// version=1.0.0".
		userAgent.append("; isApp=a");
		userAgent.append("; udid=" + PrefManager.getInstance(this).getUDID());
		userAgent.append("; version=" + SystemUtil.getAppVersion(this));
		webSettings.setUserAgentString(userAgent.toString());

		// Taken from the factory so a subclass can swap the client; WebViewLoginActivity returns
		// its LoginWebClient here.
		mWebView.setWebViewClient(newWebClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// The bar shows while a load is under 100 and hides when it reaches 100.
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	protected WebClient newWebClient() {
		return new WebClient();
	}

	protected class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			OShoppingLog.d(TAG, "shouldOverrideUrlLoading url=" + url);
			// Returning true means the WebView does not load the URL itself, because another app
			// handles it; returning false keeps the link in this WebView.
			if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("market:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url.startsWith("sms:")) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
				return true;
			} else if (isLoginPage(url)) {
				// moveToLogin's return value decides the outcome: true hands the page to the login
				// screen, and false (as in WebViewLoginActivity) loads it here.
				return moveToLogin(url);
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			String title = view.getTitle();
			// Falls back to the URL when the page has no title, so the header is never blank.
			txtTitle.setText(SystemUtil.isNull(title) ? url : title);
			progress.setVisibility(View.GONE);
		}
	}

	protected boolean isLoginPage(String url) {
		return url.contains("/mall/customer/login.htm") || url.contains("/mall/customer/loginDirectPurchase.htm")
				|| url.contains("/mall/customer/joinForm.htm");
	}

	/** Login pages open in WebViewLoginActivity, as on the home page; true = handled. */
	protected boolean moveToLogin(String url) {
		Intent i = new Intent(this, WebViewLoginActivity.class);
		i.putExtra("web_url", url);
		// Request code 13 is the one onActivityResult checks before it reloads the page.
		startActivityForResult(i, 13);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a login reloads the page, which then shows the member's view
		if (requestCode == 13 && resultCode == RESULT_OK)
			mWebView.reload();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. An empty or missing web_url
		// leaves the current page in place.
		setIntent(intent);
		String url = intent.getStringExtra("web_url");
		if (!SystemUtil.isNull(url)) {
			mUrl = url;
			mWebView.loadUrl(mUrl);
		}
	}

	protected void closeWebview() {
		finish();
		overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and closes the screen only at its first
		// page.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			closeWebview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cookie.startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cookie.stopSync();
	}

	@Override
	protected void onDestroy() {
		OApplication.removeActivity(this);
		// The WebView is destroyed before super.onDestroy, after it has been unregistered.
		mWebView.destroy();
		super.onDestroy();
	}
}

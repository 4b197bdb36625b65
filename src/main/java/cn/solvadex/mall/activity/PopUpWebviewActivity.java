/*
 * Shows one web page, named by the "web_url" extra, in a popup with a title bar and a close
 * button. The WebView is built in code on the application context and added to a frame, and
 * onDestroy destroys it explicitly. Every link loads in the same view, and each finished page puts
 * its title, or the starting URL, in the title bar.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

public class PopUpWebviewActivity extends Activity
{
	private FrameLayout layoutWebview;
	private ImageButton btnClose;
	private TextView txtTitle;
	private WebView mWebView;
	private String mUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		OApplication.addActivity(this);
		
		// Read before setWebView, which loads it, and setText falls back to it.
		mUrl = getIntent().getStringExtra("web_url");

		setContentView(R.layout.activity_popup_webview);
		
		initLayout();
		setWebView();

	}

	private void initLayout()
	{
		
		layoutWebview = (FrameLayout) findViewById(R.id.popup_webview);
        mWebView = new WebView(getApplicationContext());
        layoutWebview.addView(mWebView);
        
		txtTitle = (TextView) findViewById(R.id.txt_popup_title);
		
		btnClose = (ImageButton) findViewById(R.id.btn_popup_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
			}
		});
	}
	
	private void setWebView()
	{
		WebSettings webSettings = mWebView.getSettings();			
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);		
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);		
		
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		// 지정된 url을 load
		mWebView.loadUrl(mUrl);
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL here and returning true keeps each link inside this view, so no
				// browser app is opened.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The title can be null or empty while the page has none, and setText then shows
				// mUrl. That is the first URL, even after the user has followed links.
				setText(view.getTitle());
			}
        });
	}
	
	private void setText(String txt){
		String title;
		
		if(SystemUtil.isNull(txt)){
			title = mUrl;
		}else{
			title = txt;
		}
		
		txtTitle.setText(title);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mWebView != null)
		{
			// Setting the field to null after destroy stops a second destroy on the same view.
			mWebView.destroy();
			mWebView = null;
		}
		
		OApplication.removeActivity(this);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
	}
}

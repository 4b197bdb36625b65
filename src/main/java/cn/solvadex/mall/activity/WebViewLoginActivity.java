package cn.solvadex.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/**
 * Shows the login (or join) page given in "web_url". Once a page outside the login pages has
 * loaded and the site holds cookies, the login state is asked from common/infoApp with those
 * cookies. When logged in, loginCheck, USERID and OssCustID are stored, and the screen returns
 * RESULT_OK with the boolean extra "login_kind" = true. Back or close returns RESULT_CANCELED.
 */
public class WebViewLoginActivity extends WebViewActivity {
	public static final String TAG = WebViewLoginActivity.class.getSimpleName();

	private boolean isLoginRequest = false;
	private AQuery aq;

	@Override
	protected WebClient newWebClient() {
		return new LoginWebClient();
	}

	/** Login and join pages stay in this screen. */
	@Override
	protected boolean moveToLogin(String url) {
		return false;
	}

	private class LoginWebClient extends WebClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!isLoginPage(url))
				netLoginCheck(url);
		}
	}

	/** Asks the page's host whether its cookies belong to a logged-in member. */
	private void netLoginCheck(String pageUrl) {
		String host = Uri.parse(pageUrl).getHost();
		if (isLoginRequest || SystemUtil.isNull(host))
			return;
		String cookies = CookieManager.getInstance().getCookie("http://" + host);
		if (SystemUtil.isNull(cookies))
			return;

		isLoginRequest = true;
		if (aq == null)
			aq = new AQuery(this);
		PrefManager pref = PrefManager.getInstance(this);
		AjaxCallback<JSONObject> request = new AjaxCallback<JSONObject>();
		request.url("http://" + host + "/mall/svc/common/infoApp?wt=json&isApp=a&udid=" + pref.getUDID() + "&version="
				+ SystemUtil.getAppVersion(this)).type(JSONObject.class).weakHandler(this, "resultLogin");
		request.header("Cookie", cookies);
		aq.ajax(request);
	}

	public void resultLogin(String url, JSONObject result, AjaxStatus status) {
		OShoppingLog.d(TAG, "LoginCheck result=" + result);
		isLoginRequest = false;
		if (result != null && 1 == result.optInt("appSuccess")) {
			PrefManager pref = PrefManager.getInstance(this);
			pref.setLoginCheck(true);
			pref.setUSERID(result.optString("internetId"));
			pref.setOssCustID(result.optString("custNo"));

			Intent data = new Intent();
			data.putExtra("login_kind", true);
			setResult(RESULT_OK, data);
			closeWebview();
		}
	}

	@Override
	protected void onDestroy() {
		if (aq != null)
			aq.dismiss();
		super.onDestroy();
	}
}

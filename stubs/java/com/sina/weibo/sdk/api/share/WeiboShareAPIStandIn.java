package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's share API object. "Installed" and the supported API level (the
 * installed package's versionCode) come from the device's package manager for the Weibo package.
 * registerApp broadcasts the app key to Weibo; sendRequest starts Weibo with the request as extras
 * ("_weibo_appKey", "_weibo_token", "_weibo_transaction", "_weibo_message_*", the AuthInfo bundle).
 * handleWeiboResponse reads what Weibo gave back: "access_token" (with "uid", "expires_in") goes to
 * the last request's auth listener, "_weibo_resp_errcode" / "_weibo_resp_errstr" to the handler.
 */
class WeiboShareAPIStandIn implements IWeiboShareAPI {
	static final String WEIBO_PACKAGE = "com.sina.weibo";
	static final String ACTION_REGISTER = "com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER";
	static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
	static final int SUPPORT_API_MIN = 10351;

	private final Context context;
	private final String appKey;
	private WeiboAuthListener authListener;

	WeiboShareAPIStandIn(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public boolean registerApp() {
		if (!isWeiboAppInstalled()) {
			return false;
		}
		context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WEIBO_PACKAGE).putExtra("_weibo_appKey", appKey));
		return true;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return getWeiboAppSupportAPI() != -1;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return getWeiboAppSupportAPI() >= SUPPORT_API_MIN;
	}

	@Override
	public int getWeiboAppSupportAPI() {
		try {
			return (int) context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).getLongVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	@Override
	public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
		if (request == null || !isWeiboAppInstalled()) {
			return false;
		}
		Bundle extras = new Bundle();
		request.toBundle(extras);
		if (authInfo != null) {
			extras.putAll(authInfo.getAuthBundle());
		}
		extras.putString("_weibo_appKey", appKey);
		extras.putString("_weibo_token", token);
		authListener = listener;
		activity.startActivity(new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE).putExtras(extras));
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null) {
			return false;
		}
		boolean handled = false;
		if (intent.hasExtra("access_token") && authListener != null) {
			authListener.onComplete(intent.getExtras());
			handled = true;
		}
		if (intent.hasExtra("_weibo_resp_errcode") && handler != null) {
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
			resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
			handler.onResponse(resp);
			handled = true;
		}
		return handled;
	}
}

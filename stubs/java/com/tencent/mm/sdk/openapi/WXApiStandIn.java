package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the old WeChat SDK's API object. "Installed" is what the device's package manager
 * says about the WeChat package; registerApp and sendReq hand an Intent to that package (the app
 * id in "_wxapi_appid", the request's fields as extras); handleIntent reads a response from the
 * Intent WeChat gave back ("_wxapi_command_type", 5 = pay, "_wxapi_baseresp_errcode",
 * "_wxapi_baseresp_errstr", "_wxapi_payresp_extdata").
 */
class WXApiStandIn implements IWXAPI {
	static final String WX_PACKAGE = "com.tencent.mm";
	static final String ACTION_REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";
	static final String ACTION_SEND_REQ = "com.tencent.mm.plugin.openapi.Intent.ACTION_SEND_REQ";
	private static final int COMMAND_PAY_BY_WX = 5;

	private final Context context;
	private String appId;

	WXApiStandIn(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		if (!isWXAppInstalled()) {
			return false;
		}
		context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WX_PACKAGE).putExtra("_wxapi_appid", appId));
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || !isWXAppInstalled()) {
			return false;
		}
		Bundle extras = new Bundle();
		req.toBundle(extras);
		Intent intent = new Intent(ACTION_SEND_REQ).setPackage(WX_PACKAGE).putExtras(extras)
				.putExtra("_wxapi_appid", appId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
			return false;
		}
		Bundle extras = intent.getExtras();
		BaseResp resp = extras.getInt("_wxapi_command_type") == COMMAND_PAY_BY_WX ? new PayResp() : new BaseResp();
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}

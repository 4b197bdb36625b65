package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). When the device's package
 * manager knows the QQ app, a share hands the caller's Bundle on to it as an ACTION_VIEW Intent
 * (data "mqqapi://share/to_fri" or "mqqapi://share/to_qzone", extra "appid") and the listener's
 * onComplete gets that Intent; otherwise onError is called and nothing is started.
 */
public class Tencent {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "mqqapi://share/to_fri", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "mqqapi://share/to_qzone", params, listener);
	}

	private void share(Activity activity, String target, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError("QQ is not installed"));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(QQ_PACKAGE)
				.putExtras(params).putExtra("appid", appId);
		activity.startActivity(intent);
		listener.onComplete(intent);
	}
}

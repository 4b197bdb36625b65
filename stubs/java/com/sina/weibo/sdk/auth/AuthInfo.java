package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the Weibo SDK's app authorization info (com.sina.weibo.sdk.auth.AuthInfo). */
public class AuthInfo {
	private final Bundle bundle = new Bundle();

	/**
	 * Context ignored; the real one reads package name.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		bundle.putString("appKey", appKey);
		bundle.putString("redirectUri", redirectUrl);
		bundle.putString("scope", scope);
	}

	public Bundle getAuthBundle() {
		return bundle;
	}
}

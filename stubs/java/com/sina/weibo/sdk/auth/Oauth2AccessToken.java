package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken). */
public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	/** Reads "access_token", "uid" and "expires_in" (seconds from now) as Weibo returns them. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null || bundle.getString("access_token") == null) {
			return null;
		}
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(bundle.getString("access_token"));
		accessToken.setUid(bundle.getString("uid"));
		String expiresIn = bundle.getString("expires_in");
		if (expiresIn != null && expiresIn.length() > 0) {
			accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
		return accessToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}

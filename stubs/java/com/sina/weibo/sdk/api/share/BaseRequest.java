package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's request base (com.sina.weibo.sdk.api.share.BaseRequest). */
public abstract class BaseRequest {
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putString("_weibo_transaction", transaction);
	}
}

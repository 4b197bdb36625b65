package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's message (com.sina.weibo.sdk.api.WeiboMultiMessage): the media part the app sets. */
public class WeiboMultiMessage {
	public BaseMediaObject mediaObject;

	public void toBundle(Bundle bundle) {
		if (mediaObject != null) {
			mediaObject.toBundle(bundle);
		}
	}
}

package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Weibo SDK's media object base (com.sina.weibo.sdk.api.BaseMediaObject). */
public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	public void toBundle(Bundle bundle) {
		bundle.putString("_weibo_message_identify", identify);
		bundle.putString("_weibo_message_title", title);
		bundle.putString("_weibo_message_description", description);
		bundle.putString("_weibo_message_action_url", actionUrl);
		bundle.putByteArray("_weibo_message_thumb", thumbData);
	}
}

package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the old WeChat SDK's media message (com.tencent.mm.sdk.modelmsg.WXMediaMessage). */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	void toBundle(Bundle bundle) {
		bundle.putString("_wxobject_title", title);
		bundle.putString("_wxobject_description", description);
		bundle.putByteArray("_wxobject_thumbdata", thumbData);
		if (mediaObject != null) {
			mediaObject.serialize(bundle);
		}
	}

	public interface IMediaObject {
		void serialize(Bundle bundle);
	}
}

package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the old WeChat SDK's web page object (com.tencent.mm.sdk.modelmsg.WXWebpageObject). */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
	}
}

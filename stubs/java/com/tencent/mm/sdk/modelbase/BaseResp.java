package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp), read from WeChat's Intent extras. */
public class BaseResp {
	public int errCode;
	public String errStr;
	private int type;

	public int getType() {
		return type;
	}

	public void fromBundle(Bundle bundle) {
		type = bundle.getInt("_wxapi_command_type");
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
	}
}

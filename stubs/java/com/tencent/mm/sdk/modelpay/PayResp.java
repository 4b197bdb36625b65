package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the old WeChat SDK's pay response (com.tencent.mm.sdk.modelpay.PayResp). */
public class PayResp extends BaseResp {
	public String extData;

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		extData = bundle.getString("_wxapi_payresp_extdata");
	}
}

/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat API object for the given
 * context, registers the app ID with it and logs a debug line.
 */
package cn.solvadex.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.solvadex.mall.common.OShoppingLog;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	public static final String TAG = AppRegister.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WX_APP_ID");
		OShoppingLog.d(TAG, "IWXAPI AppRegister onReceive");
		
		
	}

}

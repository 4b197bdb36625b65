/*
 * Receives WeChat callback intents and, on a payment response, opens the pay-return web page in
 * WebViewActivity, then closes itself. onCreate and onNewIntent both pass the current intent to
 * the shared OApplication.IWXAPI, which calls back onReq or onResp on this activity. onResp reads
 * the pay sequence from the response and hands it to netWXPayOnServer, which builds the URL with
 * the stored UDID and launches the web view.
 */
package cn.solvadex.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.WebViewActivity;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Process Wechatpay
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OApplication.IWXAPI.handleIntent(getIntent(), this);
        aq = new AQuery(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OShoppingLog.d(TAG, "WXPayEntryActivity onNewIntent");
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        OApplication.IWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            String msg = "callback" + resp.errStr + "; code= " + String.valueOf(resp.errCode);
            OShoppingLog.d(TAG, "WXPayEntryActivity onResp msg => " + msg);

            // The cast relies on the type check above letting through only type 5 responses.
            // extData is read as the pay sequence.
            String payseq = ((PayResp) resp).extData;
            OShoppingLog.d(TAG, "WXPayEntryActivity onResp extData(payseq) => " + payseq);

            netWXPayOnServer(payseq, resp.errCode);
        }
    }

    private void netWXPayOnServer(String payseq, int code) {

        String URL = "https://m.mall.example/mall/order/weixinApp_pay_return.htm";
        StringBuilder sb = new StringBuilder();
        sb.append(URL);
        sb.append("?payseq=" + payseq);
        sb.append("&udid=" + PrefManager.getInstance(WXPayEntryActivity.this).getUDID());
        OShoppingLog.d(TAG, "netWXPayOnServer URL => " + sb.toString());

        Intent i = new Intent(WXPayEntryActivity.this, WebViewActivity.class);
        i.putExtra("web_url", sb.toString());
        // CLEAR_TOP together with SINGLE_TOP reuses an existing WebViewActivity in the task.
        // Activities above it are removed, and the URL arrives through its onNewIntent instead of
        // creating a new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);

        // Called right after startActivity so the switch shows no animation. finish then removes
        // this activity from the back stack.
        overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
        finish();

    }

    @Override
    protected void onDestroy() {
        // aq is created in onCreate, so this step depends on onCreate having run. It cancels
        // pending AQuery requests and dismisses its dialog before the activity is destroyed.
        aq.ajaxCancel();
        aq.dismiss();
        super.onDestroy();
    }
}

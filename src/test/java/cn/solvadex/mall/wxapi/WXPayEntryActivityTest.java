/*
 * Starts WXPayEntryActivity with Intent extras shaped like a WeChat pay response and checks that
 * it opens WebViewActivity on the pay-return page with CLEAR_TOP and SINGLE_TOP, and then
 * finishes. The page's query combines the response's extData as payseq with the UDID saved in
 * setUp. A second response delivered through newIntent is handled the same way.
 */
package cn.solvadex.mall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.TestSupport;
import cn.solvadex.mall.activity.WebViewActivity;
import cn.solvadex.mall.sharedPref.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// This value must appear as the udid query parameter of every pay-return URL.
		PrefManager.getInstance(RuntimeEnvironment.getApplication()).setUDID("udid-42");
	}

	/** What WeChat hands back after a payment: command type 5, the result code and the order's extData. */
	private static Intent payResponse(String extData, int errCode) {
		// These are the keys that BaseResp and PayResp read in fromBundle: the command type,
		// errCode and extData.
		return new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode)
				.putExtra("_wxapi_payresp_extdata", extData);
	}

	@Test
	public void payResponseOpensPayReturnPageAndFinishes() {
		ActivityController<WXPayEntryActivity> controller =
				Robolectric.buildActivity(WXPayEntryActivity.class, payResponse("PS1001", 0)).setup();
		WXPayEntryActivity entry = controller.get();

		Intent page = shadowOf(entry).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://m.mall.example/mall/order/weixinApp_pay_return.htm?payseq=PS1001&udid=udid-42",
				page.getStringExtra("web_url"));
		// Flags are tested by mask, since other flags may be set as well.
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertTrue(entry.isFinishing());

		// WeChat reaching the (single-top) entry again: the new response is handled the same way.
		controller.newIntent(payResponse("PS1002", -2));
		assertEquals("https://m.mall.example/mall/order/weixinApp_pay_return.htm?payseq=PS1002&udid=udid-42",
				shadowOf(entry).getNextStartedActivity().getStringExtra("web_url"));
	}
}

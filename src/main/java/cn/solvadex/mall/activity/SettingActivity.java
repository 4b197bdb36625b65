/*
 * Runs the settings screen: app version, phone and email links, two terms pages, logout, region
 * choice, cache clearing, and push and video toggles whose state is kept in PrefManager. AQuery
 * binds each view to a handler by method name, so a handler rename must also change the string
 * passed to clicked(). The shared isClick flag is a busy guard. Logout and cache clearing set it,
 * and while it is set the click handlers and back navigation do nothing. Logout posts the site
 * cookies to the server, rebuilds the cookie store from the reply, clears the login preferences
 * and returns to MainActivity.
 */
package cn.solvadex.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonToast;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.URLGroup;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

public class SettingActivity extends BaseActivity {

	public static final String TAG = SettingActivity.class.getSimpleName();

	private TextView txtTerms;
	private TextView txtTakeBackTerms;

	private TextView nowLocation;
	private String[] allLocationArray;
	private int mSelectLocation = 0;

	private TextView mTextNoti;
	private CheckBox mCheckboxNoti;

	private TextView mTextVideo;
	private CheckBox mCheckboxVideo;
	/**
	 * Set while a logout request or a cache clear is pending. It is cleared in ResultlogOut on
	 * every path and in the delayed cache runnable.
	 */
	private boolean isClick = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_setting;
	}

	private void initView() {
		setHeaderTitle(getString(R.string.setting));
		setHeaderLayout(2);

		baseAq.id(R.id.txt_version).text(SystemUtil.getAppVersion(this));

		// The string names a public no-argument method on this activity, which AQuery finds by
		// reflection when the view is clicked.
		baseAq.id(R.id.txt_tel).clicked(this, "btnTel");
		baseAq.id(R.id.txt_email).clicked(this, "btnEmail");

		txtTerms = (TextView) findViewById(R.id.txt_terms);
		txtTerms.setPaintFlags(txtTerms.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		baseAq.id(txtTerms).clicked(this, "btnTerms");

		txtTakeBackTerms = (TextView) findViewById(R.id.txt_take_back_terms);
		txtTakeBackTerms.setPaintFlags(txtTakeBackTerms.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		baseAq.id(txtTakeBackTerms).clicked(this, "btnTakeBackTerms");

		// The logout row is shown only while the stored login flag is true; onResume recomputes
		// this so the row tracks a login made elsewhere.
		baseAq.id(R.id.layout_logout).clicked(this, "btnLogout")
				.visibility(
						PrefManager.getInstance(this).getLoginCheck() ? View.VISIBLE
								: View.GONE);

		nowLocation = (TextView) findViewById(R.id.setting_now_location_text);
		nowLocation.setText(PrefManager.getInstance(SettingActivity.this)
				.getMyLocationData().toString());
		baseAq.id(R.id.layout_set_location).clicked(this, "setLocation");

		baseAq.id(R.id.layout_clear_cash).clicked(this, "layoutClearCash");

		mTextNoti = (TextView) findViewById(R.id.text_noti);
		mTextVideo = (TextView) findViewById(R.id.text_video);

		baseAq.id(mTextNoti).textColor(
				getResources().getColor(R.color.setting_font_gray));
		mCheckboxNoti = (CheckBox) findViewById(R.id.checkbox_noti);
		mCheckboxNoti.setChecked(PrefManager.getInstance(this).getPushKind());
		baseAq.id(mCheckboxNoti).clicked(this, "checkboxNoti");

		// Applies the stored push choice at start-up. isClick is still false here, so the call
		// sets the label colour, resumes or stops push, and writes the same value back.
		checkboxNoti();

		baseAq.id(mTextVideo).textColor(
				getResources().getColor(R.color.setting_font_gray));
		mCheckboxVideo = (CheckBox) findViewById(R.id.checkbox_video);
		mCheckboxVideo.setChecked(PrefManager.getInstance(this)
				.getPlayVideoUseNetWork());
		baseAq.id(mCheckboxVideo).clicked(this, "checkboxVideo");

		// Same start-up pass for the video toggle, so its label colour matches the stored value.
		checkboxVideo();
	}

	/**
	 * Runs after initView, but the array is only read by setLocation, which can fire only after
	 * init has finished.
	 */
	private void initData() {
		allLocationArray = getResources().getStringArray(
				R.array.all_location_setting);
	}

	public void btnTel() {
		if (!isClick) {
			quickMenuClose();
			String telNo = "tel:"
					+ getResources().getString(R.string.tel_value);
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telNo));
			startActivity(intent);
			overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		}
	}

	public void btnEmail() {
		if (!isClick) {
			quickMenuClose();
			String email = "mailto:"
					+ getResources().getString(R.string.email_value);
			Uri uri = Uri.parse(email);
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(i);
			overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		}
	}

	public void btnTerms() {
		if (!isClick) {
			quickMenuClose();
			Intent i = new Intent(SettingActivity.this,
					PopUpWebviewActivity.class);
			i.putExtra("web_url", URLGroup.WEB.TERMS);
			startActivity(i);
			overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		}
	}

	public void btnTakeBackTerms() {
		if (!isClick) {
			quickMenuClose();
			Intent i = new Intent(SettingActivity.this,
					PopUpWebviewActivity.class);
			i.putExtra("web_url", URLGroup.WEB.TAKE_BACK_TERMS);
			startActivity(i);
			overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		}
	}

	public void btnLogout() {
		if (!isClick) {
			// Blocks repeat taps and back navigation until ResultlogOut runs.
			isClick = true;
			String cookies = CookieManager.getInstance().getCookie(
					"http://m.shop.example");

			AjaxCallback<String> cb = new AjaxCallback<String>();
			cb.url("https://m.shop.example/mall/customer/logout.htm").type(
					String.class).weakHandler(this, "ResultlogOut");
			// The WebView's cookies go along so the server can identify the session being logged
			// out.
			cb.header("Cookie", cookies);

			// progress() shows the spinner while the request runs; the reply is delivered to
			// ResultlogOut through a weak reference to this activity.
			baseAq.progress(R.id.progress_category).ajax(cb);
		}
	}

	public void ResultlogOut(String url, String result, AjaxStatus status) {
		try {

			// Success needs both code 200 and the message "OK"; any other reply just releases the
			// guard.
			if (status.getCode() == 200 && status.getMessage().equals("OK")) {

				CookieManager cookieManager = CookieManager.getInstance();
				String beforeCookies = cookieManager
						.getCookie("http://m.shop.example");
				// With no stored cookies the array is empty, so the restore loop below does
				// nothing.
				String[] oldCookies = beforeCookies == null ? new String[0]
						: Pattern.compile(";").split(beforeCookies);
				// Clears cookies for every site, not only this host; only the names saved in
				// oldCookies are written back.
				cookieManager.removeAllCookie();

				List<Cookie> cookies = status.getCookies();

				// Restore the previous cookies, taking the server's value where it sent one back
				if (!cookies.isEmpty()) {
					// Example: stored "a=1; b=2" with a reply cookie b=3 ends as a=1 and b=3.
					// Reply cookies whose names were not stored are not added. An empty reply
					// leaves the store empty. The name is trimmed because entries after the first
					// keep the space that follows each ';'.
					for (int i = 0; i < oldCookies.length; i++) {
						String name = oldCookies[i].split("=")[0].trim();
						boolean replaced = false;
						for (int j = 0; j < cookies.size(); j++) {
							if (name.equals(cookies.get(j).getName())) {
								String cookieString = cookies.get(j).getName()
										+ "=" + cookies.get(j).getValue();
								cookieManager.setCookie(
										"http://m.shop.example", cookieString);
								replaced = true;
							}
						}
						if (!replaced) {
							cookieManager.setCookie("http://m.shop.example",
									oldCookies[i]);
						}
					}
				}

				// Wipes the local login state so the rest of the app treats the user as a guest.
				PrefManager pref = PrefManager.getInstance(this);

				pref.setCartBadgeCount(0);
				pref.setLoginCheck(false);
				pref.setUSERID(null);
				pref.setOssCustID(null);

				Intent i = new Intent(this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and finishes the
				// activities above it, instead of stacking a new copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right,
						R.anim.slide_sub_right);

				new CommonToast(this, getResources().getString(
						R.string.logout_message));
				this.finish();
				isClick = false;
			} else {
				isClick = false;
			}

		} catch (Exception e) {
			// Any failure while handling the reply leaves the user on this screen with the guard
			// released, so logout can be tried again.
			isClick = false;

		}
	}

	public void checkboxNoti() {
		if (!isClick) {
			OShoppingLog.d(TAG, "checkboxNoti");
			if (mCheckboxNoti.isChecked()) {
				mTextNoti.setTextColor(getResources().getColor(
						R.color.setting_font_black));
				// JPush delivery is switched on or off at once, to match the box; the preference
				// is saved afterwards.
				JPushInterface.resumePush(this);
			} else {
				mTextNoti.setTextColor(getResources().getColor(
						R.color.setting_font_gray));
				JPushInterface.stopPush(this);
			}

			PrefManager.getInstance(this).setPushKind(
					mCheckboxNoti.isChecked());
		}
	}

	/**
	 * Only saves the preference and sets the label colour. Whatever plays video reads
	 * setPlayVideoUseNetWork's value elsewhere.
	 */
	public void checkboxVideo() {
		if (!isClick) {
			OShoppingLog.d(TAG, "checkboxVideo");

			if (mCheckboxVideo.isChecked()) {
				PrefManager.getInstance(this).setPlayVideoUseNetWork(true);
				mTextVideo.setTextColor(getResources().getColor(
						R.color.setting_font_black));
			} else {
				PrefManager.getInstance(this).setPlayVideoUseNetWork(false);
				mTextVideo.setTextColor(getResources().getColor(
						R.color.setting_font_gray));
			}
		}
	}

	public void layoutClearCash() {
		if (!isClick) {
			isClick = true;
			// The Handler is created on the UI thread during a click, so the runnable also runs on
			// the UI thread about one second later.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clears AQuery's in-memory bitmap cache first, then starts the asynchronous
					// file-cache cleanup, and then tells the user.
					BitmapAjaxCallback.clearCache();
					AQUtility.cleanCacheAsync(SettingActivity.this, 0, 0);
					new CommonToast(SettingActivity.this, getResources()
							.getString(R.string.clear_cash_toast));
					// Back navigation and the other handlers stay blocked for the whole one-second
					// delay.
					isClick = false;
				}
			}, 1000l);
		}
	}

	public void setLocation() {
		if (!isClick) {
			String nowLocationString = PrefManager.getInstance(
					SettingActivity.this).getMyLocationData();
			int nowLocationInt = 0;

			// Finds the stored region's index to preselect it. With no match the index stays 0, so
			// the first item is checked; if the array has a duplicate, the last match wins.
			for (int searchValue = 0; searchValue < allLocationArray.length; searchValue++) {
				if (allLocationArray[searchValue].equals(nowLocationString)) {
					nowLocationInt = searchValue;
				}
			}

			new AlertDialog.Builder(this)
					.setSingleChoiceItems(allLocationArray, nowLocationInt,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A choice is saved, shown in the row label, and the dialog
									// closes at once, without an OK button.
									PrefManager.getInstance(
											SettingActivity.this)
											.setMyLocationData(
													allLocationArray[which]);
									nowLocation
											.setText(allLocationArray[which]);
									dialog.dismiss();

									new CommonToast(
											SettingActivity.this,
											getResources()
													.getString(
															R.string.location_toast));
								}
							}).show();
		}
	}

	@Override
	protected void moveToBack() {
		// The header back action is ignored while logout or cache clearing is pending, as in
		// onBackPressed.
		if (!isClick) {
			this.finish();
			overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
		}
	}

	@Override
	public void onBackPressed() {
		if (!isClick) {
			this.finish();
			overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Ends the Umeng page session that onResume started, using the same page name, so the two
		// calls stay paired.
		UmengDefine pageName = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> SettingActivity onPause => " + pageName.SETTING);
		MobclickAgent.onPageEnd(pageName.SETTING);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Rebinding the click is harmless; the point is to refresh the logout row's visibility
		// after returning from other screens.
		baseAq.id(R.id.layout_logout).clicked(this, "btnLogout")
				.visibility(
						PrefManager.getInstance(this).getLoginCheck() ? View.VISIBLE
								: View.GONE);

		UmengDefine pageName = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> SettingActivity onResume => " + pageName.SETTING);
		MobclickAgent.onPageStart(pageName.SETTING);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void moveToWebview(String url) {

		// Opens the full-screen web view with the same "web_url" extra key that the terms pages
		// pass to PopUpWebviewActivity.
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("web_url", url);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);

	}
}

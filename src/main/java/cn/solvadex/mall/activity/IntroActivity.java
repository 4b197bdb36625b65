/*
 * Runs the app's start-up behind an animated splash screen as a chain of numbered stages, each
 * sent as a message to one Handler that dispatches on the number. Most stages do one job and then
 * send the next number, so control passes through device id setup, a server version check,
 * category downloads into a tree stored as JSON in preferences, a login cookie check, the cart
 * count and the push setting, and ends by opening either the location screen or the main screen.
 * Stages from 100 up open error or download dialogs, and the network error dialog can resend the
 * last normal stage to retry it. The Handler must exist before the first stage is sent, and the
 * category stages must run in order because later ones append to the tree the first one writes.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.category.CategoryData;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * アプリのIntro初期化Activityクラス
 */
public class IntroActivity extends Activity {
	public static final String TAG = IntroActivity.class.getSimpleName();

	/** intro ステージ */
	private int mStage = 20;
	/**
	 * Last stage below 100 that was handled. The retry button of the network error dialog resends
	 * it, so a network failure during stage 6 (which sends 100) retries stage 6 rather than
	 * starting over.
	 */
	private int beforeStage = 0;

	/**
	 * Receives every stage message. It is null until introProcess() runs, so no stage may be sent
	 * before that call.
	 */
	private Handler mHandler = null;

	/** クエリ */
	private AQuery aq;
	/** ダイオログ */
	private Dialog dialog;
	/** 設定 */
	private PrefManager pref;

	/** 移動先のアクティビティ */
	private String targetActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept until the last stage and passed on under the same extra name to whichever screen
		// opens next; it is null when the launching intent has no such extra.
		this.targetActivity = getIntent().getStringExtra("target_activity");

		// Registered with OApplication here and removed again in onDestroy.
		OApplication.addActivity(this);
		setContentView(R.layout.activity_intro);

		// Created before any stage runs; stage 10 later reads or clears WebView cookies through
		// CookieManager.
		CookieSyncManager.createInstance(IntroActivity.this);

		aq = new AQuery(this);
		pref = PrefManager.getInstance(IntroActivity.this);

		// Activtyアニメーション
		final ImageView loadingIv = (ImageView) findViewById(R.id.img_intro);
		final AnimationDrawable loadingIvAnim = (AnimationDrawable) loadingIv
				.getDrawable();
		// Started from a Runnable posted to the view, so it runs once the view is attached rather
		// than during onCreate itself.
		loadingIv.post(new Runnable() {
			@Override
			public void run() {
				loadingIvAnim.start();
			}
		});

		// 初期化スタートメッセージセット
		introProcess();
		// Sends stage 0, which starts the chain. This must come after introProcess(), because
		// mHandler is null until then.
		SystemUtil.setHandler(mHandler, 0);
	}

	private void introProcess() {
		// Created from onCreate on the main thread, so every stage runs on the main looper one
		// message at a time, including stages sent from network callbacks.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The stage number travels in the message's data bundle under the STAGE key. A
				// message without that key reads as 0 and restarts at the UDID check.
				mStage = msg.getData().getInt("STAGE");
				// 100以上はエラー系ステージ
				if(mStage<100){
					beforeStage = mStage;
				}
				OShoppingLog.d(TAG, "mStage_S=" + mStage);
				// Stages normally arrive in the order 0, 1, 5, 6, 7, 8, 10, 11 (only when logged
				// in), 12 and 20. Numbers 100 to 102 open dialogs, and a number with no case does
				// nothing.
				switch (mStage) {
				case 0:
					checkUdid();
					break;
				case 1:
					netAppVersion();
					break;
				case 5:
					netCategoryCode();
					break;
				case 6:
					netCategoryDress();
					break;
				case 7:
					netCategoryAcc();
					break;
				case 8:
					netCategoryBeauty();
					break;
				case 9:
					netCategoryFly();
					break;
				case 10:
					netLoginInfo();
					break;
				case 11:
					netCartCount();
					break;
				case 12:
					// When the first-run flag reads false, the push setting is set to true before
					// the check below reads it.
					if(!pref.getFirstAppRun()){
						pref.setPushKind(true);
					}
					// A disabled push setting stops JPush for this app; an enabled one leaves push
					// as it is.
					if(!pref.getPushKind()){
						JPushInterface.stopPush(IntroActivity.this);
					}
					// Stage 12 always ends by sending 20.
					SystemUtil.setHandler(mHandler, 20);
					break;
				case 20:
					// Waits one second on a new main-thread Handler before leaving, so the splash
					// stays up briefly after loading finishes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The same first-run flag read in stage 12 picks the next screen:
							// false goes to location setting, true goes to the main screen.
							if (!pref.getFirstAppRun()) {
								moveToSetLocation();
							} else {
								moveToMain();
							}
						}
					}, 1000);
					break;
				// Error stages only open dialogs; the chain continues only if a dialog button
				// sends another stage.
				case 100:
					errorNetworkDialog();
					break;
				case 101:
					errorNetworkSeverDialog();
					break;
				case 102:
					downLoadAPKDialog();
					break;
				}
			}
		};
	}

	/**
	 * UDID設定
	 */
	private void checkUdid() {
		// An id already stored is kept. A new one is generated only when none is stored, and it is
		// saved only if SystemUtil.isNull does not flag it.
		String udid = pref.getUDID();
		if(SystemUtil.isNull(udid)){
			udid = SystemUtil.getUniqueID(this);
			OShoppingLog.d(TAG, "UDID="+ udid);
			if(!SystemUtil.isNull(udid)){
				pref.setUDID(udid);
			}
		}
		// Moves on to stage 1 even when no id could be stored.
		SystemUtil.setHandler(mHandler, 1);
	}

	/**
	 * App Version Control
	 */
	private void netAppVersion() {
		String udidQuery = "&udid=" + pref.getUDID();
		String appVersionQuery = "&appVersion="
				+ SystemUtil.getAppVersion(IntroActivity.this);
		String osVersionQuery = "&osVersion=" + SystemUtil.getOSVersion();

		// The answer carries success and an appVerList. Only its first entry is read, giving the
		// minimum supported version (appMinVer) and the latest version (appVer).
		final String url = "http://m.mall.example/mall/svc/appmgr/appVerCheck?wt=json&osType=android"
				+ udidQuery + appVersionQuery + osVersionQuery;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				// Only a network-level failure goes to the retryable stage 100. A null body or
				// success=false goes to 101, whose dialog offers only exit.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					SystemUtil.setHandler(mHandler, 100);
				} else if (result != null) {
					OShoppingLog.d(TAG, "AppVersion result=" + result.toString());
					if (result.optBoolean("success")) {
						JSONArray appVerList = result.optJSONArray("appVerList");
						if (appVerList.length() > 0) {
							final String minVersion = appVerList.optJSONObject(0).optString(
									"appMinVer");
							final String currentVersion = appVerList.optJSONObject(0).optString(
									"appVer");
							// checkAppVersion sends the next stage itself, either directly or from
							// a dialog button.
							checkAppVersion(minVersion, currentVersion);
						} else {
							// An empty version list skips the update check and goes straight to
							// the category stages.
							SystemUtil.setHandler(mHandler, 5);
						}
					} else {
						SystemUtil.setHandler(mHandler, 101);
					}
				} else {
					SystemUtil.setHandler(mHandler, 101);
				}
			}
		});
	}

	/**
	 * @param minVersion
	 * @param currentVersion
	 */
	private void checkAppVersion(String minVersion, String currentVersion) {
		// The forced check runs first, so when both apply only the forced dialog shows. With 1.2.0
		// installed: minimum 1.3 gives the forced dialog; minimum 1.0 with latest 1.2.1 gives the
		// optional dialog; minimum 1.0 with latest 1.2 continues to stage 5.
		if (isForcedUpdate(minVersion)) {
			updateAppForceDialog(minVersion);
		} else if (isUpdate(currentVersion)) {
			updateAppDialog(currentVersion);
		} else {
			SystemUtil.setHandler(mHandler, 5);
		}
	}

	/**
	 * 最小サポートバージョン判定
	 * 
	 * @param version
	 * @return
	 */
	private boolean isForcedUpdate(String version) {
		// An empty or null minimum never forces an update. Otherwise the update is forced only
		// when the minimum is strictly newer than the installed version, so equal versions pass.
		return !TextUtils.isEmpty(version)
				&& compareVersion(version, SystemUtil.getAppVersion(IntroActivity.this)) > 0;
	}

	/**
	 * 最新バージョン判定
	 * 
	 * @param version
	 * @return
	 */
	private boolean isUpdate(String version) {
		// Same test as isForcedUpdate, but fed the latest version, so it only decides whether the
		// optional dialog appears.
		return !TextUtils.isEmpty(version)
				&& compareVersion(version, SystemUtil.getAppVersion(IntroActivity.this)) > 0;
	}

	/**
	 * バージョン比較（ドット区切りの数字ごと、足りない桁は0）
	 * 
	 * @param version
	 * @param other
	 * @return versionが大きければ正、小さければ負、同じなら0
	 */
	private int compareVersion(String version, String other) {
		// split takes a regular expression, hence the escaped dot. Each part must be a plain
		// integer, or Integer.parseInt throws NumberFormatException out of this method.
		String[] versionParts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		// Loops over the longer of the two part lists and treats missing parts as 0, so 1.2 and
		// 1.2.0 compare equal.
		for (int i = 0; i < Math.max(versionParts.length, otherParts.length); i++) {
			// Returns the first nonzero difference itself, not just its sign: 1.10 against 1.9
			// gives 10 - 9 = 1, and 2.0 against 2.3 gives -3. Parts compare as numbers, so 1.10 is
			// newer than 1.9.
			int difference = (i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0)
					- (i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	/**
	 * 強制アップデートダイオログ
	 * 
	 * @param version
	 */
	private void updateAppForceDialog(final String version) {
		// The message resource is filled with the installed version first and the required version
		// second.
		final String updateComment = getResources().getString(R.string.force_update,SystemUtil.getAppVersion(IntroActivity.this),version);
		dialog = new CustomOneButtonDialog(IntroActivity.this)
				.titleVisibility(false)
				.message(updateComment)
				.buttonClick(new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						// The only button leads to stage 102, the download; this dialog has no
						// path back into the normal stages.
						SystemUtil.setHandler(mHandler,	102);
					}
				});
		dialog.show();
	}

	/**
	 * アップデートダイオログ
	 * 
	 * @param version
	 */
	private void updateAppDialog(final String version) {
		final String updateComment = getResources().getString(R.string.update,SystemUtil.getAppVersion(IntroActivity.this),version);
		dialog = new CustomTwoButtonDialog(IntroActivity.this)
				.titleVisibility(false)
				.message(updateComment)
				.positiveButtonLabel(R.string.ok)
				.negativeButtonLabel(R.string.cancel)
				.positiveButtonClick(
						new CustomOneButtonDialog.ButtonClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
								// OK downloads the new build through stage 102. Cancel, below,
								// continues start-up at stage 5 with the installed version.
								SystemUtil.setHandler(mHandler,102);
							}
						})
						.negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
								SystemUtil.setHandler(mHandler,
										5);
							}
						});
		dialog.show();
	}

	/**
	 * カテゴリーコード取得
	 */
	private void netCategoryCode() {
		// Reads the top-level category list and stores a display name for codes 258, 281 and 201.
		// These are the same codes requested by stages 6, 7 and 8.
		String udidQuery = "&udid=" + pref.getUDID();
		String versionQuery = "&version="
				+ SystemUtil.getAppVersion(IntroActivity.this);
		final String url = "http://m.mall.example/mall/svc/index/getCategoryList1Depth?wt=json&isApp=a"
				+ udidQuery + versionQuery;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				// Any answer other than a network failure, including a null body or success=false,
				// still goes on to stage 6, leaving the stored names unchanged.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					SystemUtil.setHandler(mHandler, 100);
				} else {
					if (result != null) {
						OShoppingLog.d(TAG, "CATEGORY_CODE_INFO result=" + result.toString());
						if (result.optBoolean("success")) {
							JSONArray majorList = result.optJSONArray("dispCategoryList");
							if (majorList.length() > 0) {
								for (int i = 0; i < majorList.length(); i++) {
									JSONObject majorData = majorList.optJSONObject(i);
									// カテゴリーコード
									int categoryCode = majorData.optInt("seqCateNum");
									// カテゴリー名
									String categoryName = majorData.optString("cateNm").trim();
									// A blank name from the server falls back to a bundled string
									// resource. Entries with any other code only trigger the reset
									// below.
									if(258==categoryCode){
										//シリーズコードがドレス
										if(!SystemUtil.isNull(categoryName)){
											pref.setCategoryDressName(categoryName);
										}else{
											pref.setCategoryDressName(getResources().getString(R.string.category_dress));
										}
									}else if(281==categoryCode){
										//シリーズコードがアクセサリ
										if(!SystemUtil.isNull(categoryName)){
											pref.setCategoryAccName(categoryName);
										}else{
											pref.setCategoryAccName(getResources().getString(R.string.category_acc));
										}

									}else if(201==categoryCode){
										//シリーズコードが美容
										if(!SystemUtil.isNull(categoryName)){
											pref.setCategoryBeautyName(categoryName);
										}else{
											pref.setCategoryBeautyName(getResources().getString(R.string.category_beauty));
										}

									}
									// Runs once per entry, so the Fly name is cleared whenever the
									// list is non-empty, whichever codes it holds.
									pref.setCategoryFlyName(null);
								}
							}
						}
					}
					SystemUtil.setHandler(mHandler,
							6);
				}
			}
		});
	}

	/**
	 * ドレスカテゴリー取得
	 */
	private void netCategoryDress() {
		String udidQuery = "&udid="+ PrefManager.getInstance(IntroActivity.this).getUDID();
		String versionQuery = "&version="+ SystemUtil.getAppVersion(IntroActivity.this);
		// Requests category 258. Only dispMCategoryList and dispSCategoryList are read from the
		// answer.
		final String url = "http://m.mall.example/mall/svc/products/category/258?wt=json&sortCondition=NEWITEM&page=1&rowPerPage=1&isApp=a"
				+ udidQuery
				+ versionQuery;
		aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject result,
							AjaxStatus status) {
						if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
							SystemUtil.setHandler(mHandler,
									100);
						} else {
							if (result != null) {
								OShoppingLog.d(TAG,"CATEGORY_DRESS result=" + result.toString());
								if (result.optBoolean("success")) {
									JSONArray majorList = result.optJSONArray("dispMCategoryList");
									JSONArray subList = result.optJSONArray("dispSCategoryList");
									int majorSize = majorList.length();
									int subSize = subList.length();
									// Root of the stored tree: a fixed name and no number. Stages
									// 7 to 9 deserialize this root and add their own series beside
									// the one built here.
									CategoryData dress = new CategoryData(); // Series
																				// Topメニュー
									dress.CategroyName = "category";
									dress.CategroyNum = null;
									// With an empty major list nothing is stored, and the tree
									// stored earlier stays as it is.
									if (majorSize > 0) {
										CategoryData series = new CategoryData(); // Series
																					// Topメニュー
										series.CategroyName = majorList.optJSONObject(0).optString("shopNm1");
										series.CategroyNum = majorList.optJSONObject(0).optString("seqCateNum1");
										// First child of the series is an "all" node numbered like
										// the series. Its children are another "all" node plus
										// every sub entry, whichever major entry each belongs to.
										CategoryData allDress = new CategoryData(); // ドレス
																					// 小カテゴリ定義
										allDress.CategroyName = getResources().getString(R.string.all);
										allDress.CategroyNum = series.CategroyNum;
										CategoryData allSeason = new CategoryData(); // 季節
																						// 小カテゴリ定義
										allSeason.CategroyName = getResources().getString(R.string.all);
										allSeason.CategroyNum = series.CategroyNum;
										allDress.subCategory.add(allSeason);
										for (int i = 0; i < subSize; i++) { // SUB（季節）
																			// カテゴリー
											JSONObject typeData = subList.optJSONObject(i);
											CategoryData sub = new CategoryData();
											sub.CategroyName = typeData.optString("shopNm3").trim();
											// Sub numbers are path-like: seqCateNum1 258,
											// seqCateNum2 300 and seqCateNum3 310 give
											// 258/300/310.
											sub.CategroyNum = typeData.optString("seqCateNum1").trim()
													+ "/"
													+ typeData.optString("seqCateNum2").trim()
													+ "/"
													+ typeData.optString("seqCateNum3").trim();
											allDress.subCategory.add(sub);
										}
										series.subCategory.add(allDress);
										// Each major entry becomes a sibling of the "all" node. It
										// holds its own "all" entry and only the sub entries whose
										// seqCateNum2 equals its own.
										for (int j = 0; j < majorSize; j++) { // MAJOR（ドレス）
																				// カテゴリー
											JSONObject typeData = majorList.optJSONObject(j);
											CategoryData parant = new CategoryData();
											parant.CategroyName = typeData.optString("shopNm2").trim();
											parant.CategroyNum = typeData.optString("seqCateNum2");
											CategoryData all = new CategoryData(); // 季節
																					// 小カテゴリ定義
											all.CategroyName = getResources().getString(R.string.all);
											// The major's "all" entry uses a two-part number such
											// as 258/300, one level above the three-part sub
											// numbers.
											all.CategroyNum = typeData.optString("seqCateNum1").trim() + "/"
															+ typeData.optString("seqCateNum2").trim();
											parant.subCategory.add(all); // 季節など小カテゴリーを追加済
											for (int k = 0; k < subSize; k++) { // SUB（季節）
																				// カテゴリー
												JSONObject sub = subList.optJSONObject(k);
												// Matching compares the untrimmed seqCateNum2 values
												// on both sides exactly.
												String subCategroyNum = sub.optString("seqCateNum2"); // SUB（季節）
																										// カテゴリー
																										// ID
												if (parant.CategroyNum.equals(subCategroyNum)) { // MAJOR（ドレス）
																									// カテゴリー
																									// ＞＞＞
																									// IDの下位SUB（季節）
																									// カテゴリー
																									// ID
													CategoryData season = new CategoryData();
													season.CategroyName = sub.optString("shopNm3").trim();
													season.CategroyNum  = sub.optString("seqCateNum1").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum2").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum3").trim();
													parant.subCategory.add(season);
												}
											}
											series.subCategory.add(parant);
										}
										// Resulting shape: root, then series, then the "all" node
										// followed by one node per major entry, each with an "all"
										// child and its matching subs.
										dress.subCategory.add(series);
										OShoppingLog.d(TAG,"CATEGORY_DRESS result=" + series);
										// This stage writes the whole tree afresh and replaces any
										// stored list. Stages 7 to 9 read it back and append to
										// it, so this stage must run before them.
										Gson gson = new Gson();
										pref.setCategoryList(gson.toJson(dress));

									}
								}
							}
							// Goes to stage 7 for every non-network outcome, including an empty
							// list or success=false.
							SystemUtil.setHandler(mHandler,7);
						}
					}
				});
	}

	/**
	 * アクセサリーカテゴリー取得
	 */
	private void netCategoryAcc() {
		String udidQuery = "&udid="+ PrefManager.getInstance(IntroActivity.this).getUDID();
		String versionQuery = "&version="+ SystemUtil.getAppVersion(IntroActivity.this);
		// Builds a series for category 281 exactly as stage 6 does, but appends it to the stored
		// tree instead of replacing it.
		final String url = "http://m.mall.example/mall/svc/products/category/281?wt=json&sortCondition=NEWITEM&page=1&rowPerPage=1&isApp=a"
				+ udidQuery
				+ versionQuery;
		aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject result, AjaxStatus status) {
						if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
							SystemUtil.setHandler(mHandler,	100);
						} else {
							if (result != null) {
								OShoppingLog.d(TAG, "CATEGORY_Acc result=" + result.toString());
								if (result.optBoolean("success")) {
									JSONArray majorList = result.optJSONArray("dispMCategoryList");
									JSONArray subList = result.optJSONArray("dispSCategoryList");
									int majorSize = majorList.length();
									int subSize = subList.length();
									if (majorSize > 0) {
										CategoryData series = new CategoryData(); // Series
																					// Topメニュー
										series.CategroyName = majorList.optJSONObject(0).optString("shopNm1");
										series.CategroyNum = majorList.optJSONObject(0).optString("seqCateNum1");
										CategoryData allAcc = new CategoryData(); // アクセサリー
																					// 小カテゴリ定義
										allAcc.CategroyName = getResources().getString(R.string.all);
										allAcc.CategroyNum = series.CategroyNum;
										CategoryData allSeason = new CategoryData(); // 季節
																						// 小カテゴリ定義
										allSeason.CategroyName = getResources().getString(R.string.all);
										allSeason.CategroyNum = series.CategroyNum;
										allAcc.subCategory.add(allSeason);
										for (int i = 0; i < subSize; i++) { // SUB（季節）
																			// カテゴリー
											JSONObject typeData = subList.optJSONObject(i);
											CategoryData sub = new CategoryData();
											sub.CategroyName = typeData.optString("shopNm3").trim();
											sub.CategroyNum = typeData.optString("seqCateNum1").trim()
													+ "/"
													+ typeData.optString("seqCateNum2").trim()
													+ "/"
													+ typeData.optString("seqCateNum3").trim();
											allAcc.subCategory.add(sub);
										}
										series.subCategory.add(allAcc);
										for (int j = 0; j < majorSize; j++) { // MAJOR（アクセサリー）
																				// カテゴリー
											JSONObject typeData = majorList.optJSONObject(j);
											CategoryData parant = new CategoryData();
											parant.CategroyName = typeData.optString("shopNm2").trim();
											parant.CategroyNum = typeData.optString("seqCateNum2");
											CategoryData all = new CategoryData(); // 季節
																					// 小カテゴリ定義
											all.CategroyName = getResources().getString(R.string.all);
											all.CategroyNum = typeData.optString("seqCateNum1").trim() + "/"
															+ typeData.optString("seqCateNum2").trim();
											parant.subCategory.add(all); // 季節など小カテゴリーを追加済
											for (int k = 0; k < subSize; k++) { // SUB（季節）
																				// カテゴリー
												JSONObject sub = subList.optJSONObject(k);
												String subCategroyNum = sub.optString("seqCateNum2"); // SUB（季節）
																										// カテゴリー
																										// ID
												if (parant.CategroyNum.equals(subCategroyNum)) { // MAJOR（アクセサリー）
																									// カテゴリー
																									// ＞＞＞
																									// IDの下位SUB（季節）
																									// カテゴリー
																									// ID
													CategoryData season = new CategoryData();
													season.CategroyName = sub.optString("shopNm3").trim();
													season.CategroyNum  = sub.optString("seqCateNum1").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum2").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum3").trim();
													parant.subCategory.add(season);
												}
											}
											series.subCategory.add(parant);
										}
										OShoppingLog.d(TAG,"CATEGORY ACc result=" + series);
										// カテゴリー情報をSharedPreferencesに保存
										Gson gson = new Gson();
										// Reads back the stored JSON, adds this series as another
										// child of the root, and writes it all back. When stage 6
										// stored nothing in this run, the series joins whatever
										// tree was saved before.
										String data = pref.getCategoryList();
										CategoryData outData = gson.fromJson(data,CategoryData.class);
										outData.subCategory.add(series);
										pref.setCategoryList(gson.toJson(outData));

									}
								}
							}
							SystemUtil.setHandler(mHandler,8);
						}
					}
				});
	}

	/**
	 * 美容カテゴリー取得
	 */
	private void netCategoryBeauty() {
		String udidQuery = "&udid="+ PrefManager.getInstance(IntroActivity.this).getUDID();
		String versionQuery = "&version="+ SystemUtil.getAppVersion(IntroActivity.this);
		// Same construction for category 201, appended to the stored root after the earlier
		// series.
		final String url = "http://m.mall.example/mall/svc/products/category/201?wt=json&sortCondition=NEWITEM&page=1&rowPerPage=1&isApp=a"
				+ udidQuery
				+ versionQuery;
		aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject result, AjaxStatus status) {
						if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
							SystemUtil.setHandler(mHandler,	100);

						} else {
							if (result != null) {
								OShoppingLog.d(TAG,"CATEGORY_Acc result=" + result.toString());
								if (result.optBoolean("success")) {
									JSONArray majorList = result.optJSONArray("dispMCategoryList");
									JSONArray subList = result.optJSONArray("dispSCategoryList");
									int majorSize = majorList.length();
									int subSize = subList.length();
									if (majorSize > 0) {
										CategoryData series = new CategoryData(); // Series
																					// Topメニュー
										series.CategroyName = majorList.optJSONObject(0).optString("shopNm1");
										series.CategroyNum = majorList.optJSONObject(0).optString("seqCateNum1");
										CategoryData allBeauty = new CategoryData(); // 美容
																					// 小カテゴリ定義
										allBeauty.CategroyName = getResources().getString(R.string.all);
										allBeauty.CategroyNum = series.CategroyNum;
										CategoryData allSeason = new CategoryData(); // 季節
																						// 小カテゴリ定義
										allSeason.CategroyName = getResources().getString(R.string.all);
										allSeason.CategroyNum = series.CategroyNum;
										allBeauty.subCategory.add(allSeason);
										for (int i = 0; i < subSize; i++) { // SUB（季節）
																			// カテゴリー
											JSONObject typeData = subList.optJSONObject(i);
											CategoryData sub = new CategoryData();
											sub.CategroyName = typeData.optString("shopNm3").trim();
											sub.CategroyNum = typeData.optString("seqCateNum1").trim()
													+ "/"
													+ typeData.optString("seqCateNum2").trim()
													+ "/"
													+ typeData.optString("seqCateNum3").trim();
											allBeauty.subCategory.add(sub);
										}
										series.subCategory.add(allBeauty);
										for (int j = 0; j < majorSize; j++) { // MAJOR（美容）
																				// カテゴリー
											JSONObject typeData = majorList.optJSONObject(j);
											CategoryData parant = new CategoryData();
											parant.CategroyName = typeData.optString("shopNm2").trim();
											parant.CategroyNum = typeData.optString("seqCateNum2");
											CategoryData all = new CategoryData(); // 季節
																					// 小カテゴリ定義
											all.CategroyName = getResources().getString(R.string.all);
											all.CategroyNum = typeData.optString("seqCateNum1").trim() + "/"
															+ typeData.optString("seqCateNum2").trim();
											parant.subCategory.add(all); // 季節など小カテゴリーを追加済
											for (int k = 0; k < subSize; k++) { // SUB（季節）
																				// カテゴリー
												JSONObject sub = subList.optJSONObject(k);
												String subCategroyNum = sub.optString("seqCateNum2"); // SUB（季節）
																										// カテゴリー
																										// ID
												if (parant.CategroyNum.equals(subCategroyNum)) { // MAJOR（美容）
																									// カテゴリー
																									// ＞＞＞
																									// IDの下位SUB（季節）
																									// カテゴリー
																									// ID
													CategoryData season = new CategoryData();
													season.CategroyName = sub.optString("shopNm3").trim();
													season.CategroyNum  = sub.optString("seqCateNum1").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum2").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum3").trim();
													parant.subCategory.add(season);
												}
											}
											series.subCategory.add(parant);
										}
										OShoppingLog.d(TAG,"CATEGORY Beauty result=" + series);
										// カテゴリー情報をSharedPreferencesに保存
										Gson gson = new Gson();
										String data = pref.getCategoryList();
										CategoryData outData = gson.fromJson(data,CategoryData.class);
										outData.subCategory.add(series);
										pref.setCategoryList(gson.toJson(outData));
									}
								}
							}
							// Sends 10 next, so the login check follows this stage directly.
							SystemUtil.setHandler(mHandler,10);
						}
					}
				});
	}

	/**
	 * Flyカテゴリー取得
	 */
	private void netCategoryFly() {
		String udidQuery = "&udid="+ PrefManager.getInstance(IntroActivity.this).getUDID();
		String versionQuery = "&version="+ SystemUtil.getAppVersion(IntroActivity.this);
		// Same construction for category 305, also appended to the stored root, and also
		// continuing at stage 10.
		final String url = "http://m.mall.example/mall/svc/products/category/305?wt=json&sortCondition=NEWITEM&page=1&rowPerPage=1&isApp=a"
				+ udidQuery
				+ versionQuery;
		aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject result, AjaxStatus status) {
						if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
							SystemUtil.setHandler(mHandler,	100);

						} else {
							if (result != null) {
								OShoppingLog.d(TAG,"CATEGORY_Acc result=" + result.toString());
								if (result.optBoolean("success")) {
									JSONArray majorList = result.optJSONArray("dispMCategoryList");
									JSONArray subList = result.optJSONArray("dispSCategoryList");
									int majorSize = majorList.length();
									int subSize = subList.length();
									if (majorSize > 0) {
										CategoryData series = new CategoryData(); // Series
																					// Topメニュー
										series.CategroyName = majorList.optJSONObject(0).optString("shopNm1");
										series.CategroyNum = majorList.optJSONObject(0).optString("seqCateNum1");
										CategoryData allFly = new CategoryData(); // Fly
																					// 小カテゴリ定義
										allFly.CategroyName = getResources().getString(R.string.all);
										allFly.CategroyNum = series.CategroyNum;
										CategoryData allSeason = new CategoryData(); // 季節
																						// 小カテゴリ定義
										allSeason.CategroyName = getResources().getString(R.string.all);
										allSeason.CategroyNum = series.CategroyNum;
										allFly.subCategory.add(allSeason);
										for (int i = 0; i < subSize; i++) { // SUB（季節）
																			// カテゴリー
											JSONObject typeData = subList.optJSONObject(i);
											CategoryData sub = new CategoryData();
											sub.CategroyName = typeData
													.optString("shopNm3").trim();
											sub.CategroyNum = typeData
													.optString("seqCateNum1")
													.trim()
													+ "/"
													+ typeData.optString(
															"seqCateNum2").trim()
													+ "/"
													+ typeData.optString(
															"seqCateNum3").trim();
											allFly.subCategory.add(sub);
										}
										series.subCategory.add(allFly);
										for (int j = 0; j < majorSize; j++) { // MAJOR（Fly）
																				// カテゴリー
											JSONObject typeData = majorList.optJSONObject(j);
											CategoryData parant = new CategoryData();
											parant.CategroyName = typeData.optString("shopNm2").trim();
											parant.CategroyNum = typeData.optString("seqCateNum2");
											CategoryData all = new CategoryData(); // 季節
																					// 小カテゴリ定義
											all.CategroyName = getResources().getString(R.string.all);
											all.CategroyNum = typeData.optString("seqCateNum1").trim() + "/"
															+ typeData.optString("seqCateNum2").trim();
											parant.subCategory.add(all); // 季節など小カテゴリーを追加済
											for (int k = 0; k < subSize; k++) { // SUB（季節）
																				// カテゴリー
												JSONObject sub = subList.optJSONObject(k);
												String subCategroyNum = sub.optString("seqCateNum2"); // SUB（季節）
																										// カテゴリー
																										// ID
												if (parant.CategroyNum.equals(subCategroyNum)) { // MAJOR（Fly）
																									// カテゴリー
																									// ＞＞＞
																									// IDの下位SUB（季節）
																									// カテゴリー
																									// ID
													CategoryData season = new CategoryData();
													season.CategroyName = sub.optString("shopNm3").trim();
													season.CategroyNum  = sub.optString("seqCateNum1").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum2").trim() 
																		+ "/" 
																		+ sub.optString("seqCateNum3").trim();
													parant.subCategory.add(season);
												}
											}
											series.subCategory.add(parant);
										}
										OShoppingLog.d(TAG, "CATEGORY Fly result=" + series);
										// カテゴリー情報をSharedPreferencesに保存
										Gson gson = new Gson();
										String data = pref.getCategoryList();
										CategoryData outData = gson.fromJson(data,
												CategoryData.class);
										outData.subCategory.add(series);
										pref.setCategoryList(gson.toJson(outData));
									}
								}
							}
							SystemUtil.setHandler(mHandler,
									10);
						}
					}
				});
	}

	/**
	 * ログイン系情報チェック
	 */
	private void netLoginInfo() {

		// On the first run, before the flag is set, every WebView cookie is removed and the flag
		// is saved. The login request is then skipped for this start-up, which goes straight to
		// stage 12 with the stored user fields untouched.
		if(!pref.getBeforeCookiesDel()){
			//会員ID関連cookie削除
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
		    cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			//全削除済チェック
			pref.setBeforeCookiesDel(true);
			SystemUtil.setHandler(mHandler, 12);
		}else{
			// On later starts, the WebView cookies stored for the mall host are sent as the
			// request's Cookie header.
			String cookies = CookieManager.getInstance().getCookie(
					"http://m.mall.example");
			AjaxCallback<JSONObject> request = new AjaxCallback<JSONObject>();
			String udidQuery = "&udid=" + pref.getUDID();
			String versionQuery ="&version=" + SystemUtil.getAppVersion(IntroActivity.this);
			// weakHandler makes AQuery call the public method resultLogin by name on this
			// activity, which it holds weakly. That method's name and its (String, JSONObject,
			// AjaxStatus) signature must therefore stay as they are.
			request.url("http://m.mall.example/mall/svc/common/infoApp?wt=json&isApp=a" + udidQuery + versionQuery)
					.type(JSONObject.class)
					.weakHandler(this, "resultLogin");
			request.header("Cookie", cookies);
			aq.ajax(request);
		}
	}

	// ログインチェック結果
	public void resultLogin(String url, JSONObject result, AjaxStatus status) {
		// A failed request arrives here with a null result. That counts as logged out rather than
		// as a network error, so no retry dialog appears.
		OShoppingLog.d(TAG, "LoginCheck result=" + result);
		// The user counts as logged in only when appSuccess is exactly 1; a missing field reads as
		// 0.
		pref.setLoginCheck(result != null && 1==result.optInt("appSuccess"));
		// A logged-in user gets the internet id and customer number stored and goes on to stage 11
		// for the cart count.
		if (pref.getLoginCheck()) {
			pref.setUSERID(result.optString("internetId"));
			pref.setOssCustID(result.optString("custNo"));
			SystemUtil.setHandler(mHandler, 11);
		} else {
			// Logged out: the badge count is reset to 0, the ids are cleared, and the cart stage
			// is skipped.
			pref.setCartBadgeCount(0);
			pref.setUSERID(null);
			pref.setOssCustID(null);
			SystemUtil.setHandler(mHandler, 12);
		}
	}

	/**
	 * カートカウント取得
	 */
	private void netCartCount() {
		// Forwards cookies the same way as the login request. resultCartCount is called by name
		// through weakHandler, so its signature must stay as it is.
		String cookies = CookieManager.getInstance().getCookie("http://m.mall.example");
		AjaxCallback<JSONObject> request = new AjaxCallback<JSONObject>();
		String udidQuery = "&udid=" + pref.getUDID();
		String versionQuery = "&version=" + SystemUtil.getAppVersion(IntroActivity.this);
		request.url(
				"http://m.mall.example/mall/svc/cart/getCount?wt=json&isApp=a" + udidQuery + versionQuery)
				.type(JSONObject.class).weakHandler(this, "resultCartCount");
		request.header("Cookie", cookies);
		// progress(R.id.progress_main) has AQuery show that view while the request runs.
		aq.progress(R.id.progress_main).ajax(request);
	}

	/**
	 * カートカウント取得結果
	 * 
	 * @param url
	 * @param result
	 * @param status
	 */
	public void resultCartCount(String url, JSONObject result, AjaxStatus status) {
		OShoppingLog.d(TAG, "CartCount result=" + result);
		// The badge is updated only on success; a failure or null result keeps the stored count.
		// Start-up continues to stage 12 either way.
		if (result != null && result.optBoolean("success")) {
			int cartCount = result.optInt("cartCount");
			PrefManager.getInstance(IntroActivity.this).setCartBadgeCount(
					cartCount);
		}
		SystemUtil.setHandler(mHandler, 12);
	}

	/**
	 * メイン画面アクティビティ移動
	 */
	private void moveToMain() {
		Intent i = new Intent(IntroActivity.this, MainActivity.class);
		// Passes the target screen on, then finishes so the intro does not stay in the back stack.
		i.putExtra("target_activity", this.targetActivity);
		startActivity(i);
		overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		finish();
		this.targetActivity = null;
	}
	/**
	 * LocationSettingアクティビティ移動
	 */
	private void moveToSetLocation() {
		Intent intent = new Intent(IntroActivity.this,
				LocationSettingActivity.class);
		intent.putExtra("target_activity",this.targetActivity);
		startActivity(intent);
		overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
		finish();
	}

	/**
	 * FILEをダウンロード
	 */
	private void downLoadAPKDialog() {
		// Horizontal, determinate and not cancelable, so the user waits for the download while
		// AQuery updates the progress.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);

		File target = new File(CommonConstants.FILE.APKDownloadDir, "mall.apk");
		aq.progress(progressDialog).download("https://m.mall.example/Mall_prd.apk",
				target, new AjaxCallback<File>() {
					@Override
					public void callback(String url, File file, AjaxStatus status) {
						// The installer opens only for a file that downloaded and carries this
						// app's package name and signing certificates. Any other outcome shows the
						// download error dialog, which exits.
						if (file != null && isSignedLikeThisApp(file)) {
							Uri apkUri = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
							startActivity(intent);
							finish();
							// Once the installer has been started, this screen finishes and
							// OApplication.finishActivities() is called.
							OApplication.finishActivities();
						} else {
							errorFileDownLoad();
						}
					}
				});

	}

	/**
	 * ダウンロードしたAPKがこのアプリと同じパッケージ名・署名か判定
	 * 
	 * @param file
	 * @return
	 */
	private boolean isSignedLikeThisApp(File file) {
		// Reads the downloaded file's package info with signatures; null means the file could not
		// be parsed as a package.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects an unreadable archive, one without signatures, or one whose package name differs
		// from this app's.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compares as sets, so order and repeats do not matter but every certificate must
			// match. An archive signed by A and B matches an install signed by B and A, but not
			// one signed by A alone.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the archive is rejected.
			return false;
		}
	}

	/**
	 * ダウンロードファイルエラー時ダイオログ
	 */
	private void errorFileDownLoad() {
		// The single button closes this screen and calls OApplication.finishActivities(); the
		// download is not retried.
		dialog = new CustomOneButtonDialog(IntroActivity.this)
		.titleVisibility(false)
		.message(R.string.error_file_download)
		.buttonClick(
				new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
						OApplication.finishActivities();
					}
				});
		dialog.show();
	}

	/**
	 * サバーネットエラー時ダイオログ
	 */
	private void errorNetworkSeverDialog() {
		// Shown for stage 101, a null body or success=false from the version check; its only
		// button exits.
		dialog = new CustomOneButtonDialog(IntroActivity.this)
		.titleVisibility(false)
		.message(R.string.error_network_sever)
		.buttonClick(
				new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
						OApplication.finishActivities();
					}
				});
		dialog.show();
	}

	/**
	 * ネットエラー時ダイオログ
	 */
	private void errorNetworkDialog() {
		// The positive button exits. The negative button retries by resending beforeStage, the
		// last normal stage handled before the network failure.
		dialog = new CustomTwoButtonDialog(IntroActivity.this)
		.titleVisibility(false)
		.message(R.string.error_network)
		.positiveButtonLabel(R.string.exit)
		.negativeButtonLabel(R.string.reflash)
		.positiveButtonClick(
				new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						finish();
						OApplication.finishActivities();
					}
				})
		.negativeButtonClick(
				new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						SystemUtil.setHandler(mHandler, beforeStage);
					}
				});
		dialog.show();
	}

	/**
	 * Back does nothing here, so the back key cannot interrupt the stage chain.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The JPush lifecycle hooks are paired here and in onResume.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing so it does not outlive the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Balances the addActivity call in onCreate.
		OApplication.removeActivity(this);
		aq.dismiss();
		super.onDestroy();
	}
}

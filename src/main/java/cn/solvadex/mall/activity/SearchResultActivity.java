/*
 * Shows product search results for a keyword in a staggered grid, loads further pages as the user
 * scrolls, and lets the user re-sort, search again, like items and open item pages. Work runs as
 * numbered stages posted to a Handler: onCreate posts stage 1 to build the views, initView posts 2
 * to check the network, and that leads to 3 to fetch a page. Stage 4 clears the list and fetches
 * again from offset 0, and each finished request ends in stage 0 (idle) or 11 (error panel). The
 * field mStage holds the last stage run and gates pull-to-refresh and scroll paging so they start
 * only when idle. Replies arrive through AQuery callbacks named by string, which parse the JSON
 * into the shared pData list that ProductAdapter renders.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.CommonToast;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.URLGroup;
import cn.solvadex.mall.product.ProductAdapter;
import cn.solvadex.mall.product.ProductData;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchResultActivity extends Activity {
	public static final String TAG = SearchResultActivity.class.getSimpleName();
	/**
	 * Stays null until searchProcess runs, so onCreate must create the handler before it posts the
	 * first stage.
	 */
	private Handler mHandler = null;
	private AQuery aq;
	/**
	 * Last stage the handler ran. 0 means idle, and pull-to-refresh and scroll paging only start
	 * while it is 0; any other value means a step or request is still pending.
	 */
	private int mStage = 0;
	private String keyword; // 검색어
	private Dialog dialog;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private StaggeredGridView mGridListView;
	private RelativeLayout layoutNoResult;
	private TextView txtNoResult;
	private LinearLayout layoutResult;
	private RelativeLayout layoutError;
	private LinearLayout layoutErrorHome;
	private EditText et;
	private LinearLayout layoutSort;
	private LinearLayout layoutHeaderMenu;
	private ImageButton btnSearch;
	private ProductAdapter pAdapter;
	private ImageButton btnHeaderQuickMenu;
	private ImageButton btnQuickMenuClose;
	private TextView txtHeaderSort;
	private ImageButton btnBack;
	private ImageButton btnDelKeyword;
	private LinearLayout layoutHeaderQuickMenu;
	private LinearLayout btnQuickMenuHome;
	private LinearLayout btnQuickMenuSearch;
	private LinearLayout btnQuickMenuLike;
	private LinearLayout btnQuickMenuMyZone;
	/**
	 * Row offset sent as the start parameter of the next page request. Scroll paging raises it by
	 * URLGroup.NET_PARAMS.DEFAULT_LIST_NUM, and stage 4 resets it to 0.
	 */
	private int listCnt = 0;
	/**
	 * Index into both txtSort (the labels) and CommonConstants.SORT.SORT_TYPE (the request
	 * values), so the two arrays must line up entry for entry.
	 */
	private int sortKind = 0; // 정렬 옵션
	/**
	 * The sort last applied. btnSort compares against it so that picking the current option does
	 * not trigger a reload.
	 */
	private int previousSortKind = 0;
	private String[] txtSort;
	/**
	 * Backing list handed to ProductAdapter. Each change to it here is followed by
	 * notifyDataSetChanged so the grid redraws.
	 */
	private ArrayList<ProductData> pData = new ArrayList<ProductData>();
	/**
	 * Cleared as soon as a page request is queued, and also when the server has no more results or
	 * fails. It is set again after a non-empty page, and scroll paging only fires while it is
	 * true.
	 */
	private boolean moreDataFlag = true; // 다음 list 있는지 없는지
	/**
	 * Position of the item whose like is being toggled. resultSeachLike and stage 7 read it again
	 * to update that same item.
	 */
	private int selectPosition = 0;
	/**
	 * True until initView finishes, which keeps the first onResume from requesting like data
	 * before any search has run.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		OApplication.addActivity(this);
		aq = new AQuery(this);
		CookieSyncManager.createInstance(this);

		// The keyword arrives in the launching intent's search_keyword extra; btnSearch may
		// replace it later.
		keyword = getIntent().getStringExtra("search_keyword");
		txtSort = getResources().getStringArray(R.array.region_sort);

		setContentView(R.layout.activity_search_result);
		// searchProcess must run before the first post, because it is what creates mHandler.
		searchProcess();
		// Stage 1 builds the views on a later handler turn; the search itself starts only when
		// initView posts stage 2.
		SystemUtil.setHandler(mHandler, 1);
	}

	// ==============================================================================================================
	// Event Logic
	// ==============================================================================================================
	private void searchProcess() {
		// Each stage number posted through SystemUtil.setHandler in this class is read from the
		// message's STAGE value. mStage is stored before the switch, so the gates on refresh and
		// paging see the new stage at once.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mStage = msg.getData().getInt("STAGE");
				switch (mStage) {
				// Stage 0 is the idle state: it stops the refresh spinner, and the stored 0
				// re-enables refresh and paging.
				case 0:
					/* 동작 이후 */
					mSwipeRefreshLayout.setRefreshing(false);
					break;
				case 1:
					initView();
					break;
				case 2:
					// Stage 2 checks connectivity and either fetches (3) or shows the retry dialog
					// (12).
					if (SystemUtil.checkNetwork(SearchResultActivity.this))
						SystemUtil.setHandler(mHandler, 3);
					else
						SystemUtil.setHandler(mHandler, 12);
					break;
				case 3:
					// Fetches the page that starts at the current listCnt offset and appends it to
					// pData.
					netSearch(listCnt);
					break;
				case 4:
					// Stage 4 restarts from the top. The offset and list are cleared and the grid
					// redrawn empty before the fresh request, so old rows never mix with a new
					// sort or keyword.
					listCnt = 0;
					pData.clear();
					pAdapter.notifyDataSetChanged();
					netSearchRefresh();
					break;
				case 11:
					moreDataFlag = false; // 연속적으로 호출되는거 막음
					// Shows the error panel, then returns to idle so the spinner stops.
					setLayout(2);
					SystemUtil.setHandler(mHandler, 0);
					break;
				case 7:
					// Stage 7 toggles the like of the item stored in selectPosition.
					netLike(selectPosition);
					break;
				case 48:
					// Stage 48 reloads like states for the items already shown; onResume posts it.
					netLikeAll();
					break;
				case 12:
					errorNetworkDialog();
					break;
				}
			}
		};
	}

	// ==============================================================================================================
	// View
	// ==============================================================================================================
	/**
	 * 기본 View init 셋팅
	 * */
	private void initView() {
		layoutResult = (LinearLayout) findViewById(R.id.layout_result);
		layoutNoResult = (RelativeLayout) findViewById(R.id.layout_result_no);
		txtNoResult = (TextView) findViewById(R.id.txt_no_search);
		layoutError = (RelativeLayout) findViewById(R.id.layout_error);
		layoutErrorHome = (LinearLayout) findViewById(R.id.layout_error_home);
		layoutErrorHome.setOnClickListener(searchResultClickListener);

		// Header
		et = (EditText) findViewById(R.id.et_header_search);
		// The search field is prefilled only when the intent supplied a keyword.
		if (!SystemUtil.isNull(keyword))
			et.setText(keyword);

		layoutHeaderMenu = (LinearLayout) findViewById(R.id.layout_header_menu);
		btnBack = (ImageButton) findViewById(R.id.btn_header_back);
		btnBack.setOnClickListener(searchResultClickListener);

		btnSearch = (ImageButton) findViewById(R.id.btn_header_search);
		btnSearch.setOnClickListener(searchResultClickListener);

		btnDelKeyword = (ImageButton) findViewById(R.id.btn_header_search_txt_close);
		btnDelKeyword.setOnClickListener(searchResultClickListener);

		btnHeaderQuickMenu = (ImageButton) findViewById(R.id.btn_header_quick_menu);

		layoutHeaderQuickMenu = (LinearLayout) findViewById(R.id.layout_header_quick_menu);

		btnQuickMenuHome = (LinearLayout) findViewById(R.id.btn_quick_menu_home);

		btnQuickMenuSearch = (LinearLayout) findViewById(R.id.btn_quick_menu_search);

		btnQuickMenuLike = (LinearLayout) findViewById(R.id.btn_quick_menu_like);

		btnQuickMenuMyZone = (LinearLayout) findViewById(R.id.btn_quick_menu_my_zone);

		btnQuickMenuClose = (ImageButton) findViewById(R.id.btn_quick_menu_close);

		btnHeaderQuickMenu.setOnClickListener(searchResultClickListener);
		btnQuickMenuHome.setOnClickListener(searchResultClickListener);
		btnQuickMenuSearch.setOnClickListener(searchResultClickListener);
		btnQuickMenuLike.setOnClickListener(searchResultClickListener);
		btnQuickMenuMyZone.setOnClickListener(searchResultClickListener);
		btnQuickMenuClose.setOnClickListener(searchResultClickListener);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(R.color.color1,
				R.color.color2, R.color.color3,
				R.color.color4);
		mGridListView = (StaggeredGridView) findViewById(R.id.list_view);

		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {// 당겨서 rfresh inter
					@Override
					public void onRefresh() {
						// Pull-to-refresh acts only when idle. It falls back to the first sort
						// option and reloads from offset 0 through stage 4.
						if (mStage == 0) {
							sortKind = 0;
							previousSortKind = 0;
							setSortTxt(sortKind);
							SystemUtil.setHandler(mHandler, 4);
						}
					}
				});

		// Header - Item 맨앞부분에 들어갈 View
		View header = getLayoutInflater().inflate(R.layout.layout_stggered_sort_header, null);
		txtHeaderSort = (TextView) header.findViewById(R.id.txt_sort);
		layoutSort = (LinearLayout) header.findViewById(R.id.layout_header_sort);

		// Sort
		layoutSort.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnSort();
			}
		});
		setSortTxt(sortKind);

		// The sort header becomes the grid's first row, so grid positions are one higher than
		// pData indexes; listClick subtracts 1 for this.
		mGridListView.addHeaderView(header);
		pAdapter = new ProductAdapter(this, pData, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like button carries its item's pData index as a String tag. Parsing it and
				// calling netLike toggles that item directly, without going through stage 7.
				int position = Integer.parseInt((String) v.getTag());
				netLike(position);
			}
		});

		// AQuery finds listClick by name through reflection, so that method must stay public with
		// its (AdapterView, View, int, long) signature.
		aq.id(mGridListView).adapter(pAdapter).itemClicked(this, "listClick");
		mGridListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging fires when the last row is visible, nothing is pending and more data may
				// exist. Example: the header plus 20 items gives totalItemCount 21, so it fires
				// once position 20 is on screen.
				if (mGridListView.getLastVisiblePosition() == totalItemCount - 1 && mStage == 0
						&& moreDataFlag) {
					// Cleared at once so further scroll events do not queue more requests; a
					// non-empty reply sets it again.
					moreDataFlag = false;
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (lastInScreen >= totalItemCount) {
						// The offset advances by URLGroup.NET_PARAMS.DEFAULT_LIST_NUM before the
						// fetch, while netSearch always asks for 20 rows.
						listCnt = listCnt + URLGroup.NET_PARAMS.DEFAULT_LIST_NUM;
						SystemUtil.setHandler(mHandler, 3);
					}
				}
			}
		});

		// Shown at first because the field may be prefilled; after this the TextWatcher keeps it
		// in step with the text.
		btnDelKeyword.setVisibility(View.VISIBLE);
		setEditTextFields();
		keyboardSearch();
		setLayout(0);
		// Cleared here so that later onResume calls may refresh like data.
		isFirst = false;
		// Starts the first search by way of the network check.
		SystemUtil.setHandler(mHandler, 2);
	}

	private void setSortTxt(int kind) {
		// Looks up the label by the sortKind field. Each caller here passes sortKind, so the
		// argument and the field agree.
		txtHeaderSort.setText(txtSort[sortKind]);
	}

	private void setLayout(int kind) {
		// Shows exactly one of the result, no-result and error panels, for kind 0, 1 or 2. Any
		// other value leaves visibility as it was.
		if (kind == 0) {
			layoutResult.setVisibility(View.VISIBLE);
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 1) {
			layoutResult.setVisibility(View.GONE);
			layoutNoResult.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 2) {
			layoutResult.setVisibility(View.GONE);
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
		}
	}

	private boolean isKeywordItemCode(String keyword) {
		boolean resultValue = false;
		// The keyword counts as a product code only when it is all digits and 6 or 8 characters
		// long. For example 123456 and 12345678 pass, while 1234567, 12a456 and the empty string
		// fail, because the pattern needs at least one digit.
		boolean valueCheck = Pattern.matches("^[0-9]+$", keyword);
		if (valueCheck == false) { // not numberic format
			resultValue = false;
		} else if (keyword.length() == 6 || keyword.length() == 8) {
			resultValue = true;

		} else {
			resultValue = false;
		}

		return resultValue;
	}

	// ==============================================================================================================
	// Net-CONNECT
	// ==============================================================================================================
	/**
	 * 검색 결과
	 * */
	private void netSearch(int page) {
		// Session cookies for the shop site are read here and sent as a Cookie header, so the
		// request carries the same session as the web pages.
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		boolean isItemCode = isKeywordItemCode(keyword);
		String encodeKeyWord = SystemUtil.encode(keyword);

		StringBuilder sb = new StringBuilder();

		sb.append("http://m.shop.example/mall/svc/search/items/list");
		sb.append("?wt=json");
		sb.append("&keyword=" + encodeKeyWord);
		// The page argument is a row offset, not a page number; the limit stays at 20.
		sb.append("&start=" + page);
		sb.append("&limit=20");
		// sortKind must be a valid index into SORT_TYPE.
		sb.append("&sortCondition=" + CommonConstants.SORT.SORT_TYPE[sortKind]);

		if (isItemCode) { // 들어온 검색어가 상품코드인 경우
			sb.append("&itemSearch=Y");
		}

		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		// AQuery calls resultSearch by name and holds this activity only weakly, so the method
		// must stay public with the (String, JSONObject, AjaxStatus) signature.
		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultSearch");
		cb.header("Cookie", cookies);

		// The progress_search view is shown while the request runs.
		aq.progress(R.id.progress_search).ajax(cb);
	}

	/**
	 * Appends one page of results to pData. A null reply or any exception while parsing lands in
	 * the catch block and shows the error panel through stage 11.
	 */
	public void resultSearch(String url, JSONObject result, AjaxStatus status) {
		OShoppingLog.d(TAG, "searchL result=" + result);
		try {
			if (result.optBoolean("success")) {
				setLayout(0);
				JSONArray searchList = result.optJSONArray("searchList");
				JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
				JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");

				int size = searchList.length();
				if (size > 0) {
					for (int i = 0; i < searchList.length(); i++) {
						JSONObject jo = searchList.optJSONObject(i);
						String sItemCode = jo.optString("sitemCode").trim();
						String itemCode = jo.optString("itemCode").trim();
						String itemName = jo.optString("itemName").trim();
						String itemPrice = jo.optString("salePrice").trim();
						String itemsalePrice = jo.optString("custPrice").trim();
						int directBuyKind; // 직구인가 아닌가
						// A dpiYn of Y marks a direct-purchase item (directBuyKind 1); any other
						// value, including a missing one, gives 0.
						if (jo.optString("dpiYn").trim().equals("Y"))
							directBuyKind = 1;
						else
							directBuyKind = 0;

						String imgUrl;
						// Normal items build their image path from the first six characters of
						// sitemCode as three two-character folders: sitemCode 123456789 gives
						// 12/34/56/123456789L.jpg. A code shorter than six characters throws and
						// ends in the error panel. Direct-purchase items use sitemCode as the
						// image address as it is.
						if (directBuyKind == 0) // 직구 상품 아닐경우
							imgUrl = "http://image1.shop.example/item_images/item/" + sItemCode.substring(0, 2)
									+ "/" + sItemCode.substring(2, 4) + "/" + sItemCode.substring(4, 6) + "/"
									+ sItemCode + "L.jpg";
						else { // 직구 상품인 경우
							imgUrl = sItemCode;
						}

						int likeKind = 0;
						int likeCount = 0;

						// Rows whose itemCode SystemUtil.isNull rejects are dropped, so pData can
						// gain fewer rows than the reply holds.
						if (!SystemUtil.isNull(itemCode)) {

							// The first entry whose favoKeyData equals the item code supplies the
							// customer's like state from useYn, and no match leaves 0. Each item
							// scans the whole list, so the cost grows with items times likes.
							if (custLikeList.length() > 0) {
								for (int j = 0; j < custLikeList.length(); j++) {
									JSONObject custLike = custLikeList.optJSONObject(j);

									String favoKeyData = custLike.optString("favoKeyData").trim();

									if (itemCode.equals(favoKeyData)) {
										likeKind = custLike.optInt("useYn");
										break;
									}
								}
							}

							// The like total is looked up the same way from favoKeyDataCnt and
							// defaults to 0.
							if (likeCountList.length() > 0) {
								for (int k = 0; k < likeCountList.length(); k++) {
									JSONObject likeCountItem = likeCountList.optJSONObject(k);

									String favoKeyData = likeCountItem.optString("favoKeyData").trim();

									if (itemCode.equals(favoKeyData)) {
										likeCount = likeCountItem.optInt("favoKeyDataCnt");
										break;
									}
								}
							}

							ProductData data = new ProductData(itemCode, itemName, itemPrice, itemsalePrice,
									directBuyKind, likeKind, likeCount, imgUrl);
							pData.add(data);
						}
					}
					// A non-empty page re-enables scroll paging and returns to idle.
					moreDataFlag = true;
					pAdapter.notifyDataSetChanged();
					SystemUtil.setHandler(mHandler, 0);

				} else { // 검색결과가 없음, 더이상 결과값이 없을 경우
					// An empty page ends paging. Only an empty first page (listCnt 0) swaps in the
					// no-result message; an empty later page keeps the items already shown.
					moreDataFlag = false;

					if (listCnt == 0) {
						String txt = getResources().getString(R.string.search_not_keyword, keyword);
						layoutResult.setVisibility(View.GONE);
						layoutNoResult.setVisibility(View.VISIBLE);
						txtNoResult.setText(txt);
					}

					SystemUtil.setHandler(mHandler, 0);
				}
			} else {
				// A reply with success false shows the error panel.
				moreDataFlag = false;
				SystemUtil.setHandler(mHandler, 11);
			}

		} catch (Exception e) {
			moreDataFlag = false;
			e.printStackTrace();
			SystemUtil.setHandler(mHandler, 11);
		}
	}

	/**
	 * Sends the same request as netSearch but always from offset 0. Stage 4 uses it after clearing
	 * the list, and its reply goes to resultSearchRefresh.
	 */
	private void netSearchRefresh() {

		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		boolean isItemCode = isKeywordItemCode(keyword);
		String encodeKeyWord = SystemUtil.encode(keyword);

		StringBuilder sb = new StringBuilder();

		sb.append("http://m.shop.example/mall/svc/search/items/list");
		sb.append("?wt=json");
		sb.append("&keyword=" + encodeKeyWord);
		sb.append("&start=0");
		sb.append("&limit=20");
		sb.append("&sortCondition=" + CommonConstants.SORT.SORT_TYPE[sortKind]);

		if (isItemCode) {
			sb.append("&itemSearch=Y");
		}
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultSearchRefresh");
		cb.header("Cookie", cookies);

		aq.progress(R.id.progress_search).ajax(cb);
	}

	/**
	 * Parses the reply the same way as resultSearch. Because stage 4 emptied pData first, an empty
	 * reply always means nothing matched the keyword, so the no-result message is shown without
	 * checking listCnt.
	 */
	public void resultSearchRefresh(String url, JSONObject result, AjaxStatus status) {
		OShoppingLog.d(TAG, "searchL result=" + result);
		try {
			if (result.optBoolean("success")) {
				setLayout(0);
				JSONArray searchList = result.optJSONArray("searchList");
				JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
				JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");

				int size = searchList.length();
				if (size > 0) {
					for (int i = 0; i < searchList.length(); i++) {
						JSONObject jo = searchList.optJSONObject(i);
						String sItemCode = jo.optString("sitemCode").trim();
						String itemCode = jo.optString("itemCode").trim();
						String itemName = jo.optString("itemName").trim();
						String itemPrice = jo.optString("salePrice").trim();
						String itemsalePrice = jo.optString("custPrice").trim();
						int directBuyKind; // 직구인가 아닌가
						if (jo.optString("dpiYn").trim().equals("Y"))
							directBuyKind = 1;
						else
							directBuyKind = 0;

						String imgUrl;
						if (directBuyKind == 0) // 직구 상품 아닐경우
							imgUrl = "http://image1.shop.example/item_images/item/" + sItemCode.substring(0, 2)
									+ "/" + sItemCode.substring(2, 4) + "/" + sItemCode.substring(4, 6) + "/"
									+ sItemCode + "L.jpg";
						else { // 직구 상품인 경우
							imgUrl = sItemCode;
						}

						int likeKind = 0;
						int likeCount = 0;

						if (!SystemUtil.isNull(itemCode)) {
							if (custLikeList.length() > 0) {
								for (int j = 0; j < custLikeList.length(); j++) {
									JSONObject custLike = custLikeList.optJSONObject(j);

									String favoKeyData = custLike.optString("favoKeyData").trim();

									if (itemCode.equals(favoKeyData)) {
										likeKind = custLike.optInt("useYn");
										break;
									}
								}
							}

							if (likeCountList.length() > 0) {
								for (int k = 0; k < likeCountList.length(); k++) {
									JSONObject likeCountItem = likeCountList.optJSONObject(k);

									String favoKeyData = likeCountItem.optString("favoKeyData").trim();

									if (itemCode.equals(favoKeyData)) {
										likeCount = likeCountItem.optInt("favoKeyDataCnt");
										break;
									}
								}
							}

							ProductData data = new ProductData(itemCode, itemName, itemPrice, itemsalePrice,
									directBuyKind, likeKind, likeCount, imgUrl);
							pData.add(data);
						}
					}
					moreDataFlag = true;
					pAdapter.notifyDataSetChanged();
					SystemUtil.setHandler(mHandler, 0);

				} else { // 검색결과가 없음, 더이상 결과값이 없을 경우
					moreDataFlag = false;
					String txt = getResources().getString(R.string.search_not_keyword, keyword);
					layoutResult.setVisibility(View.GONE);
					layoutNoResult.setVisibility(View.VISIBLE);
					txtNoResult.setText(txt);

					SystemUtil.setHandler(mHandler, 0);
				}
			} else {
				moreDataFlag = false;
				SystemUtil.setHandler(mHandler, 11);
			}
		} catch (Exception e) {
			moreDataFlag = false;
			e.printStackTrace();
			SystemUtil.setHandler(mHandler, 11);
		}
	}

	// ==============================================================================================================
	// Net-LIKE
	// ==============================================================================================================
	/**
	 * like 관련, ynKind 0 = 삭제, 1 = 입력, favoKeyData = itemCode
	 * */
	private void netLike(int position) {
		// The position is stored first because resultSeachLike reads selectPosition to update the
		// same item.
		selectPosition = position;
		// Requests the opposite of the current state: likeKind 0 sends useYn 1 (add), and any
		// other value sends 0 (remove).
		int useYn = (pData.get(position).getLikeKind() == 0 ? 1 : 0);

		String code = pData.get(position).getItemCode();

		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		String favoKeyParam = "&favoKeyData=" + code;
		String useYnParam = "&useYn=" + useYn;
		String udidParam = "&udid=" + PrefManager.getInstance(this).getUDID();
		String versionParam = "&version=" + SystemUtil.getAppVersion(this);

		// favoTp is fixed at 01 and the item code goes in favoKeyData; the reply goes to
		// resultSeachLike.
		cb.url("http://m.shop.example/mall/svc/common/favority" + "?wt=json&favoTp=01" + favoKeyParam + useYnParam + "&isApp=a" + udidParam + versionParam)
				.type(JSONObject.class).weakHandler(this, "resultSeachLike");
		cb.header("Cookie", cookies);

		aq.progress(R.id.progress_search).ajax(cb);
	}

	/**
	 * On success the item's count comes from favoCnt, and its like state flips the same way
	 * netLike chose useYn, so a liked item becomes 0 and an unliked one 1. A null reply changes
	 * nothing.
	 */
	public void resultSeachLike(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			OShoppingLog.d(TAG, " LIKE result=" + result.toString());
			try {
				if (result.optBoolean("success")) {
					int cnt;
					int ynKind = 0;
					cnt = result.optInt("favoCnt");
					if (pData.get(selectPosition).getLikeKind() == 0) {
						ynKind = 1;
					}
					pData.get(selectPosition).setLikeNum(cnt);
					pData.get(selectPosition).setLikeKind(ynKind);
					pAdapter.notifyDataSetChanged();
					SystemUtil.setHandler(mHandler, 0);
				} else {
					// A login failure opens the login page in the web view and returns to idle
					// instead of showing the error panel; other failures show the error panel.
					if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {
						moveToWebView("http://m.shop.example/mall/customer/login.htm");
						SystemUtil.setHandler(mHandler, 0);
					} else {
						SystemUtil.setHandler(mHandler, 11);
					}
				}
			} catch (Exception e) {
				SystemUtil.setHandler(mHandler, 11);
			}
		}
	}

	/**
	 * 현재 보여지고 있는 상품들의 좋아요 정보 설정
	 * */
	private void netLikeAll() {
		// Runs the search again from offset 0 with the limit set to the number of loaded items,
		// only to read fresh like data for them. The item rows in the reply are not used.
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		String encodeKeyWord = SystemUtil.encode(keyword);
		String keywordParam = "&keyword=" + encodeKeyWord;
		String limitParam = "&limit=" + pData.size();
		String sortParam = "&sortCondition=" + CommonConstants.SORT.SORT_TYPE[sortKind];
		cb.url("http://m.shop.example/mall/svc/search/items/list" + "?wt=json" + keywordParam + "&start=0" + limitParam + sortParam).type(JSONObject.class)
				.weakHandler(this, "resultLikeAll");
		cb.header("Cookie", cookies);

		aq.progress(R.id.progress_search).ajax(cb);
	}

	public void resultLikeAll(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			OShoppingLog.d(TAG, "MAIN_PRODUCT" + " result=" + result.toString());
			if (result.optBoolean("success")) {

				JSONArray custLikeList = result.optJSONArray("toFavoCustLogList");
				JSONArray likeCountList = result.optJSONArray("toFavoLogCntList");
				int size = pData.size();

				// Each loaded item is matched by item code against both like lists. When the
				// customer list is empty every item is reset to not liked; otherwise only matched
				// items change, and unmatched ones keep their old state. Counts change only on a
				// match.
				for (int i = 0; i < size; i++) {
					String pCode = pData.get(i).getItemCode();

					if (custLikeList.length() > 0) {
						for (int j = 0; j < custLikeList.length(); j++) {
							JSONObject custLike = custLikeList.optJSONObject(j);

							String favoKeyData = custLike.optString("favoKeyData").trim();

							if (pCode.equals(favoKeyData)) {
								int likeKind = custLike.optInt("useYn");
								pData.get(i).setLikeKind(likeKind);

								break;
							}
						}
					} else {
						pData.get(i).setLikeKind(0);
					}

					if (likeCountList.length() > 0) {
						for (int k = 0; k < likeCountList.length(); k++) {
							JSONObject likeCountItem = likeCountList.optJSONObject(k);

							String favoKeyData = likeCountItem.optString("favoKeyData").trim();

							if (pCode.equals(favoKeyData)) {
								int likeCount = likeCountItem.optInt("favoKeyDataCnt");
								pData.get(i).setLikeNum(likeCount);
								break;
							}
						}
					}
				} // for
				pAdapter.notifyDataSetChanged();
				SystemUtil.setHandler(mHandler, 0);
			} else {
				SystemUtil.setHandler(mHandler, 11);
			}
		} else {
			SystemUtil.setHandler(mHandler, 11);
		}
	}

	// ==============================================================================================================
	// Logic
	// ==============================================================================================================
	private OnClickListener searchResultClickListener = new OnClickListener() {
		// One listener serves every header, quick-menu and error-panel button and dispatches on
		// the view id.
		public void onClick(View v) {
			switch (v.getId()) {
			// Header
			case R.id.btn_header_back:
				finish();
				overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
				break;

			case R.id.btn_header_search:
				btnSearch();
				break;

			case R.id.btn_header_search_txt_close:
				btnSearchDel();
				break;

			case R.id.btn_header_quick_menu:
				// The quick menu slides in. The normal header is hidden and the menu shown as the
				// animation starts, so the menu is visible while it moves.
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_rignt);
				layoutHeaderQuickMenu.startAnimation(animation);

				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						layoutHeaderMenu.setVisibility(View.GONE);
						layoutHeaderQuickMenu.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				break;

			case R.id.btn_quick_menu_close:
				// On close the menu stays visible until the slide-out ends, and then the normal
				// header returns.
				Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
				layoutHeaderQuickMenu.startAnimation(closeAnimation);

				closeAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						layoutHeaderQuickMenu.setVisibility(View.GONE);
						layoutHeaderMenu.setVisibility(View.VISIBLE);
					}
				});
				break;

			case R.id.btn_quick_menu_home:
				quickMenuClose();
				Intent i = new Intent(SearchResultActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and closes the
				// activities above it, and then this one finishes.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				finish();
				break;

			case R.id.btn_quick_menu_search:
				quickMenuClose();
				Intent intent = new Intent(SearchResultActivity.this, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				break;

			case R.id.btn_quick_menu_like:
				quickMenuClose();
				moveToWebView("http://m.shop.example/mall/svc/myzone/favorite");
				break;

			case R.id.btn_quick_menu_my_zone:
				quickMenuClose();
				moveToWebView("http://m.shop.example/mall/myzone/myzoneMain.htm");
				break;

			// LAYOUT
			case R.id.layout_error_home:
				Intent mainIntent = new Intent(SearchResultActivity.this, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void setEditTextFields() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field has text.
				if (s.length() > 0) {
					btnDelKeyword.setVisibility(View.VISIBLE);
				} else {
					btnDelKeyword.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 키보드 검색 리스너
	 */
	private void keyboardSearch() {
		et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				switch (actionId) {
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
				case EditorInfo.IME_ACTION_SEARCH:
					btnSearch();
					handled = true;
					break;
				}
				return handled;
			}
		});
	}

	private void quickMenuClose() {
		layoutHeaderMenu.setVisibility(View.VISIBLE);
		layoutHeaderQuickMenu.setVisibility(View.GONE);
	}

	public void btnSearch() {
		// The search text becomes the new keyword. An empty entry shows a toast and leaves the
		// current results in place. Otherwise the keyboard closes, the keyword is saved to
		// history, and stage 4 reloads from offset 0 with the current sort.
		keyword = et.getText().toString();
		if (SystemUtil.isNull(keyword)) {
			new CommonToast(this, getResources().getString(R.string.search_not_write));
		} else {
			hideSoftKeyboard();
			saveKeyWord();
			SystemUtil.setHandler(mHandler, 4);
		}
	}

	/**
	 * 키워드 저장
	 * */
	private void saveKeyWord() { // 파일 1개로 작성됨
		// History lives in search.txt under the app files directory. Without the file the list
		// holds only this keyword. Otherwise the list is loaded and the keyword put first only if
		// it is absent, so a repeated keyword keeps its old place.
		File file = new File(getFilesDir(), "search.txt");
		ArrayList<String> al = new ArrayList<String>();
		if (!SystemUtil.isFile(file)) {
			al.add(0, keyword); // 0번에 해당 text를 insert, 쌓여있는 text는 밀린다
		} else {
			al = SystemUtil.loadSeachKeyWord(this);

			if (!al.contains(keyword))
				al.add(0, keyword);
		}

		SystemUtil.saveSeachKeyWord(this, al);
	}

	public void btnSearchDel() {
		et.getText().clear();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public void btnSort() {
		hideSoftKeyboard();
		// The dialog preselects the current sort. Picking an option other than previousSortKind
		// updates the label and reloads from offset 0; picking the same one just closes the
		// dialog.
		new AlertDialog.Builder(this).setSingleChoiceItems(txtSort, sortKind, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (previousSortKind != which) {
					sortKind = which;
					previousSortKind = sortKind;
					setSortTxt(sortKind);
					SystemUtil.setHandler(mHandler, 4);
				}
				dialog.dismiss();
			}
		}).show();
	}

	public void listClick(AdapterView<?> parent, View view, int pos, long id) {
		// Grid position 0 is the sort header, so pos 1 maps to pData index 0.
		int gridPosition = pos - 1;

		int directPurchase = pData.get(gridPosition).getDirectBuyKind();
		StringBuilder sb = new StringBuilder();
		// Normal items open their detail page in the web view, carrying the keyword and sort along
		// with searchConditionGb 03.
		if (directPurchase == 0) {
			String itemCode = pData.get(gridPosition).getItemCode();
			sb.append("?searchConditionGb=" + "03");
			sb.append("&keyword=" + SystemUtil.urlencode(keyword));
			sb.append("&sortCondition=" + CommonConstants.SORT.SORT_TYPE[sortKind]);
			String url = "http://m.shop.example/mall/svc/disp/itemInfo/" + itemCode + sb.toString();
			moveToWebView(url);
		} else { // 직구 상품임
			PrefManager pref = PrefManager.getInstance(this);
			String itemCode = pData.get(gridPosition).getItemCode();
			String ossCustId = PrefManager.getInstance(this).getOssCustID();
			// Direct-purchase items need a login and a non-empty partner customer id. Without
			// them, the direct-purchase login page opens with the item code.
			if (pref.getLoginCheck() && !SystemUtil.isNull(ossCustId))
				netDirectPurchase(ossCustId, itemCode);
			else {
				String url = "http://m.shop.example/mall/customer/loginDirectPurchase.htm" + "?item_code=" + itemCode;
				moveToWebView(url);
			}
		}
	}

	/**
	 * 직구 상품 연결 작업
	 * */
	private void netDirectPurchase(final String ossCustId, final String itemCode) {
		// Posts the partner customer id as a UTF-8 form body to get an auth code, then opens the
		// partner's item detail page in the web view.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partner_cust_id", ossCustId));
		pairs.add(new BasicNameValuePair("from_gb", "01"));
		pairs.add(new BasicNameValuePair("use_type", "00"));
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
			// AQuery sends a parameter stored under the %entity key as the raw request body.
			params.put("%entity", entity);
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.setHandler(mHandler, 100);
		}

		aq.ajax("http://m.partner.example/kr/oss/getAuthCode", params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				OShoppingLog.d(TAG, "NET_AUTH_CODE result=" + result);
				if (result != null) {
					String custIdParam = "oss_cust_id=" + ossCustId;
					// The code parameter is SystemUtil.getMD5Hash of the customer id and the
					// returned auth code, and return_url points at /detail/ plus the item code.
					String codeParam = "&code=" + SystemUtil.getMD5Hash(ossCustId, result);
					String returnUrlParam = "&return_url=/detail/" + itemCode;

					String detailUrl = "http://m.partner.example/oss/toPartnerDetail?" + custIdParam + codeParam
							+ "&appid=oss&from_gb=01&use_type=00" + returnUrlParam;
					moveToWebView(detailUrl);
				} else
					SystemUtil.setHandler(mHandler, 100);
			}
		});
	}

	public void moveToWebView(String url) {
		// The normal header is restored before leaving, so it is in place when the user comes
		// back. The address travels in the web_url extra.
		quickMenuClose();
		Intent i = new Intent(SearchResultActivity.this, WebViewActivity.class);
		i.putExtra("web_url", url);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
	}

	// ==============================================================================================================
	// LifeCycle
	// ==============================================================================================================
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from another screen, such as the web view after a like or a login, reloads
		// like states through stage 48. The first resume is skipped through isFirst, and an empty
		// list is skipped because the request would ask for zero rows.
		if (!isFirst && pData.size() > 0)
			SystemUtil.setHandler(mHandler, 48); // 좋아요 정보 갱신
	}

	@Override
	protected void onDestroy() {
		// A network dialog that is still open is dismissed before the window goes away.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		pData.clear();
		OApplication.removeActivity(this);
		// Pending AQuery requests are cancelled and its progress display dismissed as the activity
		// ends.
		aq.ajaxCancel();
		aq.dismiss();
		super.onDestroy();
	}

	// ==============================================================================================================
	// WRAPPER
	// ==============================================================================================================
	private void errorNetworkDialog() {
		// Offers two ways out of a failed network check: the positive button closes this screen,
		// and the negative one retries from stage 2, which checks connectivity again. The dialog
		// is kept in the field so that onDestroy can dismiss it.
		dialog = new CustomTwoButtonDialog(this).titleVisibility(false).message(R.string.error_network)
				.positiveButtonLabel(R.string.end_main).negativeButtonLabel(R.string.reflash)
				.positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
					public void onClick(Dialog dialog) {
						dialog.cancel();
						finish();
						overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
					}
				}).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
					public void onClick(Dialog dialog) {
						dialog.cancel();
						SystemUtil.setHandler(mHandler, 2);
					}
				});

		dialog.show();
	}
}

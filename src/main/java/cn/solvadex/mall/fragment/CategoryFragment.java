/*
 * Shows the products of one category as a paged, sortable staggered grid built from JSON
 * responses, and hands tap targets to the host activity as URLs. Three request methods build the
 * same category URL and differ only in page, progress view and callback. The first load and any
 * sort change fetch page 1 behind a progress view; pull-to-refresh fetches page 1 and stops the
 * swipe spinner; reaching the grid's end fetches the next page and appends it. Each callback
 * parses items into pData, which the adapter renders, and sets moreDataFlag, which gates the next
 * scroll-triggered load. Likes toggle through a separate request whose callback updates the row
 * recorded in selectLikePosition.
 */
package cn.solvadex.mall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.MainActivity;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.common.URLGroup;
import cn.solvadex.mall.product.ProductAdapter;
import cn.solvadex.mall.product.ProductData;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.etsy.android.grid.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Navigation goes through the host activity cast to OnCategorySelect; if the host does not
 * implement it, moveToWebview and moveToProductDetail catch the ClassCastException and the
 * navigation is silently dropped.
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = CategoryFragment.class.getSimpleName();
	
	private Activity activity;
	private AQuery aq;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView txtHeaderSort;
	private LinearLayout layoutSort;
	private RelativeLayout layoutError;
	private LinearLayout layoutErrorHome;
	private RelativeLayout layoutNoResult;
	private TextView txtNoResult;
	/**
	 * Sort labels for the header and the sort dialog; sortKind indexes both this array and
	 * CommonConstants.SORT.SORT_TYPE, so the two must have matching order and length.
	 */
	private String[] txtSort;
	
	private Dialog dialog;
	
	private StaggeredGridView mGridListView;
	
	private String categoryName = null;
	private String categoryCode = null;
	private int categoryPosition = 0;
	/**
	 * Index of the active sort; it is sent with every category request and item-detail URL.
	 */
	private int sortKind = 0;
	/**
	 * Last sort applied, compared in btnSort so that picking the current choice again triggers no
	 * reload.
	 */
	private int previousSortKind = 0;
	
	private ProductAdapter pAdapter;
	/**
	 * Backing list shared with pAdapter; callbacks mutate it and then call notifyDataSetChanged so
	 * the grid reflects the change.
	 */
	private ArrayList<ProductData> pData = new ArrayList<ProductData>();
	
	private boolean moreDataFlag = false; // true once a full page has come
	/**
	 * One-based number of the last requested page; the no-result message is shown only while it is
	 * 1.
	 */
	private int listCnt = 1;
	/**
	 * Index into pData of the row whose like request is in flight; resultCategoryLike reads it
	 * when the response arrives, so it must not change in between.
	 */
	private int selectLikePosition;
	public interface OnCategorySelect {
		public void onMoveToProductDetail(int num, int type, ArrayList<String> data, String ossId);
		public void onMoveToWeb(String url);
	}

	/**
	 * Arguments are stored under the keys onCreate reads back, so both places must use the same
	 * strings.
	 */
	public static final CategoryFragment newInstance(int position, String code, String name) {
		CategoryFragment cf = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("category_position", position);
		bundle.putString("category_code", code);
		bundle.putString("category_name", name);
		cf.setArguments(bundle);
		return cf;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryPosition = getArguments().getInt("category_position");
		categoryCode = getArguments().getString("category_code");
		categoryName = getArguments().getString("category_name");
		// The sort labels are loaded here because initView calls setSortTxt, which indexes this
		// array.
		txtSort = getResources().getStringArray(R.array.region_sort);
		aq = new AQuery(activity);
		// The sync manager is created so that CookieManager can be read by the request methods on
		// older platform versions.
		CookieSyncManager.createInstance(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		initView(v);
		// The first page is requested whenever the view is created, so a recreated view refetches
		// from page 1 with the current sortKind.
		netCategoryList();
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void initView(View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(
				R.color.color1, 
				R.color.color2,
				R.color.color3,
				R.color.color4);
		mGridListView = (StaggeredGridView) v.findViewById(R.id.list_view);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh also resets sorting to the first choice and paging to page 1, keeping
				// the header text, the request and listCnt consistent.
				sortKind = 0;
				previousSortKind = 0;
				listCnt = 1;
				setSortTxt(sortKind);
				netCategoryListReflash();
			}
		});
		
		// The sort header becomes grid position 0, so grid positions are one ahead of pData
		// indices.
		View header = activity.getLayoutInflater().inflate(R.layout.layout_stggered_sort_header, null);
		
		txtHeaderSort = (TextView) header.findViewById(R.id.txt_sort);
		layoutSort = (LinearLayout) header.findViewById(R.id.layout_header_sort);
		layoutSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSort();
			}
		});
		setSortTxt(sortKind);
		mGridListView.addHeaderView(header);
		
		pAdapter = new ProductAdapter(activity, pData, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter must tag each like button with its pData index as a decimal string;
				// a non-numeric tag makes parseInt throw.
				int position = Integer.parseInt((String)v.getTag());
				selectLikePosition = position;
				// A logged-out user is sent to the login page instead of issuing the like request.
				if (PrefManager.getInstance(activity).getLoginCheck()) { //login check
					netLike(selectLikePosition);
				} else {
					moveToWebview("http://m.shop.example/mall/customer/login.htm");
				}
			}
		});
		
		mGridListView.setAdapter(pAdapter);
		pAdapter.notifyDataSetChanged();
		
		layoutNoResult = (RelativeLayout) v.findViewById(R.id.layout_result_no);
		txtNoResult = (TextView) v.findViewById(R.id.txt_no_search);
		
		layoutError = (RelativeLayout) v.findViewById(R.id.layout_error);
		layoutErrorHome = (LinearLayout) v.findViewById(R.id.layout_error_home);
		layoutErrorHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the main activity on top of the stack, reusing an existing instance,
				// and finishes this host activity.
				Intent i = new Intent (activity, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				activity.overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				activity.finish();
			}
		});
		mGridListView.setOnItemClickListener(this);
		mGridListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header, so this compares the last visible position
				// with the grid's final index.
				if (mGridListView.getLastVisiblePosition() == totalItemCount-1) {
					if (moreDataFlag) {
						// The flag is cleared before the request so that the many onScroll calls
						// fired while the user stays at the bottom start only one page load; a
						// callback sets it again.
						moreDataFlag = false;
						int lastInScreen = firstVisibleItem + visibleItemCount;
						if (lastInScreen >= totalItemCount) {
							// Example: after page 1 is full, listCnt goes from 1 to 2 and page 2
							// is requested with the current sort.
							listCnt++;
							netCategoryListAdd(listCnt);
						}
					}
				}
			}
		});
		setLayout(0);
	}
	/**
	 * 0 hides both overlays, 1 shows the no-result overlay and 2 shows the error overlay; any
	 * other value leaves visibility unchanged.
	 */
	private void setLayout(int kind) {
		if (kind == 0) {
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 1) {
			layoutNoResult.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 2) {
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
		}
	}
	private void setSortTxt(int kind) {
		// The text comes from the sortKind field, so callers assign sortKind before calling this.
		txtHeaderSort.setText(txtSort[sortKind]);
	}
	private void netCategoryList(){
		// The cookies stored for the shop host are forwarded as a header so the request carries
		// the same session as pages shown in the web views.
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// Each request asks for 20 rows; the sort code is taken from SORT_TYPE at sortKind.
		String sortParam = "&sortCondition="+CommonConstants.SORT.SORT_TYPE[sortKind];
		String pageParam = "&page="+"1";
		String rowsParam = "&rowPerPage="+"20";
		String appParam = "&isApp=a";
		String udidParam = "&udid="+PrefManager.getInstance(activity).getUDID();
		String versionParam = "&version="+SystemUtil.getAppVersion(activity);
		// AQuery holds this fragment weakly and invokes the public method named here by
		// reflection, so the callback name and its (String, JSONObject, AjaxStatus) signature must
		// stay in step with this string.
		cb.url("http://m.shop.example"+ "/mall/svc/products/category/" +categoryCode+"?wt=json"+sortParam+pageParam+rowsParam+appParam+udidParam+versionParam).type(JSONObject.class).weakHandler(this,"resultCategory");
		cb.header("Cookie", cookies);
		aq.progress(R.id.progress_category).ajax(cb);
		OShoppingLog.d(TAG, "categoryCode=" + this.categoryCode);
	}
	/**
	 * Replaces the grid contents with page 1. A null result or a missing array throws inside the
	 * try, and the catch shows the error overlay and stops paging.
	 */
	public void resultCategory(String url, JSONObject result, AjaxStatus status) {
		try {
			OShoppingLog.d(TAG, "resultCategory=" + result);
			
			if (result.optBoolean("success")){
				// The old rows are cleared and the overlays hidden only after a successful
				// response, so a failed request keeps the previous list.
				pData.clear();
				pAdapter.notifyDataSetChanged();
				setLayout(0);
				JSONArray productData = result.optJSONArray("dispCategoryItemList");
				JSONArray favoCustLogData = result.optJSONArray("toFavoCustLogList");
				JSONArray favoLogCntData = result.optJSONArray("toFavoLogCntList");
				int productLength = productData.length();
				if (productLength > 0) {
					for(int i=0; i < productLength; ++i){
						JSONObject jo = productData.optJSONObject(i);
						String sItemCode = jo.optString("sitemCode").trim();
						String itemCode = jo.optString("itemCode").trim();
						String itemName = jo.optString("itemName").trim();
						String itemPrice = jo.optString("salePrice").trim();
						String itemsalePrice = jo.optString("custPrice").trim();
						int directBuyKind = 0;
						String dpiYn = jo.optString("dpiYn").trim();
						// Only the exact value "Y" marks a direct-buy item; any other value leaves
						// directBuyKind at 0.
						if (dpiYn.equals("Y")) {
							directBuyKind = 1;
						}
						int likeKind = 0;
						int likeCount = 0;
						
						// Direct-buy items keep the raw sitemCode as their image value. Other
						// items use a path from its first three character pairs, e.g. "ABCDEFG"
						// gives item/AB/CD/EF/ABCDEFGL.jpg. A code shorter than six characters
						// makes substring throw, which ends the parse in the catch.
						String imgUrl = sItemCode;
						if (directBuyKind == 0) {
							imgUrl = "http://image1.shop.example/item_images/"+"item/"+sItemCode.substring(0,2)+"/"+sItemCode.substring(2,4)+"/"+sItemCode.substring(4,6)+"/"+sItemCode+"L.jpg";
						}
						// The first entry whose favoKeyData equals the item code sets the like
						// state; with no match the item stays at 0.
						int favoCustLogDataSize = favoCustLogData.length();
						if (favoCustLogDataSize > 0) {
							for(int j=0; j < favoCustLogDataSize; ++j) {
								JSONObject custLike = favoCustLogData.optJSONObject(j);
								String favoKeyData = custLike.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeKind = custLike.optInt("useYn");
									break;
								}
							}
						}
						// Like counts are matched the same way; an item with no entry keeps a
						// count of 0.
						int favoLogCntDataSize = favoLogCntData.length();
						if (favoLogCntDataSize > 0) {
							for(int k=0; k < favoLogCntDataSize; ++k) {
								JSONObject likeCountItem = favoLogCntData.optJSONObject(k);
								String favoKeyData = likeCountItem.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeCount = likeCountItem.optInt("favoKeyDataCnt");
									break;
								}
							}
						}
						
						ProductData data = new ProductData(itemCode, itemName, itemPrice, itemsalePrice, directBuyKind, likeKind, likeCount, imgUrl);
						pData.add(data);
					}
					
					if (pAdapter != null) {
						pAdapter.notifyDataSetChanged();
					}
					// A page shorter than the default list size ends paging; only a page at least
					// that long lets the scroll listener request more.
					if (pData.size() < URLGroup.NET_PARAMS.DEFAULT_LIST_NUM) {
						moreDataFlag = false;
						return;
					}
					moreDataFlag = true;
				} else {
					moreDataFlag = false;
					// An empty first page shows the no-result text built from the category name;
					// an empty later page only stops paging.
					if (listCnt == 1) {
						String txt = getResources().getString(R.string.search_not_keyword, categoryName);
						setLayout(1);
						txtNoResult.setText(txt);
					}
				}
			} else {
				moreDataFlag = false;
				setLayout(2);
			}
		} catch (Exception e) {
			moreDataFlag = false;
			setLayout(2);
			e.printStackTrace();
		}
	}
	/**
	 * Same request as netCategoryList but without the progress view, since the swipe layout
	 * already shows its own spinner.
	 */
	private void netCategoryListReflash(){
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		String sortParam = "&sortCondition="+CommonConstants.SORT.SORT_TYPE[sortKind];
		String pageParam = "&page="+"1";
		String rowsParam = "&rowPerPage="+"20";
		String appParam = "&isApp=a";
		String udidParam = "&udid="+PrefManager.getInstance(activity).getUDID();
		String versionParam = "&version="+SystemUtil.getAppVersion(activity);
		cb.url("http://m.shop.example"+ "/mall/svc/products/category/" +categoryCode+"?wt=json"+sortParam+pageParam+rowsParam+appParam+udidParam+versionParam).type(JSONObject.class).weakHandler(this,"resultCategoryReflash");
		cb.header("Cookie", cookies);
		aq.ajax(cb);
		OShoppingLog.d(TAG, "categoryCode=" + this.categoryCode);
	}
	/**
	 * Parses like resultCategory but stops the refresh spinner on every path, including failure
	 * and exceptions, so the spinner cannot stay visible.
	 */
	public void resultCategoryReflash(String url, JSONObject result, AjaxStatus status) {
		try {
			OShoppingLog.d(TAG, "resultCategory=" + result);
			
			if (result.optBoolean("success")){
				pData.clear();
				pAdapter.notifyDataSetChanged();
				setLayout(0);
				
				JSONArray productData = result.optJSONArray("dispCategoryItemList");
				JSONArray favoCustLogData = result.optJSONArray("toFavoCustLogList");
				JSONArray favoLogCntData = result.optJSONArray("toFavoLogCntList");
				int productLength = productData.length();
				if (productLength > 0) {
					for(int i=0; i < productLength; ++i){
						JSONObject jo = productData.optJSONObject(i);
						String sItemCode = jo.optString("sitemCode").trim();
						String itemCode = jo.optString("itemCode").trim();
						String itemName = jo.optString("itemName").trim();
						String itemPrice = jo.optString("salePrice").trim();
						String itemsalePrice = jo.optString("custPrice").trim();
						int directBuyKind = 0;
						String dpiYn = jo.optString("dpiYn").trim();
						if (dpiYn.equals("Y")) {
							directBuyKind = 1;
						}
						int likeKind = 0;
						int likeCount = 0;
						
						String imgUrl = sItemCode;
						if (directBuyKind == 0) {
							imgUrl = "http://image1.shop.example/item_images/"+"item/"+sItemCode.substring(0,2)+"/"+sItemCode.substring(2,4)+"/"+sItemCode.substring(4,6)+"/"+sItemCode+"L.jpg";
						}
						int favoCustLogDataSize = favoCustLogData.length();
						if (favoCustLogDataSize > 0) {
							for(int j=0; j < favoCustLogDataSize; ++j) {
								JSONObject custLike = favoCustLogData.optJSONObject(j);
								String favoKeyData = custLike.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeKind = custLike.optInt("useYn");
									break;
								}
							}
						}
						int favoLogCntDataSize = favoLogCntData.length();
						if (favoLogCntDataSize > 0) {
							for(int k=0; k < favoLogCntDataSize; ++k) {
								JSONObject likeCountItem = favoLogCntData.optJSONObject(k);
								String favoKeyData = likeCountItem.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeCount = likeCountItem.optInt("favoKeyDataCnt");
									break;
								}
							}
						}
						
						ProductData data = new ProductData(itemCode, itemName, itemPrice, itemsalePrice, directBuyKind, likeKind, likeCount, imgUrl);
						pData.add(data);
					}
					
					if (pAdapter != null) {
						pAdapter.notifyDataSetChanged();
					}
					if (pData.size() < URLGroup.NET_PARAMS.DEFAULT_LIST_NUM) {
						moreDataFlag = false;
					} else {
						moreDataFlag = true;
					}
				} else {
					moreDataFlag = false;
					if (listCnt == 1) {
						String txt = getResources().getString(R.string.search_not_keyword, categoryName);
						setLayout(1);
						txtNoResult.setText(txt);
					}
				}
				mSwipeRefreshLayout.setRefreshing(false);
			} else {
				moreDataFlag = false;
				setLayout(2);
				mSwipeRefreshLayout.setRefreshing(false);
			}
		} catch (Exception e) {
			moreDataFlag = false;
			setLayout(2);
			mSwipeRefreshLayout.setRefreshing(false);
			e.printStackTrace();
		}
	}
	/**
	 * Requests the given page with the current sort; its callback appends instead of replacing.
	 */
	private void netCategoryListAdd(int page){
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		String sortParam = "&sortCondition="+CommonConstants.SORT.SORT_TYPE[sortKind];
		String pageParam = "&page="+page;
		String rowsParam = "&rowPerPage="+"20";
		String appParam = "&isApp=a";
		String udidParam = "&udid="+PrefManager.getInstance(activity).getUDID();
		String versionParam = "&version="+SystemUtil.getAppVersion(activity);
		cb.url("http://m.shop.example"+ "/mall/svc/products/category/" +categoryCode+"?wt=json"+sortParam+pageParam+rowsParam+appParam+udidParam+versionParam).type(JSONObject.class).weakHandler(this,"resultCategoryAdd");
		cb.header("Cookie", cookies);
		aq.progress(R.id.progress_category).ajax(cb);
		OShoppingLog.d(TAG, "categoryCode=" + this.categoryCode);
	}
	/**
	 * Appends to pData without clearing it, so rows from earlier pages stay in place.
	 */
	public void resultCategoryAdd(String url, JSONObject result, AjaxStatus status) {
		try {
			OShoppingLog.d(TAG, "resultCategory=" + result);
			
			if (result.optBoolean("success")){
				setLayout(0);
				
				JSONArray productData = result.optJSONArray("dispCategoryItemList");
				JSONArray favoCustLogData = result.optJSONArray("toFavoCustLogList");
				JSONArray favoLogCntData = result.optJSONArray("toFavoLogCntList");
				int productLength = productData.length();
				if (productLength > 0) {
					for(int i=0; i < productLength; ++i){
						JSONObject jo = productData.optJSONObject(i);
						String sItemCode = jo.optString("sitemCode").trim();
						String itemCode = jo.optString("itemCode").trim();
						String itemName = jo.optString("itemName").trim();
						String itemPrice = jo.optString("salePrice").trim();
						String itemsalePrice = jo.optString("custPrice").trim();
						int directBuyKind = 0;
						String dpiYn = jo.optString("dpiYn").trim();
						if (dpiYn.equals("Y")) {
							directBuyKind = 1;
						}
						int likeKind = 0;
						int likeCount = 0;
						
						String imgUrl = sItemCode;
						if (directBuyKind == 0) {
							imgUrl = "http://image1.shop.example/item_images/"+"item/"+sItemCode.substring(0,2)+"/"+sItemCode.substring(2,4)+"/"+sItemCode.substring(4,6)+"/"+sItemCode+"L.jpg";
						}
						int favoCustLogDataSize = favoCustLogData.length();
						if (favoCustLogDataSize > 0) {
							for(int j=0; j < favoCustLogDataSize; ++j) {
								JSONObject custLike = favoCustLogData.optJSONObject(j);
								String favoKeyData = custLike.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeKind = custLike.optInt("useYn");
									break;
								}
							}
						}
						int favoLogCntDataSize = favoLogCntData.length();
						if (favoLogCntDataSize > 0) {
							for(int k=0; k < favoLogCntDataSize; ++k) {
								JSONObject likeCountItem = favoLogCntData.optJSONObject(k);
								String favoKeyData = likeCountItem.optString("favoKeyData").trim();
								if (itemCode.equals(favoKeyData)) {
									likeCount = likeCountItem.optInt("favoKeyDataCnt");
									break;
								}
							}
						}
						
						ProductData data = new ProductData(itemCode, itemName, itemPrice, itemsalePrice, directBuyKind, likeKind, likeCount, imgUrl);
						pData.add(data);
					}
					
					if (pAdapter != null) {
						pAdapter.notifyDataSetChanged();
					}
					// Any non-empty page re-arms paging here, so loading continues until a page
					// comes back empty or fails.
					moreDataFlag = true;
				} else {
					moreDataFlag = false;
					if (listCnt == 1) {
						String txt = getResources().getString(R.string.search_not_keyword, categoryName);
						setLayout(1);
						txtNoResult.setText(txt);
					}
				}
			} else {
				moreDataFlag = false;
				setLayout(2);
			}
		} catch (Exception e) {
			moreDataFlag = false;
			setLayout(2);
			e.printStackTrace();
		}
	}
	/**
	 * Sends the opposite of the row's current like state: a row with likeKind 0 sends useYn 1, any
	 * other value sends 0.
	 */
	private void netLike(int position) {
		//LIKE API -> useYn 0:싫어요하기, 1:좋아요하기
		int useYn = 0;
		if (pData.get(position).getLikeKind() == 0) {
			useYn = 1;
		}
		String code = pData.get(position).getItemCode();
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		String favoKeyParam = "&favoKeyData="+code;
		String useYnParam = "&useYn="+useYn;
		String appParam = "&isApp=a";
		String udidParam = "&udid="+PrefManager.getInstance(activity).getUDID();
		String versionParam = "&version="+SystemUtil.getAppVersion(activity);
		
		cb.url("http://m.shop.example"+ "/mall/svc/common/favority" +"?wt=json"+"&favoTp="+"01"+favoKeyParam+useYnParam+appParam+udidParam+versionParam).type(JSONObject.class).weakHandler(this,"resultCategoryLike");
		cb.header("Cookie", cookies);
		aq.progress(R.id.progress_category).ajax(cb);
	}
	/**
	 * A null result is ignored, leaving the row unchanged and showing no error.
	 */
	public void resultCategoryLike(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			OShoppingLog.d(TAG, " LIKE result=" + result.toString());
			try {
				if(result.optBoolean("success")){
					int cnt = result.optInt("favoCnt");
					int newLikeKind = 0;
					// On success the stored state is flipped the same way netLike chose useYn, and
					// the count is replaced by the server's favoCnt.
					if (pData.get(selectLikePosition).getLikeKind() == 0) {
						newLikeKind = 1;
					}
					pData.get(selectLikePosition).setLikeNum(cnt);
					pData.get(selectLikePosition).setLikeKind(newLikeKind);
					pAdapter.notifyDataSetChanged();
				
				} else {
					String errCode = result.optString("errCode");
					// A login-failure code opens the login page; any other error code shows the
					// error overlay.
					if (errCode.equals("MSG_LOGIN_FAIL")) {//로그인 에러 -> 로그인 페이지로.
						moveToWebview("http://m.shop.example/mall/customer/login.htm");
					} else {
						setLayout(2);
					}
				}
			} catch(Exception e) {
				setLayout(2);
			}
		}
	}
	/**
	 * The dialog preselects the active sort; choosing another sets the new sort, restarts paging
	 * at page 1 and reloads with the progress view.
	 */
	private void btnSort() {
		new AlertDialog.Builder(activity).setSingleChoiceItems(txtSort, sortKind, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (previousSortKind != which) {
					sortKind = which;
					previousSortKind = sortKind;
					listCnt = 1;
					setSortTxt(sortKind);
					netCategoryList();
				}
				dialog.dismiss();
			}
		}).show();
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// the grid has a sort header at index 0, which opens nothing
		position = position-1;
		if (position < 0) return;
		String categoryRootCode = null;
		String categoryParentCode = null;
		String categoryChildCode = null;
		int categoryDepth = 0;
		StringBuilder sb = new StringBuilder();
		
		int directPurchase = pData.get(position).getDirectBuyKind();
		// Non-direct items open a detail URL built from the item code, the category path and the
		// current sort.
		if (directPurchase == 0) {
			String itemCode = pData.get(position).getItemCode();
			// Position 0 is treated as a root category with depth 1; for any other position
			// categoryCode must contain a "/", since the first two parts become root and parent
			// codes and a code without one throws at index 1.
			if (categoryPosition == 0) {
				categoryDepth = 1;
				categoryRootCode = categoryCode;
			} else {
				categoryDepth = 2;
				String[] tempData = categoryCode.split("/");
				categoryRootCode = tempData[0];
				categoryParentCode = tempData[1];
			}
			sb.append("?searchConditionGb="+"02");
			sb.append("&seqCateNum1="+categoryRootCode);
			sb.append("&seqCateNum2="+categoryParentCode);
			sb.append("&seqCateNum3="+categoryChildCode);
			sb.append("&cateDepth="+categoryDepth);
			sb.append("&sortCondition="+CommonConstants.SORT.SORT_TYPE[sortKind]);
			String url = "http://m.shop.example/mall/svc/disp/itemInfo/"+itemCode+sb.toString();
			moveToWebview(url);
		} else {
			//direct buying
			PrefManager pref = PrefManager.getInstance(activity);
			String itemCode = pData.get(position).getItemCode();
			String ossCustId = PrefManager.getInstance(activity).getOssCustID();
			// Direct purchase is attempted only when the user is logged in and a customer id is
			// stored; otherwise the purchase login page opens with the item code.
			if (pref.getLoginCheck() && !SystemUtil.isNull(ossCustId)) {
				netDirectPurchase(ossCustId, itemCode);
			} else {
				String url = "http://m.shop.example/mall/customer/loginDirectPurchase.htm?item_code="+itemCode;
				moveToWebview(url);
			}
		}
	}
	/**
	 * Posts the customer id as a URL-encoded form to fetch an auth code, then builds a partner
	 * detail URL. If the encoding fails, the request goes out without the form body.
	 */
	private void netDirectPurchase(final String ossCustId, final String itemCode) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair> ();

		pairs.add(new BasicNameValuePair("partner_cust_id", ossCustId));
		pairs.add(new BasicNameValuePair("from_gb", "01"));
		pairs.add(new BasicNameValuePair("use_type", "00"));
		
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			// AQuery sends a value stored under this key as the raw request body.
			params.put("%entity", entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		aq.ajax("http://m.partner.example/kr/oss/getAuthCode", params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				OShoppingLog.d(TAG, "NET_AUTH_CODE result=" + result);
				// The returned text is hashed with the customer id by SystemUtil.getMD5Hash to
				// form the code parameter; a null result, as on a network failure, shows the error
				// dialog instead.
				if (result != null) {
					String custIdParam = "oss_cust_id="+ossCustId;
					String codeParam = "&code="+SystemUtil.getMD5Hash(ossCustId, result);
					String returnUrlParam = "&return_url="+"/detail/" + itemCode;
					String detailUrl = "http://m.partner.example/oss/toPartnerDetail?" + custIdParam+codeParam+"&appid=oss" +"&from_gb=01"+"&use_type=00"+returnUrlParam;
					moveToWebview(detailUrl);
				} else {
					errorNetworkSeverDialog();
				}
			}
		});
	}
	/**
	 * Collects codes of non-direct items in list order, stopping at the selected one, then adds
	 * the next one if present. Example: codes A, B, C, D and B selected give A, B, C; with D
	 * selected, the next index 4 equals the size and the result is A, B, C, D.
	 */
	private ArrayList<String> getItemCodeList(int position) {
		int size = pData.size();
		int nextIndex = 0;
		ArrayList<String> tempCode = new ArrayList<String>();
		ArrayList<String> itemCode = new ArrayList<String>();
		String icode = pData.get(position).getItemCode();
		for (int i=0; i<size; ++i) {
			ProductData data = pData.get(i);
			if (data.getDirectBuyKind() == 0) {
				String code = data.getItemCode();
				tempCode.add(code);
			}
		}
		size = tempCode.size();
		for(int j=0; j<size; ++j) {
			String code = tempCode.get(j);
			itemCode.add(code);
			if (icode.equals(code)) {
				nextIndex = j+1;
				break;
			}
		}
		if (nextIndex < size) {
			String code = tempCode.get(nextIndex);
			itemCode.add(code);
		}
		return itemCode;
	}
	/**
	 * Returns the index of code in codes, or 0 when the list has at most one element or holds no
	 * match.
	 */
	@SuppressWarnings("unused")
	private int getItemCodePosition(ArrayList<String> codes, String code) {
		int position = 0;
		int size = codes.size();
		if (size > 1) {
			for (int i=0; i<size; ++i) {
				String icode = codes.get(i);
				if (code.equals(icode)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	/**
	 * Passes the URL to the host activity, which decides how to show it.
	 */
	private void moveToWebview(String url) {
		try {
			((OnCategorySelect)activity).onMoveToWeb(url);
		} catch (ClassCastException e) {}
	}
	private void moveToProductDetail(int position, int type, ArrayList<String> code, String params) {
		try {
			((OnCategorySelect)activity).onMoveToProductDetail(position, type, code, params);
		} catch (ClassCastException e) {}
	}
	/**
	 * The dialog is kept in a field and dismissed only by its own button.
	 */
	private void errorNetworkSeverDialog() {
		dialog = new CustomOneButtonDialog(activity).titleVisibility(false)
					.message(R.string.error_network_sever)
					.buttonClick(new CustomOneButtonDialog.ButtonClickListener() {
						@Override
						public void onClick(Dialog networkSeverDialog) {
							networkSeverDialog.dismiss();
						}
					});
		dialog.show();
	}  
	/**
	 * Ends the analytics page started in onResume under the same page name, so the two calls stay
	 * paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		UmengDefine pageName = new UmengDefine(activity);
		OShoppingLog.d(TAG, "Umeng -> CategoryFragment onPause => " + pageName.CATEGORY);
		MobclickAgent.onPageEnd(pageName.CATEGORY); 
	}
	/**
	 * Starts the analytics page each time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UmengDefine pageName = new UmengDefine(activity);
		OShoppingLog.d(TAG, "Umeng -> CategoryFragment onResume => " + pageName.CATEGORY);
		MobclickAgent.onPageStart(pageName.CATEGORY); 
	}
	@Override
	public void onDestroy() {
		aq.dismiss();
		super.onDestroy();
	}
}

/*
 * Runs the brand shop screen: a swipeable banner carousel above a sortable brand list, each loaded
 * from a JSON service, with like toggles on both. Control passes through one Handler: each step
 * asks SystemUtil.setHandler for a stage number, and the handler's switch on the "STAGE" value
 * runs init, network check, banner load, brand load, full refresh, likes, or the error paths. A
 * load chains from the banner request to the brand-list request in its callback, and ends by
 * requesting stage 0, which stops the pull-to-refresh spinner and clears nowRefresh. The flags
 * nowRefresh, nowVisibleRefreshUI and selectPosition are shared between click handlers, network
 * callbacks and the Handler, so they decide which actions may start and which row a like reply
 * updates.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.brandshop.BrandShopAdapter;
import cn.solvadex.mall.brandshop.BrandShopData;
import cn.solvadex.mall.brandshop.BrandShopPagerAdapter;
import cn.solvadex.mall.brandshop.BrandShopPagerData;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.main.CirclePageIndicator;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandShopActivity extends BaseActivity {
	public static final String TAG = BrandShopActivity.class.getSimpleName();
	private Handler mHandler = null;
	/**
	 * Last stage the handler ran; pull-to-refresh starts only while this is 0, the finish stage.
	 */
	private int mStage = 0;

	private ListView mListView;
	private RelativeLayout layoutResult, layoutNoResult, layoutError;
	private LinearLayout layoutErrorHome;

	private BrandShopPagerAdapter bspAdapter;
	private ViewPager mViewPager;
	private ArrayList<BrandShopPagerData> brandPagerData = new ArrayList<BrandShopPagerData>();

	private ArrayList<BrandShopData> brandData = new ArrayList<BrandShopData>();
	private BrandShopAdapter bAdapter;

	private LinearLayout sortRecommand, sortPopulation, sortNew;
	private TextView sortRecommandText, sortPopulationText, sortNewText;
	private LinearLayout sortRecommandUnderLine, sortPopulationUnderLine,
			sortNewUnderLine;

	private boolean moreDataFlag = false;
	private int listCnt = 1;
	/**
	 * Stays true until initView has run, so the first onResume does not request a reload over the
	 * initial one.
	 */
	private boolean isFirst = true;
	/**
	 * True while a load is in flight; sort clicks and pull-to-refresh are ignored until stage 0
	 * resets it.
	 */
	private boolean nowRefresh = false;
	/**
	 * True when the load was started by pull-to-refresh, so requests skip the progress view
	 * because the swipe spinner is already showing; the brand-list callback resets it.
	 */
	private boolean nowVisibleRefreshUI = false;
	/**
	 * Row index shared between a like click, the request it starts and that request's callback,
	 * which reads it again to update the same row.
	 */
	private int selectPosition;
	private Dialog dialog;

	SwipeRefreshLayout mSwipeRefreshLayout;

	private AQuery aq;
	private int sortKind = 1; // 1 : recommand, 2 : population, 3 : new;
	/**
	 * Sort applied by the last list load; a sort click reloads only when the new sortKind differs
	 * from this.
	 */
	private int previousSortKind = 1;

	@Override
	protected void init(Bundle savedInstanceState) {
		// AQuery is bound to this activity and is used for every request and for the progress
		// view, so it must exist before stage 1 builds the view.
		aq = new AQuery(this);

		// Builds the Handler before stage 1 is requested; the stage numbers given to
		// SystemUtil.setHandler match this handler's switch cases.
		brandShopProcess();
		SystemUtil.setHandler(mHandler, 1);
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_brandshop;
	}

	private void brandShopProcess() {

		// Each case is one step of the screen's flow; network callbacks and click listeners never
		// touch the lists directly for loading but request a stage here.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mStage = msg.getData().getInt("STAGE");
				OShoppingLog.d(TAG, "START mStage=" + mStage);

				switch (mStage) {
				case 0: { // finish
					mSwipeRefreshLayout.setRefreshing(false);
					nowRefresh = false;
					isFirst = false;
					break;
				}
				case 1: { // init
					initView();
					break;
				}
				case 2: { // network check
					if (SystemUtil.checkNetwork(BrandShopActivity.this)) {
						SystemUtil.setHandler(mHandler, 3);
					} else {
						SystemUtil.setHandler(mHandler, 12);
					}
					break;
				}
				case 3: { // banner list
					nowRefresh = true;
					netTVBrandShopList();
					break;
				}
				case 4: { // brand list
					nowRefresh = true;
					netBrandShopList(listCnt);
					break;
				}
				// Resets to the first page and empties both lists so stale rows vanish before the
				// banner request, which chains to the brand list in its callback.
				case 5: { // refresh everything

					nowRefresh = true;
					listCnt = 1;
					brandData.clear();
					bAdapter.notifyDataSetChanged();
					brandPagerData.clear();
					bspAdapter.notifyDataSetChanged();

					netBrandShopListRefresh();
					break;
				}
				case 6: { // like on a brand
					netLike(selectPosition);

					break;
				}
				case 7: { // like on a banner
					netLikePager(selectPosition);
					break;
				}
				// Any failed load lands here: shows the error layout, then requests stage 0 so the
				// spinner stops and new refreshes are allowed.
				case 11: { // common error
					moreDataFlag = false;
					setLayout(2);
					SystemUtil.setHandler(mHandler, 0);
					break;
				}
				case 12: { // network error
					errorNetworkDialog();
					break;
				}
				}
				OShoppingLog.d(TAG, "FINISH mStage=" + mStage);
			}
		};
	}

	/**
	 * Wires all views, adapters and listeners, then starts the first banner request directly
	 * instead of through stage 3; it ends by clearing isFirst.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		this.setHeaderTitle(getString(R.string.brandshop_nav_title));
		this.setHeaderLayout(1);

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setDivider(null);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(
				R.color.color1,
				R.color.color2,
				R.color.color3,
				R.color.color4);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {

				// Ignores a pull while a load is running; a pull always resets the sort to
				// recommended, both in the header tabs and in sortKind, before reloading
				// everything.
				if (mStage == 0 && !nowRefresh) {

					nowVisibleRefreshUI = true;
					sortKind = 1;
					previousSortKind = 1;
					setDefaultUI();
					SystemUtil.setHandler(mHandler, 5);
				}
			}
		});

		layoutResult = (RelativeLayout) findViewById(R.id.layout_result);
		layoutNoResult = (RelativeLayout) findViewById(R.id.layout_result_no);
		layoutError = (RelativeLayout) findViewById(R.id.layout_error);
		layoutErrorHome = (LinearLayout) findViewById(R.id.layout_error_home);
		layoutErrorHome.setOnClickListener(errorHomeClickListener);

		bAdapter = new BrandShopAdapter(this, brandData,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The adapter stores the row index as a String tag on the like button;
						// parsing it here gives the brandData index used by stage 6.
						final int likePosition = Integer.parseInt((String) v
								.getTag());
						selectPosition = likePosition;
						OShoppingLog.d(TAG, "v.getTag()=> " + likePosition);
						SystemUtil.setHandler(mHandler, 6);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final int whichPart = Integer.parseInt((String) v
								.getTag());
						moveToBrandShopDetail(
								brandData.get(whichPart).getSeqShopNum(),
								brandData.get(whichPart).getSeqTempNum(),
								brandData.get(whichPart).getSeqTempCornerNum());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tag format is "brandIndex#itemIndex", for example "1#2" selects
						// brandData[1].subBrandData[2].
						String detailPosition = (String) v.getTag(); // whichPart
																	// #
																	// whichDetailPosition
						String[] array = String.valueOf(detailPosition).split(
								"#");
						String whichPartString = array[0];
						String whichDetailPosition = array[1];

						String sendSeqShopNum = brandData
								.get(Integer.parseInt(whichPartString))
								.getSubBrandData()
								.get(Integer.parseInt(whichDetailPosition))
								.getSeqShopNum();
						String sendSeqTempNum = brandData
								.get(Integer.parseInt(whichPartString))
								.getSubBrandData()
								.get(Integer.parseInt(whichDetailPosition))
								.getSeqTempNum();
						String sendSeqTempCornerNum = brandData
								.get(Integer.parseInt(whichPartString))
								.getSubBrandData()
								.get(Integer.parseInt(whichDetailPosition))
								.getSeqTempCornerNum();

						int subImageCount = brandData
								.get(Integer.parseInt(whichPartString))
								.getSubBrandData().size();

						StringBuilder sb = new StringBuilder();
						sb.append("&seqShopNum=" + sendSeqShopNum);
						sb.append("&seqTempNum=" + sendSeqTempNum);
						sb.append("&seqTempCornerNum=" + sendSeqTempCornerNum);
						sb.append("&sortVal=" + sortKind);

						// Collects item codes from the first sub-item up to the tapped one, plus
						// one more if it exists: tapping index 2 of 5 gives codes 0, 1, 2 and 3,
						// while tapping index 4 of 5 gives 0 through 4.
						ArrayList<String> itemCodes = new ArrayList<String>();
						for (int count = 0; count <= Integer
								.parseInt(whichDetailPosition); count++) {
							itemCodes.add(brandData
									.get(Integer.parseInt(whichPartString))
									.getSubBrandData().get(count).getItemCode());

							if (count == Integer.parseInt(whichDetailPosition)
									&& count + 1 < subImageCount) {
								itemCodes.add(brandData
										.get(Integer.parseInt(whichPartString))
										.getSubBrandData().get(count + 1)
										.getItemCode());
							}
						}

						// The product screen receives the tapped index, the code list, and the
						// query fragment holding the three sequence numbers and the current sort.
						Intent i = new Intent(BrandShopActivity.this,
								ProductDetailActivity.class);
						i.putExtra("product_position",
								Integer.parseInt(whichDetailPosition));
						i.putExtra("product_type", 5);
						i.putExtra("product_itemcode_list", itemCodes);
						i.putExtra("product_params", sb.toString());
						startActivity(i);
						BrandShopActivity.this.overridePendingTransition(
								R.anim.slide_left, R.anim.slide_sub_left);
					}
				});

		// Inflated without a parent because it is added to the ListView as a header, which carries
		// the banner pager and the sort tabs.
		View header = getLayoutInflater().inflate(
				R.layout.layout_brandshop_header, null);

		mViewPager = (ViewPager) header.findViewById(R.id.viewPager);
		CirclePageIndicator mIndicator = (CirclePageIndicator) header
				.findViewById(R.id.circleIndicator);
		mIndicator.setPageColor(getResources().getColor(
				R.color.brandshop_font_gray));

		// The pager adapter is created once and keeps a reference to brandPagerData, so later
		// loads refill that same list instead of replacing it.
		if (bspAdapter == null) {

			bspAdapter = new BrandShopPagerAdapter(BrandShopActivity.this,
					brandPagerData, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Uses the pager's current page, not a tag, to pick the banner whose
							// three sequence numbers go into the detail page URL.
							int position = mViewPager.getCurrentItem();

							String shopParam = "?seqShopNum="
									+ brandPagerData.get(position)
											.getSeqShopNum();
							String tempParam = "&seqTempNum="
									+ brandPagerData.get(position)
											.getSeqTempNum();
							String cornerParam = "&seqTempCornerNum="
									+ brandPagerData.get(position)
											.getSeqTempCornerNum();

							moveToWebview("http://m.shop.example/mall/tv/tvDetail.htm"
									+ shopParam + tempParam + cornerParam);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final int likePosition = Integer.parseInt((String) v
									.getTag());
							selectPosition = likePosition;
							SystemUtil.setHandler(mHandler, 7);
						}
					});
		}

		mViewPager.setAdapter(bspAdapter);
		mIndicator.setViewPager(mViewPager);
		// Turns pull-to-refresh off while the banner is being dragged so a horizontal swipe is not
		// taken as a pull, and back on when the pager is idle; the settling state leaves it as it
		// is.
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							mSwipeRefreshLayout.setEnabled(true);
						} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							mSwipeRefreshLayout.setEnabled(false);
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
					}
				});

		sortRecommand = (LinearLayout) header.findViewById(R.id.sort_recommand);
		sortPopulation = (LinearLayout) header
				.findViewById(R.id.sort_population);
		sortNew = (LinearLayout) header.findViewById(R.id.sort_new);

		sortRecommandText = (TextView) header
				.findViewById(R.id.sort_recommand_text);
		sortPopulationText = (TextView) header
				.findViewById(R.id.sort_population_text);
		sortNewText = (TextView) header.findViewById(R.id.sort_new_text);

		sortRecommandUnderLine = (LinearLayout) header
				.findViewById(R.id.recommand_underline);
		sortPopulationUnderLine = (LinearLayout) header
				.findViewById(R.id.pupulation_underline);
		sortNewUnderLine = (LinearLayout) header.findViewById(R.id.new_underline);

		sortRecommand.setOnClickListener(brandshopSortClickListener);
		sortPopulation.setOnClickListener(brandshopSortClickListener);
		sortNew.setOnClickListener(brandshopSortClickListener);

		// The tabs start on recommended, matching the initial sortKind of 1.
		setDefaultUI();

		// The header is added before the adapter is attached, which ListView requires on older
		// platform versions.
		mListView.addHeaderView(header);
		aq.id(mListView).adapter(bAdapter);

		setLayout(0);
		// Shows the result layout first, then starts the banner load; its callback chains to the
		// brand list.
		netTVBrandShopList();

		isFirst = false;
	}

	/**
	 * Highlights the recommended tab and hides the other underlines; used at start and on each
	 * pull-to-refresh.
	 */
	public void setDefaultUI() {
		sortRecommandText.setTextColor(getResources().getColor(
				R.color.lookbook_font_black));
		sortPopulationText.setTextColor(getResources().getColor(
				R.color.lookbook_font_gray));
		sortNewText.setTextColor(getResources().getColor(
				R.color.lookbook_font_gray));
		sortRecommand.setSelected(true);

		sortRecommandUnderLine.setVisibility(View.VISIBLE);
		sortPopulationUnderLine.setVisibility(View.INVISIBLE);
		sortNewUnderLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * Exactly one of the three layouts is visible for kinds 0 to 2; any other value leaves them
	 * unchanged.
	 */
	private void setLayout(int kind) {
		if (kind == 0) { // 성공
			layoutResult.setVisibility(View.VISIBLE);
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 1) { // 성공인데 결과없음.
			layoutResult.setVisibility(View.GONE);
			layoutNoResult.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
		} else if (kind == 2) { // 실패 생강 , result null
			layoutResult.setVisibility(View.GONE);
			layoutNoResult.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the banners before the request so the pager shows nothing until the reply arrives.
	 */
	private void netTVBrandShopList() {
		brandPagerData.clear();
		bspAdapter.notifyDataSetChanged();

		// Sends along the cookies the WebView cookie store holds for the site with the request.
		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/rest/brand/tvList");
		sb.append("?wt=json");
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		// AQuery calls the callback by name through a weak reference to this activity, so renaming
		// resultTVBrandShopList means changing this string too.
		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultTVBrandShopList");
		cb.header("Cookie", cookies);

		OShoppingLog.d(TAG, "request netTVBrandShopList => " + sb.toString());

		// A pull-to-refresh already shows its own spinner, so only other loads attach the progress
		// view.
		if (nowVisibleRefreshUI) {
			aq.ajax(cb);
		} else {
			aq.progress(R.id.progress_brandshop).ajax(cb);
		}
	}

	/**
	 * Network errors go to the retry dialog, a null body or exception to the error layout; an
	 * empty list shows the no-result layout, and a non-empty one fills the pager and requests
	 * stage 4 to load the brands.
	 */
	public void resultTVBrandShopList(String url, JSONObject result,
			AjaxStatus status) {

		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			SystemUtil.setHandler(mHandler, 12);
		} else {
			if (result == null) {
				OShoppingLog.d(TAG, "resultTVBrandShopList result = null");
				moreDataFlag = false;
				SystemUtil.setHandler(mHandler, 11);

			} else {
				try {
					OShoppingLog.d(TAG, "resultTVBrandShopList result="
							+ result.toString());
					boolean success = result.optBoolean("success");
					if (success == true) {
						setLayout(0);

						JSONArray tvListData = result.optJSONArray("tvList");
						int tvListDataLength = tvListData.length();
						// A missing "tvList" array makes optJSONArray return null, so length()
						// throws and the catch requests stage 11.
						if (tvListDataLength > 0) {

							for (int i = 0; i < tvListDataLength; i++) {
								JSONObject jo = tvListData.optJSONObject(i);

								// tvList 내용.
								String itemTitle = jo.optString("altDesc")
										.trim();
								String itemMsg = jo.optString("contsDesc")
										.trim();
								// Image URL is the host plus the server path and file name joined
								// with no separator added.
								String imgUrl = "http://m.shop.example"
										+ jo.optString("contsPathNm")
										+ jo.optString("contsFileNm");
								String seqShopNum = jo.optString("seqShopNum")
										.trim();
								String seqTempNum = jo.optString("seqTempNum")
										.trim();
								String seqTempCornerNum = jo.optString(
										"seqTempCornerNum").trim();
								String seqTempCornerTgtNum = jo.optString(
										"seqTempCornerTgtNum").trim();
								String dispContsNum = jo
										.optString("dispContsNum").trim();
								// Banner key is the three sequence numbers joined by "|", for
								// example "10|20|30"; netLikePager sends it as the like key.
								String itemCode = seqShopNum + "|"
										+ seqTempNum + "|"
										+ seqTempCornerNum;

								// Status 내용.
								String favoCnt = jo.optString("favoCnt").trim();
								String favoYn = jo.optString("favoYn").trim();

								String likeKind;
								// Any favoYn other than "null", empty, "N" or "0" counts as liked:
								// "Y" gives 1 and "N" gives 0.
								if (favoYn.equals("null") || favoYn == null
										|| favoYn.equals("")
										|| favoYn.equals("N")
										|| favoYn.equals("0")) {
									likeKind = "0";
								} else {
									likeKind = "1";
								}

								BrandShopPagerData bspdata = new BrandShopPagerData();
								bspdata.setItemCode(itemCode);
								bspdata.setItemTitle(itemTitle);
								bspdata.setItemMsg(itemMsg);
								bspdata.setImgUrl(imgUrl);
								bspdata.setSeqShopNum(seqShopNum);
								bspdata.setSeqTempNum(seqTempNum);
								bspdata.setSeqTempCornerNum(seqTempCornerNum);
								bspdata.setSeqTempCornerTgtNum(seqTempCornerTgtNum);
								bspdata.setDispContsNum(dispContsNum);
								// An empty or non-numeric favoCnt makes parseInt throw, so the
								// whole reply goes to the error stage.
								bspdata.setLikeCount(Integer.parseInt(favoCnt));
								bspdata.setLikeKind(Integer.parseInt(likeKind));

								brandPagerData.add(bspdata);
							}
							// The pager is reset to the first banner after each load, then stage 4
							// continues with the brand list.
							mViewPager.getAdapter().notifyDataSetChanged();
							mViewPager.setCurrentItem(0);
							bspAdapter.notifyDataSetChanged();
							SystemUtil.setHandler(mHandler, 4);
						} else {
							// 결과 없음. brandList 는 아직 호출 안한 상태라 nowVisibleRefreshUI 이 필요 없음.
							moreDataFlag = false;
							setLayout(1);
							SystemUtil.setHandler(mHandler, 0);
						}

					} else {
						// 결과 없음. brandList 는 아직 호출 안한 상태라 nowVisibleRefreshUI 이 필요 없음.
						moreDataFlag = false;
						// A reply with success false shows the no-result layout, but the stage 11
						// it requests then switches to the error layout.
						setLayout(1);
						SystemUtil.setHandler(mHandler, 11);
					}
				} catch (Exception e) {
					moreDataFlag = false;
					e.printStackTrace();
					SystemUtil.setHandler(mHandler, 11);
				}
			}
		}
	}

	/**
	 * The page argument is not put in the URL; the list is rebuilt from the current sortKind only.
	 */
	private void netBrandShopList(int page) {
		brandData.clear();
		bAdapter.notifyDataSetChanged();

		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/rest/brand/brandList");
		sb.append("?wt=json");
		sb.append("&sortVal=" + sortKind);
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandShopList");
		cb.header("Cookie", cookies);

		OShoppingLog.d(TAG, "request netBrandShopList => " + sb.toString());

		if (nowVisibleRefreshUI) {
			aq.ajax(cb);
		} else {
			aq.progress(R.id.progress_brandshop).ajax(cb);
		}
	}

	/**
	 * Builds one BrandShopData per header entry and attaches every item whose seqTempCornerNum
	 * equals that header's; on success it marks the load done with stage 0.
	 */
	public void resultBrandShopList(String url, JSONObject result,
			AjaxStatus status) {
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			SystemUtil.setHandler(mHandler, 12);
		} else {
			if (result == null) {
				OShoppingLog.d(TAG, "resultBrandShopList result = null");
				moreDataFlag = false;
				SystemUtil.setHandler(mHandler, 11);

			} else {
				try {
					OShoppingLog.d(TAG, "resultBrandShopList result="
							+ result.toString());
					boolean success = result.optBoolean("success");
					if (success == true) {
						// Cleared again here in case rows were added after the request started, so
						// each reply replaces the list.
						brandData.clear();
						setLayout(0);

						JSONArray brandHeaderList = result
								.optJSONArray("brandHeaderList");
						JSONArray brandItemList = result
								.optJSONArray("brandItemList");

						int brandHeaderListLength = brandHeaderList.length();
						OShoppingLog.d(TAG,
								"resultBrandShopList brandHeaderListLength.length()="
										+ brandHeaderListLength);

						// An empty header list shows the no-result layout and still finishes with
						// stage 0, not the error stage.
						if (brandHeaderListLength > 0) {

							// 부모 브랜드데이터 갯수 만큼 Looping 돌림.
							for (int i = 0; i < brandHeaderListLength; i++) {

								JSONObject jo = brandHeaderList
										.optJSONObject(i);
								String rootItemTitle = jo.optString("altDesc")
										.trim();
								String rootItemMsg = jo.optString("contsDesc")
										.trim();
								String rootSticker = jo.optString("sticker")
										.trim();
								String rootSeqShopNum = jo.optString(
										"seqShopNum").trim();
								String rootSeqTempNum = jo
										.optString("seqTempNum").trim();
								String rootSeqTempCornerNum = jo.optString(
										"seqTempCornerNum").trim();
								String rootSeqTempCornerTgtNum = jo.optString(
										"seqTempCornerTgtNum").trim();
								String favoCnt = jo.optString("favoCnt").trim();
								String favoYn = jo.optString("favoYn").trim();

								String likeKind;
								if (favoYn.equals("null") || favoYn == null
										|| favoYn.equals("")
										|| favoYn.equals("N")
										|| favoYn.equals("0")) {
									likeKind = "0";
								} else {
									likeKind = "1";
								}

								BrandShopData data = new BrandShopData();
								data.setItemTitle(rootItemTitle);
								data.setItemMsg(rootItemMsg);
								data.setSticker(rootSticker);
								data.setSeqShopNum(rootSeqShopNum);
								data.setSeqTempNum(rootSeqTempNum);
								data.setSeqTempCornerNum(rootSeqTempCornerNum);
								data.setSeqTempCornerTgtNum(rootSeqTempCornerTgtNum);
								data.setLikeCount(Integer.parseInt(favoCnt));
								data.setLikeKind(Integer.parseInt(likeKind));

								// Child 데이터 Looping
								for (int count = 0; count < brandItemList
										.length(); count++) {

									jo = brandItemList.optJSONObject(count);
									// Each header scans the whole item list, so items matching no
									// header's corner number are dropped and cost grows with
									// headers times items.
									if (rootSeqTempCornerNum.equals(jo
											.optString("seqTempCornerNum")
											.trim())) {

										String itemCode = jo.optString(
												"itemCode").trim();
										String sitemCode = jo.optString(
												"sitemCode").trim();

										// The path is built from the first three pairs of
										// characters of sitemCode, for example "12345678" gives
										// ".../item/12/34/56/12345678L.jpg"; a code shorter than
										// six characters throws and the reply goes to the error
										// stage.
										StringBuilder imgUrlBuilder = new StringBuilder();
										imgUrlBuilder.append("http://m.shop.example/item_images/item/");
										imgUrlBuilder.append(sitemCode.substring(0, 2)
												+ "/");
										imgUrlBuilder.append(sitemCode.substring(2, 4)
												+ "/");
										imgUrlBuilder.append(sitemCode.substring(4, 6)
												+ "/");
										imgUrlBuilder.append(sitemCode);
										imgUrlBuilder.append("L.jpg");

										String imgUrl = imgUrlBuilder.toString();
										String seqShopNum = jo.optString(
												"seqShopNum").trim();
										String seqTempNum = jo.optString(
												"seqTempNum").trim();
										String seqTempCornerNum = jo.optString(
												"seqTempCornerNum").trim();
										String seqTempCornerTgtNum = jo
												.optString(
														"seqTempCornerTgtNum")
												.trim();

										BrandShopData subData = new BrandShopData();
										subData.setRealItemCode(sitemCode);
										subData.setItemCode(itemCode);
										subData.setImgUrl(imgUrl);
										subData.setSeqShopNum(seqShopNum);
										subData.setSeqTempNum(seqTempNum);
										subData.setSeqTempCornerNum(seqTempCornerNum);
										subData.setSeqTempCornerTgtNum(seqTempCornerTgtNum);
										data.subBrandData.add(subData);
									}
								}
								// Rows are added in header order, so brandData indices match the
								// order the server sent the headers.
								brandData.add(data);
							}
							bAdapter.notifyDataSetChanged();
							moreDataFlag = true;
							nowVisibleRefreshUI = false;
							SystemUtil.setHandler(mHandler, 0);

						} else {
							// 결과 없음.
							moreDataFlag = false;
							nowVisibleRefreshUI = false;
							setLayout(1);
							SystemUtil.setHandler(mHandler, 0);
						}

					} else {
						// 결과 없음.
						moreDataFlag = false;
						nowVisibleRefreshUI = false;
						setLayout(1);
						SystemUtil.setHandler(mHandler, 11);
					}
				} catch (Exception e) {
					moreDataFlag = false;
					nowVisibleRefreshUI = false;
					e.printStackTrace();
					SystemUtil.setHandler(mHandler, 11);
				}
			}
		}
	}

	/**
	 * A full refresh reloads the banners first; the brand list follows from that callback.
	 */
	private void netBrandShopListRefresh() {
		netTVBrandShopList();
	}

	/**
	 * Sends the opposite of the row's current like state: likeKind 0 sends useYn=1 and likeKind 1
	 * sends useYn=0.
	 */
	private void netLike(int position) {
		selectPosition = position;
		OShoppingLog.d(TAG, "netLike Like position => " + selectPosition);

		// The request key is built the same way as a banner itemCode, the three sequence numbers
		// joined by "|".
		int useYn = (brandData.get(position).getLikeKind() == 0) ? 1 : 0;

		StringBuilder codeBuilder = new StringBuilder();
		codeBuilder.append(brandData.get(position).getSeqShopNum() + "|");
		codeBuilder.append(brandData.get(position).getSeqTempNum() + "|");
		codeBuilder.append(brandData.get(position).getSeqTempCornerNum());

		String code = codeBuilder.toString();

		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/common/favority");
		sb.append("?wt=json");
		sb.append("&favoTp=03");
		sb.append("&favoKeyData=" + code);
		sb.append("&useYn=" + useYn);
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandLike");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, " request netLike => " + sb.toString());
		// Like requests always show the progress view, even during a pull-to-refresh.
		aq.progress(R.id.progress_brandshop).ajax(cb);
	}

	/**
	 * On success the count comes from the server but the liked flag is flipped locally, which
	 * assumes selectPosition still names the row that was sent and the list was not reloaded
	 * meanwhile.
	 */
	public void resultBrandLike(String url, JSONObject result,
			AjaxStatus status) {

		if (result != null) {
			OShoppingLog.d(TAG, " resultBrandLike result=" + result.toString());

			try {
				boolean success = result.optBoolean("success");
				if (success == true) {

					int cnt = result.optInt("favoCnt");
					int ynKind = (brandData.get(selectPosition).getLikeKind() == 0) ? 1
							: 0;

					brandData.get(selectPosition).setLikeCount(cnt);
					brandData.get(selectPosition).setLikeKind(ynKind);

					bAdapter.notifyDataSetChanged();
					SystemUtil.setHandler(mHandler, 0);

				} else {

					// A not-logged-in reply opens the login page in the web view and ends the
					// stage without the error layout.
					if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {

						moveToWebview("https://m.shop.example/mall/customer/login.htm");
						SystemUtil.setHandler(mHandler, 0);
					} else {
						SystemUtil.setHandler(mHandler, 11);
					}
				}

			} catch (Exception e) {
				SystemUtil.setHandler(mHandler, 11);
			}
		} else {
			// A null body, including a network failure, only finishes the stage; no error layout
			// or dialog is shown.
			SystemUtil.setHandler(mHandler, 0);
		}
	}

	/**
	 * Same flow as netLike but for a banner, sending the stored itemCode as the key.
	 */
	private void netLikePager(int position) {
		selectPosition = position;
		OShoppingLog.d(TAG, "netLikePager Like position => " + selectPosition);

		int useYn = (brandPagerData.get(position).getLikeKind() == 0) ? 1 : 0;
		String code = brandPagerData.get(position).getItemCode();

		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/common/favority");
		sb.append("?wt=json");
		sb.append("&favoTp=04");
		sb.append("&favoKeyData=" + code);
		sb.append("&useYn=" + useYn);
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultBrandShopPagerLike");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, " request netLikePager result => " + sb.toString());
		aq.progress(R.id.progress_brandshop).ajax(cb);
	}

	/**
	 * Mirrors resultBrandLike for the banner list, updating brandPagerData and the pager adapter.
	 */
	public void resultBrandShopPagerLike(String url, JSONObject result,
			AjaxStatus status) {

		if (result != null) {
			OShoppingLog.d(TAG, " resultBrandShopPagerLike result="
					+ result.toString());

			try {
				boolean success = result.optBoolean("success");
				if (success == true) {

					int cnt = result.optInt("favoCnt");
					int ynKind = (brandPagerData.get(selectPosition)
							.getLikeKind() == 0) ? 1 : 0;

					brandPagerData.get(selectPosition).setLikeCount(cnt);
					brandPagerData.get(selectPosition).setLikeKind(ynKind);

					bspAdapter.notifyDataSetChanged();
					SystemUtil.setHandler(mHandler, 0);

				} else {
					if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {

						moveToWebview("https://m.shop.example/mall/customer/login.htm");
						SystemUtil.setHandler(mHandler, 0);
					} else {
						SystemUtil.setHandler(mHandler, 11);
					}
				}

			} catch (Exception e) {
				SystemUtil.setHandler(mHandler, 11);
			}
		} else {
			SystemUtil.setHandler(mHandler, 0);
		}
	}

	/**
	 * Header back action and the system back key both close the screen with the same slide-out
	 * animation.
	 */
	@Override
	public void moveToBack() {
		BrandShopActivity.this.finish();
		BrandShopActivity.this.overridePendingTransition(
				R.anim.slide_out_left, R.anim.no_transition);
	}

	@Override
	public void onBackPressed() {
		BrandShopActivity.this.finish();
		BrandShopActivity.this.overridePendingTransition(
				R.anim.slide_out_left, R.anim.no_transition);
	}

	/**
	 * Kept in a field so onDestroy can dismiss it; retry requests stage 2, which checks the
	 * network again and either loads banners or shows this dialog again.
	 */
	private void errorNetworkDialog() {
		dialog = new CustomTwoButtonDialog(this)
				.titleVisibility(false)
				.message(R.string.error_network)
				.positiveButtonLabel(R.string.reflash)
				.negativeButtonLabel(R.string.end_main)
				.positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						SystemUtil.setHandler(mHandler, 2);
					}
				}).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						BrandShopActivity.this.finish();
					}
				});
		dialog.show();
	}

	/**
	 * Every URL opened from this screen, banner details and the login page, goes through this one
	 * web view launcher.
	 */
	@Override
	public void moveToWebview(String url) {
		Intent i = new Intent(BrandShopActivity.this, WebViewActivity.class);
		OShoppingLog.d(TAG, "url => " + url);
		i.putExtra("web_url", url);
		BrandShopActivity.this.startActivity(i);
		BrandShopActivity.this.overridePendingTransition(R.anim.slide_left,
				R.anim.slide_sub_left);
	}

	/**
	 * Opens the brand detail screen with the three sequence numbers that identify the tapped
	 * brand.
	 */
	public void moveToBrandShopDetail(String seqShopNum, String seqTempNum,
			String seqTempCornerNum) {

		Intent i = new Intent(BrandShopActivity.this, BrandShopDetailActivity.class);
		i.putExtra("seqShopNum", seqShopNum);
		i.putExtra("seqTempNum", seqTempNum);
		i.putExtra("seqTempCornerNum", seqTempCornerNum);
		BrandShopActivity.this.startActivity(i);
		BrandShopActivity.this.overridePendingTransition(R.anim.slide_left,
				R.anim.slide_sub_left);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the activities
	 * above it, then this screen finishes too.
	 */
	private View.OnClickListener errorHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_error_home: {

				Intent i = new Intent(BrandShopActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				BrandShopActivity.this.startActivity(i);
				BrandShopActivity.this.overridePendingTransition(R.anim.slide_left,
						R.anim.slide_sub_left);
				finish();
				break;
			}
			}
		}
	};

	/**
	 * All three tabs follow one pattern: ignored during a load, and only a change from
	 * previousSortKind restyles the tabs and requests stage 4 to reload the brand list with the
	 * new sortVal.
	 */
	private View.OnClickListener brandshopSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			OShoppingLog.d(TAG, "brandshopSortClickListener sort click");

			switch (v.getId()) {
			case R.id.sort_recommand: {
				if (!nowRefresh) {
					sortKind = 1;
					if (previousSortKind != sortKind) {
						previousSortKind = sortKind;
						sortRecommandText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
						sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
						sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));

						sortRecommand.setSelected(true);

						sortRecommandUnderLine.setVisibility(View.VISIBLE);
						sortPopulationUnderLine.setVisibility(View.INVISIBLE);
						sortNewUnderLine.setVisibility(View.INVISIBLE);
						SystemUtil.setHandler(mHandler, 4);
					}
				}
				break;
			}
			case R.id.sort_population: {
				if (!nowRefresh) {

					sortKind = 2;
					if (previousSortKind != sortKind) {
						previousSortKind = sortKind;
						sortRecommandText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
						sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_black));
						sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));

						sortPopulation.setSelected(true);

						sortRecommandUnderLine.setVisibility(View.INVISIBLE);
						sortPopulationUnderLine.setVisibility(View.VISIBLE);
						sortNewUnderLine.setVisibility(View.INVISIBLE);
						SystemUtil.setHandler(mHandler, 4);
					}
				}
				break;
			}
			case R.id.sort_new: {
				if (!nowRefresh) {

					sortKind = 3;
					if (previousSortKind != sortKind) {
						previousSortKind = sortKind;
						sortRecommandText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
						sortPopulationText.setTextColor(getResources().getColor(R.color.lookbook_font_gray));
						sortNewText.setTextColor(getResources().getColor(R.color.lookbook_font_black));

						sortNew.setSelected(true);

						sortRecommandUnderLine.setVisibility(View.INVISIBLE);
						sortPopulationUnderLine.setVisibility(View.INVISIBLE);
						sortNewUnderLine.setVisibility(View.VISIBLE);
						SystemUtil.setHandler(mHandler, 4);
					}
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Marks a load as running before the reload request so sort clicks and pulls are ignored
		// until stage 0.
		nowRefresh = true;

		// Each return to the screen after the first reloads everything, picking up likes changed
		// on other screens.
		if (!isFirst)
			SystemUtil.setHandler(mHandler, 5);

		UmengDefine umengDefine = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> BrandShopActivity onResume => " + umengDefine.BRANDSHOP);
		// Page start and end calls pair with onPause so analytics time this screen.
		MobclickAgent.onPageStart(umengDefine.BRANDSHOP);
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengDefine umengDefine = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> BrandShopActivity onPause => " + umengDefine.BRANDSHOP);
		MobclickAgent.onPageEnd(umengDefine.BRANDSHOP);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests and hides the progress view before the activity goes away, so
		// callbacks do not touch a destroyed screen.
		aq.ajaxCancel();
		aq.dismiss();
		super.onDestroy();

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}

/*
 * Shows one lookbook screen, starting from the shop number passed in the intent. That number
 * drives a detail request, whose JSON becomes one LookBookDetailData per product-image entry; each
 * entry's matching products are packed into parallel "##"-joined strings. A comment request
 * follows the detail request. The first successful comment response builds the whole screen in
 * initView, so the pager, thumbnails, like button and comment box exist only after both requests
 * succeed. Later comment responses just refresh the list, which pages on scroll and reloads on
 * pull, after an add and after a delete. The flags nowRefresh, nowVisibleRefreshUI, moreDataFlag
 * and isFirst are shared by these callbacks to keep requests and UI updates in order.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.UmengDefine;
import cn.solvadex.mall.lookbook.LookBookCommentAdapter;
import cn.solvadex.mall.lookbook.LookBookCommentData;
import cn.solvadex.mall.lookbook.LookBookDetailData;
import cn.solvadex.mall.lookbook.LookBookDetailPagerAdapter;
import cn.solvadex.mall.main.CirclePageIndicator;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;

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

public class LookBookDetailActivity extends BaseActivity {

	public final static String TAG = LookBookDetailActivity.class
			.getSimpleName();
	private String mLookBookTitle;
	private String shopNum;
	private FrameLayout layoutResult;
	private RelativeLayout layoutResultServerError;
	private LinearLayout layoutErrorHome;
	private AQuery aq;
	/**
	 * Filled by resultnetLookBookDetailList, one element per detail entry whose dispTgtCd is "02".
	 * The pager shows these elements, and setLikeState and the initial thumbnails read index 0.
	 */
	private ArrayList<LookBookDetailData> lookBookDetailData = new ArrayList<LookBookDetailData>();
	private ArrayList<LookBookCommentData> lookBookCommentData = new ArrayList<LookBookCommentData>();
	/**
	 * Set true by resultComment only when a page came back non-empty. It is cleared by netComment
	 * and by the scroll trigger, so reaching the bottom fires one request per page.
	 */
	private boolean moreDataFlag = false;
	// True의 경우 다음 데이터를 불러오고, False의 경우 리스트의 끝에 도달.
	private LookBookDetailPagerAdapter pagerAdapter;
	private TextView lookbookTitle;
	private TextView lookbookMsg;
	/**
	 * Index into lookBookDetailData used by netLike and read back by netLikeresult to update the
	 * same element's like fields.
	 */
	private int selectPosition = 0;
	private TextView likeCount;
	LinearLayout likeBtn;
	private ImageView likeImage;
	CirclePageIndicator mIndicator;
	/**
	 * Stays true until initView finishes. While it is true, resultComment clears the comment list
	 * and builds the view instead of only notifying the adapter.
	 */
	private boolean isFirst = true;
	private int currentPage = 0;
	private String lookbookTitleString = "";
	private String lookbookMsgString = "";
	private EditText writeComment;
	private ImageView commentBtn1;
	private TextView commentBtn2;
	private ImageView commentBtn3;
	private LinearLayout layoutToast;
	private LinearLayout btnToastCancel;
	private Animation ani;
	private Dialog dialog;
	/**
	 * Comment paging state for netComment. It sends start = startCommentIndex and limit = maxRows
	 * = startCommentIndex + addCommentCount. For example, the first page sends start 0, limit 5.
	 * After one bottom-of-list scroll, start becomes 0 + 6 = 6 and limit becomes 11.
	 */
	private int startCommentIndex = 0;
	private int addNextIndexCount = 6;
	private int addCommentCount = 5;
	/**
	 * Bound to the cancel button on the toast layout in initView; it stops a pending comment
	 * delete through toastCancel.
	 */
	private View.OnClickListener commentCancel = new View.OnClickListener() {
		public void onClick(View arg0) {
			toastCancel();
		}
	};
	/**
	 * Raised by toastCancel and lowered by fadeInToast. Both the one-second delay and the fade-out
	 * end check it before deleting, so a cancel at either stage stops the delete.
	 */
	private boolean cancleFlag = false;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * True while a detail or comment request is in flight. A pull-to-refresh during that time only
	 * stops the spinner instead of starting another request.
	 */
	private boolean nowRefresh = false;
	/**
	 * True when a request was started by the swipe gesture. The request then skips the progress
	 * view, because the swipe spinner already shows activity.
	 */
	private boolean nowVisibleRefreshUI = false;
	/**
	 * The error screen's home button returns to MainActivity with CLEAR_TOP and SINGLE_TOP,
	 * removing the activities above it, then finishes this one.
	 */
	private View.OnClickListener errorHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = null;
			switch (v.getId()) {
			case R.id.layout_error_home:
				i = new Intent(LookBookDetailActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left,
						R.anim.slide_sub_left);
				finish();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Whitespace-only input that SystemUtil.isNull treats as empty does nothing. A logged-in user
	 * goes through the banned-word check first, and anyone else gets the login dialog.
	 */
	private View.OnClickListener commentAddOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!SystemUtil.isNull(writeComment.getText().toString().trim())) {
				if (PrefManager.getInstance(LookBookDetailActivity.this).getLoginCheck()) {
					netCommentCheckBeforeAdd(writeComment.getText().toString().trim());
				} else {
					errorCommentAddDialog();
				}
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		// Only sets up the header title, the error views and the first request. Everything else is
		// built later by initView once comments arrive.
		mLookBookTitle = getResources().getString(R.string.lookbook_detail_title);
		shopNum = getIntent().getStringExtra("lookbook_detail_shopnum");

		OShoppingLog.d(TAG, "shopNum => " + shopNum);
		aq = new AQuery(this);
		layoutResult = (FrameLayout) findViewById(R.id.layout_result);
		layoutResultServerError = (RelativeLayout) findViewById(R.id.layout_error);
		layoutErrorHome = (LinearLayout) findViewById(R.id.layout_error_home);
		layoutErrorHome.setOnClickListener(errorHomeClickListener);
		netLookBookDetailList();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_lookbook_detail;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		OShoppingLog.d(TAG, "initView");

		setHeaderTitle(mLookBookTitle);
		setHeaderLayout(1);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setColorScheme(
				R.color.color1,
				R.color.color2,
				R.color.color3,
				R.color.color4);

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 새로고침 시
						if (!nowRefresh) {
							nowVisibleRefreshUI = true;
							startCommentIndex = 0;
							addCommentCount = 5;
							lookBookCommentData.clear();
							commentAdapter.notifyDataSetChanged();
							netComment();
						} else {
							// A request is already running, so the gesture only hides its spinner.
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				});

		mCommentListView = (ListView) findViewById(R.id.lookbook_comment);
		mCommentListView.setDivider(null);
		mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// Check if bottom has been reached
				//
				// Check if any items are displayed, if data is loaded and if
				// there is more data
				if (mCommentListView.getLastVisiblePosition() == totalItemCount - 1
						&& moreDataFlag == true) {
					moreDataFlag = false;

					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (lastInScreen >= totalItemCount) {
						OShoppingLog.d(TAG, "onLastItemVisible more");
						// Advances by addNextIndexCount (6), which differs from the page size
						// addCommentCount (5) sent as limit.
						startCommentIndex = startCommentIndex + addNextIndexCount;
						netComment();
					}
				}
			}
		});

		// Inflated with no parent because ListView.addHeaderView attaches it. The pager,
		// thumbnails, like button and comment box therefore scroll together with the comments.
		View header = getLayoutInflater().inflate(
				R.layout.layout_lookbook_header, null);

		mViewPager = (ViewPager) header.findViewById(R.id.viewPager);
		mIndicator = (CirclePageIndicator) header
				.findViewById(R.id.circleIndicator);

		scrollImageLinear = (LinearLayout) header
				.findViewById(R.id.lookbook_detail_image_linear);

		likeBtn = (LinearLayout) header.findViewById(R.id.layout_like);
		likeImage = (ImageView) header.findViewById(R.id.img_like);
		likeCount = (TextView) header.findViewById(R.id.txt_like);

		lookbookTitle = (TextView) header
				.findViewById(R.id.lookbook_detail_like_title);
		lookbookMsg = (TextView) header
				.findViewById(R.id.lookbook_detail_like_msg);

		writeComment = (EditText) header.findViewById(R.id.write_comment);
		commentBtn1 = (ImageView) header.findViewById(R.id.btn1);
		commentBtn2 = (TextView) header.findViewById(R.id.btn2);
		commentBtn3 = (ImageView) header.findViewById(R.id.btn3);

		commentAdd = (LinearLayout) header.findViewById(R.id.comment_add);
		commentAdd.setOnClickListener(commentAddOnclick);

		lookbookTitle.setText(lookbookTitleString);
		lookbookMsg.setText(lookbookMsgString);

		// The header is added before setAdapter below, which older Android ListView versions
		// require for header views.
		mCommentListView.addHeaderView(header);

		setLikeState();
		likeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				netLike(selectPosition);
			}
		});

		// Enables the add button and switches its three background pieces between normal and
		// dimmed drawables, depending on whether the input is empty.
		writeComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					commentAdd.setEnabled(true);
					commentBtn1
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_1);
					commentBtn2
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_2);
					commentBtn3
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_3);
				} else {
					commentAdd.setEnabled(false);
					commentBtn1
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_dim1);
					commentBtn2
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_dim2);
					commentBtn3
							.setBackgroundResource(R.drawable.lookbook_textbox_btn_dim3);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		writeComment.setLongClickable(false); // 붙여넣기 금지
		// 복사/붙여넣기 메뉴 표시 안 함
		writeComment
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
				});

		commentAdapter = new LookBookCommentAdapter(this, lookBookCommentData,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter puts the row's comment index in the view tag. It is read
						// back through String.valueOf so both Integer and String tags parse.
						int index = Integer.parseInt(String.valueOf(v.getTag()));
						confirmDeleteComment(index);
					}
				});

		mCommentListView.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();

		pagerAdapter = new LookBookDetailPagerAdapter(this, lookBookDetailData);
		mViewPager.setAdapter(pagerAdapter);
		mIndicator.setViewPager(mViewPager);
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(0);
		pagerAdapter.notifyDataSetChanged();

		// Thumbnails for the first page come from its "##"-joined URL string. String.split drops
		// the trailing empty piece, so "a##b##" gives two URLs.
		String detail = lookBookDetailData.get(0).getSubImageUrl();
		String[] array = String.valueOf(detail).split("##");

		scrollImageLinear.removeAllViews();

		for (int cnt = 0; cnt < array.length; cnt++) {
			addImage(lookBookDetailData, aq, array[cnt], cnt, array.length, cnt,
					scrollImageLinear);
		}

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// The one-element list handed to addImage makes the thumbnail click handler's
				// get(0) refer to the selected page, not to page 0.
				ArrayList<LookBookDetailData> copyLookBookDetailData = new ArrayList<LookBookDetailData>();

				copyLookBookDetailData.clear();

				copyLookBookDetailData.add(lookBookDetailData.get(position));

				String detail = lookBookDetailData.get(position).getSubImageUrl();
				String[] array = String.valueOf(detail).split("##");

				scrollImageLinear.removeAllViews();

				for (int cnt = 0; cnt < array.length; cnt++) {
					addImage(copyLookBookDetailData, aq, array[cnt], cnt,
							array.length, cnt, scrollImageLinear);
				}
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Pull-to-refresh is off while the pager is being dragged and on again when it
				// settles, so horizontal swipes are not taken as a pull.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mSwipeRefreshLayout.setEnabled(true);
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mSwipeRefreshLayout.setEnabled(false);
				}
			}
		});

		layoutToast = (LinearLayout) findViewById(R.id.layout_toast);

		btnToastCancel = (LinearLayout) findViewById(R.id.layout_cancle);
		btnToastCancel.setOnClickListener(commentCancel);

		// isFirst becomes false only here, after the view exists, so later comment responses only
		// refresh the adapter.
		setLayout(0);
		isFirst = false;
	}

	/**
	 * Reads like data from element 0. The heart is filled only when likeKind is non-zero and the
	 * user is logged in, and the count text is hidden when it is 0.
	 */
	private void setLikeState() {

		boolean loginCheck = PrefManager.getInstance(this).getLoginCheck();
		int likeKind = 0;
		int likeNum = 0;
		int likeSrc = 0;
		int likeTextcolor = 0;

		likeKind = lookBookDetailData.get(0).getLikeKind();
		likeNum = lookBookDetailData.get(0).getLikeCount();

		if (likeKind == 0 || !loginCheck) {
			likeSrc = R.drawable.heart_big_ic_nor;
			likeTextcolor = getResources().getColor(R.color.layout_product_txt);
		} else {
			likeSrc = R.drawable.heart_big_ic_sel;
			likeTextcolor = getResources().getColor(
					R.color.layout_product_txt_over);
		}

		likeImage.setBackgroundResource(likeSrc);
		likeCount.setTextColor(likeTextcolor);
		likeCount.setText(SystemUtil.getNumFormat(likeNum));

		if (likeNum == 0)
			likeCount.setVisibility(View.GONE);
		else
			likeCount.setVisibility(View.VISIBLE);
	}

	/**
	 * Case 0 shows the content. Cases 1 (no detail entries) and 2 (a failed or broken response)
	 * both show the same server-error layout.
	 */
	private void setLayout(int num) {
		switch (num) {
		// 결과 값이 있을 때
		case 0:
			layoutResult.setVisibility(View.VISIBLE);
			layoutResultServerError.setVisibility(View.GONE);
			break;
		// 데이터가 없을 경우
		case 1:
			layoutResult.setVisibility(View.GONE);
			layoutResultServerError.setVisibility(View.VISIBLE);
			break;
		case 2:
			layoutResult.setVisibility(View.GONE);
			layoutResultServerError.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a GET request that carries the web view's cookies. AQuery's weakHandler calls the
	 * named public method by reflection, so resultnetLookBookDetailList must keep its name and its
	 * (String, JSONObject, AjaxStatus) signature.
	 */
	private void netLookBookDetailList() {

		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/lookbook/lookbookDetail");
		sb.append("?wt=json");
		sb.append("&seqShopNum=" + shopNum);
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class)
				.weakHandler(this, "resultnetLookBookDetailList");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, "request netLookBookDetailList=" + sb.toString());

		nowRefresh = true;

		// A swipe-started load uses the swipe spinner; any other load shows the progress view.
		if (nowVisibleRefreshUI) {
			aq.ajax(cb);
		} else {
			aq.progress(R.id.progress_lookbook_detail).ajax(cb);
		}
	}

	private LookBookCommentAdapter commentAdapter;

	private ListView mCommentListView;

	private ViewPager mViewPager;

	private LinearLayout commentAdd;

	/**
	 * Thumbnail box size in dp, converted by dpToPixel in addImage.
	 */
	private int scrollImageWidth = 80;
	private int scrollImageHeight = 123;

	LinearLayout scrollImageLinear;

	/**
	 * A response whose success is false leaves the screen unchanged. A null result throws on
	 * optBoolean, which lands in the catch and shows error layout 2.
	 */
	public void resultnetLookBookDetailList(String url, JSONObject result,
			AjaxStatus status) {
		try {
			OShoppingLog.d(TAG, "resultnetLookBookDetailList=" + result);
			if (result.optBoolean("success")) {
				setLayout(0);

				JSONArray lookbookDetailList = result
						.optJSONArray("lookbookDetailList");
				JSONArray lookbookDetailPrdtList = result
						.optJSONArray("lookbookDetailPrdtList");
				JSONArray favoCustLogData = result.optJSONArray("toFavoCustLogList");
				JSONArray favoLogCntData = result.optJSONArray("toFavoLogCntList");

				// -----------------------------lookbookDetailList----------------------------
				// 루크북 정보
				String imageUrl = "";
				String seqShopNum = "";
				String seqTempNum = "";
				String seqTempCornerNum = "";
				String itemCode = "";
				String contsTitleNm = "";
				String contsDesc = "";

				// -----------------------LookbookDetailPrdtList----------------------------
				// 상품정보
				String subImageUrl = "";
				String subSeqTempCornerNum = "";
				String subItemCode = "";
				String subSeqShopNum = "";
				String subDirectBuyKind = "";

				// 좋아요 정보

				int subImageCount = 0;
				int likeCount = 0;
				int likeKind = 0;

				int lookbookDetailListLength = lookbookDetailList.length();
				int lookbookDetailPrdtListLength = lookbookDetailPrdtList
						.length();

				if (lookbookDetailListLength > 0) {

					for (int i = 0; i < lookbookDetailListLength; i++) {
						JSONObject joDetail = lookbookDetailList
								.optJSONObject(i);

						// 02:상품이미지, 03:타이틀과 내용
						if (i == 0) {
							// Only the first entry can carry the title and message, and only when
							// its dispTgtCd is "03". Only "02" entries become pages.
							if (joDetail.optString("dispTgtCd").trim()
									.equals("03")) {
								lookbookTitleString = joDetail.optString(
										"contsTitleNm").trim();
								lookbookMsgString = joDetail.optString(
										"contsDesc").trim();
							}
						}

						if (joDetail.optString("dispTgtCd").trim().equals("02")) {
							imageUrl = "http://m.shop.example"
									+ joDetail.optString("contsPathNm")
									+ joDetail.optString("contsFileNm");

							seqShopNum = joDetail.optString("seqShopNum")
									.trim();
							seqTempNum = joDetail.optString("seqTempNum")
									.trim();
							seqTempCornerNum = joDetail.optString(
									"seqTempCornerNum").trim();

							// Composite key of the three numbers separated by "|", for example
							// "12|3|45".
							itemCode = seqShopNum + "|" + seqTempNum + "|"
									+ seqTempCornerNum;
							contsTitleNm = joDetail.optString("contsTitleNm")
									.trim();
							contsDesc = joDetail.optString("contsDesc").trim();

							// The whole product list is scanned for every image entry, and only
							// products with the same seqTempCornerNum are attached. Five builders
							// are appended in the same order, so index i in each "##" string is
							// the same product. For example, matching products with dpiYn "N" then
							// "Y" give subDirectBuyKind "0##1##".
							if (lookbookDetailPrdtListLength > 0) {

								int index = 0;

								StringBuilder subImageUrlBuilder = new StringBuilder();
								StringBuilder subSeqTempCornerNumBuilder = new StringBuilder();
								StringBuilder subItemCodeBuilder = new StringBuilder();
								StringBuilder subSeqShopNumBuilder = new StringBuilder();
								StringBuilder subDirectBuyKindBuilder = new StringBuilder();

								for (int sub = 0; sub < lookbookDetailPrdtListLength; sub++) {

									JSONObject joPrdDetail = lookbookDetailPrdtList
											.optJSONObject(sub);
									subSeqTempCornerNum = joPrdDetail.optString(
											"seqTempCornerNum").trim();

									int directBuyKind;
									if(joPrdDetail.optString("dpiYn").trim().equals("Y")) {
										directBuyKind = 1;
									} else {
										directBuyKind = 0;
									}

									if (subSeqTempCornerNum
											.equals(seqTempCornerNum)) {

										String subSitemCode = joPrdDetail.optString(
												"sitemCode").trim();

										// An ordinary product's sitemCode is expanded into an
										// image path from its first six characters in pairs:
										// "123456789" gives "/12/34/56/123456789L.jpg" after the
										// host. A code shorter than six characters throws, and the
										// outer catch shows the error layout. A direct-buy product
										// keeps sitemCode as given.
										if(directBuyKind == 0) {
											subSitemCode = "http://m.shop.example"
													+ "/item_images/item/"
													+ subSitemCode.substring(0, 2) + "/"
													+ subSitemCode.substring(2, 4) + "/"
													+ subSitemCode.substring(4, 6) + "/"
													+ subSitemCode + "L.jpg";
										}

										subImageUrlBuilder.append(subSitemCode);

										subImageUrlBuilder.append("##");
										subSeqTempCornerNumBuilder
												.append(subSeqTempCornerNum);
										subSeqTempCornerNumBuilder.append("##");
										subItemCode = joPrdDetail.optString(
												"itemCode").trim();
										subItemCodeBuilder.append(subItemCode);
										subItemCodeBuilder.append("##");
										subSeqShopNum = joPrdDetail.optString(
												"seqShopNum").trim();
										subSeqShopNumBuilder.append(subSeqShopNum);
										subSeqShopNumBuilder.append("##");

										subDirectBuyKindBuilder.append(directBuyKind);
										subDirectBuyKindBuilder.append("##");

										index++;
										// subImageCount ends as the number of products matched for
										// this entry.
										subImageCount = index;
									}

								}

								subImageUrl = subImageUrlBuilder.toString();
								subSeqTempCornerNum = subSeqTempCornerNumBuilder
										.toString();
								subItemCode = subItemCodeBuilder.toString();
								subSeqShopNum = subSeqShopNumBuilder.toString();
								subDirectBuyKind = subDirectBuyKindBuilder
										.toString();
							}

							// The like state is looked up by the screen's shopNum, not per entry,
							// so every page gets the same likeKind (from useYn) and likeCount. The
							// first match in each list wins.
							likeCount = 0;
							likeKind = 0;

							int favoCustLogDataSize = favoCustLogData.length();
							if(favoCustLogDataSize > 0) {
								for(int j=0; j<favoCustLogDataSize; j++) {
									JSONObject favoCustLog = favoCustLogData.optJSONObject(j);
									String favoKeyData = favoCustLog.optString("favoKeyData").trim();

									if(shopNum.equals(favoKeyData)) {
										likeKind = favoCustLog.optInt("useYn");
										break;
									}
								}
							}

							int favoLogCntDataSize = favoLogCntData.length();
							if(favoLogCntDataSize > 0) {
								for(int k=0; k<favoLogCntDataSize; k++) {
									JSONObject favoLogCnt = favoLogCntData.optJSONObject(k);
									String favoKeyData = favoLogCnt.optString("favoKeyData").trim();

									if(shopNum.equals(favoKeyData)) {
										likeCount = favoLogCnt.optInt("favoKeyDataCnt");
										break;
									}
								}
							}

							LookBookDetailData mydata = new LookBookDetailData();

							mydata.setImageUrl(imageUrl);
							mydata.setSeqShopNum(seqShopNum);
							mydata.setSeqTempNum(seqTempNum);
							mydata.setSeqTempCornerNum(seqTempCornerNum);
							mydata.setItemCode(itemCode);
							mydata.setContsTitleNm(contsTitleNm);
							mydata.setContsDesc(contsDesc);
							mydata.setSubImageUrl(subImageUrl);
							mydata.setSubSeqTempCornerNum(subSeqTempCornerNum);
							mydata.setSubItemCode(subItemCode);
							mydata.setSubSeqShopNum(subSeqShopNum);
							mydata.setSubImageCount(subImageCount);
							mydata.setLikeCount(likeCount);
							mydata.setLikeKind(likeKind);
							mydata.setSubDpiYn(subDirectBuyKind);

							lookBookDetailData.add(mydata);

							// Reset so the next entry starts counting its own products from zero.
							subImageCount = 0;

						}

					}
				} else {

					// An empty detail list clears the flags and shows error layout 1. The comment
					// request below still runs.
					nowRefresh = false;
					nowVisibleRefreshUI = false;
					moreDataFlag = false;
					setLayout(1);
				}

				// Comments are requested only after the detail entries are in place, because their
				// first response calls initView, which reads those entries.
				netComment();

			}
		} catch (Exception e) {
			nowRefresh = false;
			nowVisibleRefreshUI = false;
			moreDataFlag = false;
			setLayout(2);
			e.printStackTrace();
		}
	}

	/**
	 * 토스트 등장시 TIMER 캔슬
	 */
	private void toastCancel() {
		// ani is set by fadeInToast, and the cancel button is reachable only while the toast is
		// showing. Hiding the toast right away also skips the fade-out.
		cancleFlag = true;
		ani.cancel();
		layoutToast.setVisibility(View.GONE);
	}

	/**
	 * 토스트 등장 (페이드 인)
	 * 
	 * @param index
	 *            댓글 리스트 인덱스
	 */
	private void fadeInToast(final int index) {
		OShoppingLog.d(TAG, "fadeInToast");

		cancleFlag = false;
		final String commSeq = lookBookCommentData.get(index).getCommSeq();

		ani = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		layoutToast.startAnimation(ani);

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layoutToast.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation callbacks run on the main thread, so this Handler posts back to it.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!cancleFlag)
							fadeOutToast(commSeq);
					}
				}, 1000);
			}
		});
	}

	/**
	 * 토스트 사라지는 페이드 아웃
	 */
	private void fadeOutToast(final String commSeq) {

		ani = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		layoutToast.startAnimation(ani);

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Checked again so that a cancel pressed during the fade-out still stops the
				// delete.
				if (!cancleFlag) {
					layoutToast.setVisibility(View.GONE);

					netCommentDelete(commSeq);
				}
			}
		});
	}

	@Override
	public void moveToBack() {
		finish();
		overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_out_left, R.anim.no_transition);
	}

	private void confirmDeleteComment(int index) {
		fadeInToast(index);
	}

	private void errorCommentAddDialog() {
		// Each dialog is kept in the dialog field so onDestroy can dismiss whichever is still
		// showing. Its button also clears the comment input.
		dialog = new CustomOneButtonDialog(this)
				.titleVisibility(false)
				.message(R.string.lookbook_detail_comment_add_login_fail)
				.buttonClick(new CustomOneButtonDialog.ButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						writeComment.getText().clear();
					}
				});
		dialog.show();
	}

	private void errorCommentCheckBeforeAddDialog() {
		dialog = new CustomOneButtonDialog(this)
				.titleVisibility(false)
				.message(R.string.lookbook_detail_comment_banned)
				.buttonClick(new CustomOneButtonDialog.ButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						writeComment.getText().clear();
					}
				});
		dialog.show();
	}

	private void errorNetworkDialog() {
		dialog = new CustomOneButtonDialog(this)
				.titleVisibility(false)
				.message(R.string.error_network_sever)
				.buttonClick(new CustomOneButtonDialog.ButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						writeComment.getText().clear();
					}
				});
		dialog.show();
	}

	@Override
	public void moveToWebview(String url) {
		// The target page's URL is passed under the "web_url" extra.
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("web_url", url);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The quick menu is closed, and the analytics page ends here and starts again in onResume
		// so the pair stays balanced.
		quickMenuClose();

		UmengDefine pageName = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> LookBookDetailActivity onPause => " + pageName.LOOKBOOK_DETAIL);
		MobclickAgent.onPageEnd(pageName.LOOKBOOK_DETAIL);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		UmengDefine pageName = new UmengDefine(this);
		OShoppingLog.d(TAG, "Umeng -> LookBookDetailActivity onResume => " + pageName.LOOKBOOK_DETAIL);
		MobclickAgent.onPageStart(pageName.LOOKBOOK_DETAIL);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first so their callbacks do not reach the destroyed
		// activity. A still-showing dialog is dismissed to avoid leaking its window.
		aq.ajaxCancel();
		aq.dismiss();
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * Sends the opposite of the current state as useYn: likeKind 0 sends 1, and any other value
	 * sends 0. netLikeresult flips the local value the same way once the server answers.
	 */
	private void netLike(int position) {

		selectPosition = position;

		int like = lookBookDetailData.get(position).getLikeKind();
		int updateLike = 0;

		if (like == 0) {
			updateLike = 1;
		} else {
			updateLike = 0;
		}

		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/common/favority");
		sb.append("?wt=json");
		sb.append("&favoTp=02");
		sb.append("&favoKeyData=" + shopNum);
		sb.append("&useYn=" + updateLike);
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class)
				.weakHandler(this, "netLikeresult");
		cb.header("Cookie", cookies);

		OShoppingLog.d(TAG, "request netLike => " + sb.toString());
		aq.progress(R.id.progress_lookbook_detail).ajax(cb);
	}

	/**
	 * On success the count is replaced with the server's favoCnt, likeKind is flipped, and
	 * setLikeState redraws the button. The MSG_LOGIN_FAIL error opens the login web page.
	 * Exceptions are ignored.
	 */
	public void netLikeresult(String url, JSONObject result, AjaxStatus status) {

		if (result != null) {
			OShoppingLog.d(TAG, " LIKE result=" + result.toString());
			try {
				if (result.optBoolean("success")) {

					int cnt = result.optInt("favoCnt");
					int likeKind = lookBookDetailData.get(selectPosition)
							.getLikeKind();
					int newLikeKind = 0;
					if (likeKind == 0) {
						newLikeKind = 1;
					} else {
						newLikeKind = 0;
					}

					lookBookDetailData.get(selectPosition).setLikeCount(cnt);
					lookBookDetailData.get(selectPosition)
							.setLikeKind(newLikeKind);
                    setLikeState();
				} else {
					// 로그인 페이지 이동
					if (result.optString("errCode").equals("MSG_LOGIN_FAIL")) {
						moveToWebview("http://m.shop.example/mall/customer/login.htm");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requests one page of comments using the paging fields, for example start 6, limit 11,
	 * maxRows 11 after one scroll. moreDataFlag is cleared until the response decides whether more
	 * pages exist.
	 */
	private void netComment() {
		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/lookbook/lookbookComm");
		sb.append("?wt=json");
		sb.append("&seqShopNum=" + shopNum);
		sb.append("&start=" + startCommentIndex);
		sb.append("&limit=" + (startCommentIndex + addCommentCount));
		sb.append("&maxRows=" + (startCommentIndex + addCommentCount));
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class)
				.weakHandler(this, "resultComment");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, "request netComment=" + sb.toString());

		nowRefresh = true;
		moreDataFlag = false;

		if (nowVisibleRefreshUI) {
			aq.ajax(cb);
		} else {
			aq.progress(R.id.progress_lookbook_detail).ajax(cb);
		}
	}

	public void resultComment(String url, JSONObject result, AjaxStatus status) {

		// Both flags are cleared before parsing, so a failed or unsuccessful response still allows
		// the next refresh.
		nowRefresh = false;
		nowVisibleRefreshUI = false;

		if (result != null) {
			OShoppingLog.d(TAG, " result Comment => " + result.toString());

			try {
				if (result.optBoolean("success")) {
					// On the first load the list is emptied before appending. Later pages append
					// to what is already shown.
					if (isFirst == true) {
						lookBookCommentData.clear();
					}

					JSONArray lookbookCommList = result
							.optJSONArray("lookbookCommList");

					int lookbookCommListLength = lookbookCommList.length();

					if (lookbookCommListLength > 0) {

						for (int i = 0; i < lookbookCommListLength; i++) {
							JSONObject commListDetail = lookbookCommList
									.optJSONObject(i);

							String start = commListDetail.optString("start")
									.trim();
							String limit = commListDetail.optString("limit")
									.trim();
							String commSeq = commListDetail.optString("commSeq")
									.trim();
							String custNo = commListDetail.optString("custNo")
									.trim();
							String commCont = commListDetail.optString(
									"commCont").trim();
							String insDt = commListDetail.optString("insDt")
									.trim();
							String insId = commListDetail.optString("insId")
									.trim();
							String maxRows = commListDetail.optString("maxRows")
									.trim();

							LookBookCommentData mydata = new LookBookCommentData();

							mydata.setStart(start);
							mydata.setLimit(limit);
							mydata.setCommSeq(commSeq);
							mydata.setCustNo(custNo);
							mydata.setCommCont(commCont);
							mydata.setInsDt(insDt);
							mydata.setInsId(insId);
							mydata.setMaxRows(maxRows);
							lookBookCommentData.add(mydata);
						}
						// A non-empty page keeps paging open. An empty page stops further
						// scroll-triggered requests.
						moreDataFlag = true;
						nowRefresh = false;
						nowVisibleRefreshUI = false;
					} else {
						moreDataFlag = false;
						nowRefresh = false;
						nowVisibleRefreshUI = false;

					}

					if (isFirst == true) {
						initView();
					} else {
						commentAdapter.notifyDataSetChanged();
					}

					mSwipeRefreshLayout.setRefreshing(false);
				}
			} catch (Exception e) {
			}

		}

		// A first load that built no view shows the error layout; a refresh stops its spinner either way.
		if (isFirst) {
			setLayout(2);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Asks the server whether the text contains banned words before posting it. The text is
	 * URL-encoded with SystemUtil.encode and the reply is read as a plain string.
	 */
	private void netCommentCheckBeforeAdd(String comment) {
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<String> cb = new AjaxCallback<String>();

		StringBuilder sb = new StringBuilder();
		sb.append("https://m.shop.example/mall/svc/common/bannedWord");
		sb.append("?wt=json");
		sb.append("&commCont=" + SystemUtil.encode(comment));
		sb.append("&isApp=a");
		sb.append("&udid=" + PrefManager.getInstance(this).getUDID());
		sb.append("&version=" + SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(String.class).weakHandler(this, "resultnetCommentCheckBeforeAdd");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, "request netCommentCheckBeforeAdd => "
				+ sb.toString());

		aq.progress(R.id.progress_lookbook_detail).ajax(cb);
	}

	public void resultnetCommentCheckBeforeAdd(String url, String result,
			AjaxStatus status) {

		if (result != null) {
			// "0" means the text passed, and the comment is posted by reading the input again. Any
			// other reply shows the banned-word dialog, and a null reply (failed request) shows
			// the network dialog.
			if (!result.equals("0"))
				errorCommentCheckBeforeAddDialog();
			else
				netCommentAdd(writeComment.getText().toString().trim());
		} else {
			OShoppingLog.d(TAG, "resultnetCommentCheckBeforeAdd => " + "result null");
			errorNetworkDialog();
		}
	}

	/**
	 * Passing a params map makes AQuery send a POST. commTp "01" with seqShopNum and commCont adds
	 * a comment to this lookbook.
	 */
	private void netCommentAdd(String comment) {
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		String url = "https://m.shop.example/mall/svc/common/dispCustComm" + "?wt=json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("commTp", "01");
		params.put("seqShopNum", shopNum);
		params.put("commCont", comment);

		cb.url(url).params(params).type(JSONObject.class).weakHandler(this, "resultnetCommentAdd");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, "request netCommentAdd=> " + url);
		OShoppingLog.d(TAG, "request netCommentAdd=> " + params.toString());

		aq.progress(R.id.progress_lookbook_detail).ajax(cb);

	}

	public void resultnetCommentAdd(String url, JSONObject result, AjaxStatus status) {

		if (result != null) {
			OShoppingLog.d(TAG, " result Comment => " + result.toString());

			try {
				// After a successful add, the input is cleared and the list reloads from the first
				// page so the new comment appears. The needLogin error shows the login dialog
				// instead.
				if (result.optBoolean("success")) {
					writeComment.getText().clear();
					startCommentIndex = 0;
					addCommentCount = 5;
					lookBookCommentData.clear();
					commentAdapter.notifyDataSetChanged();
					netComment();
				} else if (result.optString("errCode").equals("needLogin")) {
					errorCommentAddDialog();
				}
			} catch (Exception e) {
			}

		} else {
			OShoppingLog.d(TAG, " result netCommentAdd => " + "result null");
		}
	}

	/**
	 * Uses the same endpoint and commTp as adding, but sends commSeq instead of seqShopNum and
	 * commCont.
	 */
	private void netCommentDelete(String commSeq) {
		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		String url = "https://m.shop.example/mall/svc/common/dispCustComm" + "?wt=json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("commTp", "01");
		params.put("commSeq", commSeq);

		cb.url(url).params(params).type(JSONObject.class)
				.weakHandler(this, "resultnetCommentDelete");
		cb.header("Cookie", cookies);
		OShoppingLog
				.d(TAG, "request netCommentDelete url => " + url);
		OShoppingLog.d(TAG, "request netCommentDelete parmas => "
				+ params.toString());

		aq.progress(R.id.progress_lookbook_detail).ajax(cb);

	}

	public void resultnetCommentDelete(String url, JSONObject result,
			AjaxStatus status) {

		if (result != null) {
			OShoppingLog.d(TAG, " result netCommentDelete => "
					+ result.toString());

			try {
				// After a successful delete, paging is reset and the first page is reloaded. Any
				// other outcome leaves the list as is.
				if (result.optBoolean("success")) {
					startCommentIndex = 0;
					addCommentCount = 5;
					lookBookCommentData.clear();
					commentAdapter.notifyDataSetChanged();
					netComment();
				}
			} catch (Exception e) {
			}

		} else {
			OShoppingLog.d(TAG, " result netCommentDelete => " + "result null");
		}
	}

	/**
	 * Asks for an auth code with a URL-encoded form body. AQuery sends a map value under the
	 * "%entity" key as the raw request entity. On a reply, a detail URL is built from the customer
	 * id, an MD5 code from SystemUtil.getMD5Hash over the id and the returned code, and the item
	 * code, and then opened in the web view. A null reply shows error layout 2.
	 */
	public void netDirectPurchase(final String ossCustId, final String itemCode) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("partner_cust_id", ossCustId));
		pairs.add(new BasicNameValuePair("from_gb", "01"));
		pairs.add(new BasicNameValuePair("use_type", "00"));

		Map<String, Object> params = new HashMap<String, Object>();

		try {
			HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			params.put("%entity", entity);
		} catch (Exception e) {
			e.printStackTrace();
			setLayout(2);
		}

		aq.ajax("http://m.partner.example/kr/oss/getAuthCode", params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {

						OShoppingLog.d(TAG, "NET_AUTH_CODE result=" + result);

						if (result != null) {
							String custIdParam = "oss_cust_id=" + ossCustId;
							String codeParam = "&code="
									+ SystemUtil.getMD5Hash(ossCustId, result);
							String returnUrlParam = "&return_url=/detail/" + itemCode;
							String detailUrl = "http://m.partner.example/oss/toOcjDetail?" + custIdParam + codeParam
									+ "&appid=oss&from_gb=01&use_type=00" + returnUrlParam;
							moveToWebview(detailUrl);
						} else {
							setLayout(2);
						}
					}
				});
	}
	

	/**
	 * Adds one thumbnail to imageLinear: a bordered box holding a placeholder and the real image,
	 * with position stored in the image's tag for the click handler. index and position receive
	 * the same value from both callers.
	 */
	public void addImage(final ArrayList<LookBookDetailData> copyLookBookDetailData, AQuery aq, final String imgUrl, int index, int itemCount, final int position, LinearLayout imageLinear) {
		
		LinearLayout back = new LinearLayout(this);
		LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(dpToPixel(scrollImageWidth), dpToPixel(scrollImageHeight));
		
		// Every box gets 10dp left, top and bottom margins, and the last box also gets a right
		// margin. For three items only index 2 matches the second branch. With a single item the
		// first branch matches, so it gets no right margin.
		if (index + 1 == 1) {
			backLp.setMargins(dpToPixel(10), dpToPixel(10), 0, dpToPixel(10));
		} else if (index + 1 == itemCount) {
			backLp.setMargins(dpToPixel(10), dpToPixel(10), dpToPixel(10), dpToPixel(10));
		} else {
			backLp.setMargins(dpToPixel(10), dpToPixel(10), 0, dpToPixel(10));
		}
		back.setGravity(Gravity.CENTER);

		back.setLayoutParams(backLp);
		back.setBackgroundResource(R.drawable.square_border);
		
		final ImageView imageBack = new ImageView(this);
		LinearLayout.LayoutParams imageBackLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageBackLp.gravity = Gravity.CENTER;
		imageBackLp.setMargins(dpToPixel(20), dpToPixel(45), dpToPixel(20), dpToPixel(45));
		
		imageBack.setLayoutParams(imageBackLp);
		
		imageBack.setBackgroundResource(R.drawable.no_image_small_product);
		
		imageBack.setVisibility(View.VISIBLE);
		back.addView(imageBack);

		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		image.setLayoutParams(lp);
		image.setVisibility(View.GONE);
		
		// Loads with memory and file caching, a 400px target width and no fallback resource.
		// Either way the placeholder is hidden. A failed load puts the no-image bitmap, padded by
		// 20dp, into the real image view.
		aq.id(image).image(imgUrl, true, true, 400, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {			
				
				if (bm != null) {
					image.setVisibility(View.VISIBLE);
					imageBack.setVisibility(View.GONE);

					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					image.setVisibility(View.VISIBLE);
					imageBack.setVisibility(View.GONE);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_small_product);
					
					iv.setPadding(dpToPixel(20), dpToPixel(20), dpToPixel(20), dpToPixel(20));
					iv.setImageBitmap(bitmap);
				}
			}
		});
		
		image.setTag(Integer.valueOf(position));
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();

				// All arrays come from the single page element passed in, and position indexes
				// every "##" array at the same product.
				String subShopNum = copyLookBookDetailData.get(0).getSubSeqShopNum();

				String[] shopNumArray = String.valueOf(subShopNum).split("##");
				String sendShopNum = shopNumArray[position];

				String seqTempCornerNum = copyLookBookDetailData.get(0).getSeqTempCornerNum();
				
				String directBuy = copyLookBookDetailData.get(0).getSubDpiYn();
				String[] directBuyArray = String.valueOf(directBuy).split("##");
				
				String subItemCode = copyLookBookDetailData.get(0).getSubItemCode();
				String[] array = String.valueOf(subItemCode).split("##");

				ArrayList<String> itemCodes = new ArrayList<String>();

				// 1. 다이렉트 구매인 경우는 따로 처리되기 때문에 넘겨지지 않도록.
				for(int i = 0; i <= position; i ++) {
					if(directBuyArray[i].equals("0")) {
						itemCodes.add(array[i]);
						
						// 2. 선택한 상품 다음 상품도 일반 상품이면 함께 추가
						if(i == position && (i+1) < array.length) {
							if(directBuyArray[i+1].equals("0")) {
								itemCodes.add(array[i+1]);
							}
						}
					}
				}
				
				// itemCodes 안에서 선택한 상품의 위치를 다시 찾음
				int findPosition = 0;
				// findPosition stays 0 when the tapped product is not in itemCodes, which is the
				// case for a direct-buy product.
				for(int i = 0; i < itemCodes.size(); i ++) {
					if(array[position].equals(itemCodes.get(i))) {
						findPosition = i;
						break;
					}
				}
				

				// A direct-buy product goes to the direct purchase flow when the user is logged in
				// with a stored customer id; otherwise the login-for-purchase web page opens with
				// the item code.
				if(directBuyArray[position].equals("1")) {
					PrefManager pref = PrefManager.getInstance(LookBookDetailActivity.this);
					String directItemCode = array[position];
					String ossCustId = PrefManager.getInstance(LookBookDetailActivity.this).getOssCustID();


					if (pref.getLoginCheck() && !SystemUtil.isNull(ossCustId)) {
						netDirectPurchase(ossCustId, directItemCode);
					} else {
						String url =  "http://m.shop.example/mall/customer/loginDirectPurchase.htm" + "?item_code=" + directItemCode;
						moveToWebview(url);
					}

				} else {
					Intent intent = new Intent(LookBookDetailActivity.this, ProductDetailActivity.class);
					// Product type 4, the ordinary item codes, the tapped product's index among
					// them, and the shop and corner numbers are passed as extras.
					intent.putExtra("product_position", findPosition);
					intent.putExtra("product_type", 4);
					intent.putExtra("product_itemcode_list", itemCodes);
					intent.putExtra("product_params", "&seqShopNum=" + sendShopNum + "&seqTempCornerNum=" + seqTempCornerNum);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				}
			}
		});
		back.addView(image);
		imageLinear.addView(back);
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates the result: at density 2.0,
	 * 80dp gives 160px, and at 1.5, 10dp gives 15px.
	 */
	public int dpToPixel(int dpValue){
		int result;
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    float scale = metrics.density;
	    
	    result = (int)(dpValue*scale);
	    
	    return result;
	}
}

/*
 * Shows one product as a vertical pager of pages: one image page per picture (type 0), an optional
 * video page (type 1) and a web detail page (type 2), which is always last. The flow starts in
 * onCreateView, which inflates the view once and requests the item-info JSON; resultProductDetail
 * then rebuilds the shared itemData list, fills the header views and passes the next item code,
 * top-bar visibility and like state to the host activity through OnProductDetailData. The fragment
 * and its inner adapter share itemData, nowPosition and productInfoKind; those two fields let a
 * tap on the info area jump to the detail page and return later. Like state comes from three
 * responses: the initial load, a like toggle, and a refresh made on every resume after the first
 * while the user is logged in.
 */
package cn.solvadex.mall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.VideoPlayActivity;
import cn.solvadex.mall.activity.WebViewActivity;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.common.VerticalCirclePageIndicator;
import cn.solvadex.mall.common.VerticalPageIndicator;
import cn.solvadex.mall.common.VerticalViewPager;
import cn.solvadex.mall.product.productDetailData;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment 
{
	private final static String TAG = ProductDetailFragment.class.getSimpleName();
	
	/**
	 * Bound to the activity in onCreate; runs every ajax request and shows the progress views.
	 */
	private AQuery aq;
	
	/**
	 * Set in onAttach and used both as the Context and as the OnProductDetailData callback target.
	 */
	private Activity activity;
	/**
	 * Holds the most recent network-confirm dialog opened from either video entry point.
	 */
	private Dialog dialog;
	
	/**
	 * Kept across onCreateView calls, so inflation and the network load happen only once per
	 * fragment instance.
	 */
	private View v;
	
	private RelativeLayout layoutDetailContent;
	private LinearLayout layoutSticker;
	private TextView tvSticker, tvProductName;
	private ImageView ivGift, ivVideo;
	private TextView tvPrice, tvSalePrice;
	
	private VerticalViewPagerAdapter vAdapter;
	private VerticalViewPager verticalViewPager;
	
	/**
	 * The same list instance is handed to the adapter, so clearing or appending here changes what
	 * the adapter reports after notifyDataSetChanged.
	 */
	private ArrayList<productDetailData> itemData = new ArrayList<productDetailData>();
	
	/**
	 * Set from the first entry of itemVideoList; while it is null the video icon stays hidden.
	 */
	public String videoUrl = null;
	
	/**
	 * Makes the first onResume skip the like refresh, because the initial load already returns
	 * like data.
	 */
	public boolean first = true;
	
	/**
	 * The page the user was on before jumping to the detail page; it is not updated while
	 * productInfoKind is true.
	 */
	private int nowPosition = 0;
	
	private LinearLayout layoutInfo;
	
	/**
	 * True after a tap on layoutInfo jumps to the detail page; the next drag or a non-zero
	 * openLayer call clears it.
	 */
	private boolean productInfoKind = false;
	
	private String productItemCode;
	private int productType, productNum;
	private String productsearchConditionGB, productParams;
	/**
	 * likeKind holds the last useYn value for this item; netLike sends its opposite.
	 */
	public int likeCount, likeKind;

	/**
	 * Implemented by the host activity; the helper methods cast the activity and silently skip the
	 * call when it does not implement this.
	 */
	public static interface OnProductDetailData 
	{
		public abstract void onProductData(String nextProductItemCode);
		public abstract void onProductTopBarVisibility(boolean kind);
		public abstract void onProductLike(String productItemCode, int likeCount, int likeKind);
    }
	
	/**
	 * Stores the arguments onCreate reads: type selects searchConditionGb, and num is sent as rnum
	 * only for types above 4.
	 */
	public static final ProductDetailFragment newInstance(int type, String code, String params, int num) {
		ProductDetailFragment f = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("product_type", type);
		bundle.putString("product_itemcode", code);
		bundle.putString("product_params", params);
		bundle.putInt("product_num", num);
		f.setArguments(bundle);

		return f;
	}
	
	/**
	 * The activity is needed in onCreate, which runs after this, to build the AQuery instance.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The fragment must be created through newInstance; without arguments getArguments returns
		// null and the next line throws.
		Bundle data = getArguments();
		productType = data.getInt("product_type", 0);
		productItemCode = data.getString("product_itemcode");
		
		productParams = data.getString("product_params");
		
		productNum = data.getInt("product_num", 0);
		
		// Maps types 1 to 6 to the codes "01" to "06"; any other type leaves the code null, and
		// type 0 sends no searchConditionGb at all.
		if(productType == 1)
		{
			productsearchConditionGB = "01";
		}
		else if(productType == 2)
		{
			productsearchConditionGB = "02";
		}
		else if(productType == 3)
		{
			productsearchConditionGB = "03";
		}
		else if(productType == 4)
		{
			productsearchConditionGB = "04";
		}
		else if(productType == 5)
		{
			productsearchConditionGB = "05";
		}
		else if(productType == 6)
		{
			productsearchConditionGB = "06";
		}
		
		aq = new AQuery(activity);
		
		// Creates the CookieSyncManager singleton that older platforms need before CookieManager
		// is used in the requests.
		CookieSyncManager.createInstance(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The first call inflates the view, wires it and starts the load; later calls reuse the
		// same view.
		if(v == null)
		{
			v = inflater.inflate(R.layout.fragment_product_detail, container, false);
			
			initView(v);
			
			netProductDetail();
		}
		else if(v.getParent() != null)
		{
			// support-v4 19 wraps the view in a new frame on each attach: leave the old one first
			((ViewGroup) v.getParent()).removeView(v);
		}
		
		return v;
	}
	
	/**
	 * Looks up the header views, binds the adapter to the shared list and reacts to page changes
	 * through the indicator.
	 */
	private void initView(View v)
	{
		layoutDetailContent = (RelativeLayout) v.findViewById(R.id.layout_detail_content);
		layoutSticker = (LinearLayout) v.findViewById(R.id.layout_sticker);
		tvSticker = (TextView) v.findViewById(R.id.tv_sticker);
		
		tvProductName = (TextView) v.findViewById(R.id.tv_name);
		ivGift = (ImageView) v.findViewById(R.id.iv_gift);
		ivVideo = (ImageView) v.findViewById(R.id.iv_video);
		ivVideo.setOnClickListener(onProductClickListener);
		
		tvPrice = (TextView) v.findViewById(R.id.tv_price);
		tvSalePrice = (TextView) v.findViewById(R.id.tv_sale_price);
		
		layoutInfo = (LinearLayout) v.findViewById(R.id.layout_info);
		
		verticalViewPager = (VerticalViewPager) v.findViewById(R.id.verticalviewpager);
        final VerticalCirclePageIndicator vCirclePageIndicator = (VerticalCirclePageIndicator) v.findViewById(R.id.circleIndicator);
        
        VerticalPageIndicator mIndicator = vCirclePageIndicator;
        
        vAdapter = new VerticalViewPagerAdapter(activity, itemData);
        verticalViewPager.setAdapter(vAdapter);
        mIndicator.setViewPager(verticalViewPager);
        // The page listener is registered on the indicator, which was given the pager on the line
        // above.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
	        public void onPageScrollStateChanged (int state)
			{
				// After an info jump, starting a drag moves straight to nowPosition+1 without
				// animation. Example: on image page 1, a tap on the info area jumps to the last
				// page, and a drag then lands on page 2.
				if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					if(productInfoKind)
					{
			        	verticalViewPager.setCurrentItem(nowPosition+1, false);
						productInfoKind = false;
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels){}

			@Override
			public void onPageSelected(int position) 
			{
				// During an info jump nowPosition keeps the earlier page so it can be restored.
				if(!productInfoKind)
				{
					nowPosition = position;
				}
				
				productDetailData data = itemData.get(position);
				
				// Image pages show the header overlay and the video icon when a video exists;
				// video pages hide the icon; the detail page hides the overlay and indicator and
				// asks the host to hide its top bar.
				if(data.getItemType() == 0)
				{
					layoutDetailContent.setVisibility(View.VISIBLE);
					vCirclePageIndicator.setVisibility(View.VISIBLE);
					
					setProductTopBarVisibility(true);
					
					if(videoUrl != null)
					{
						ivVideo.setVisibility(View.VISIBLE);
						
					}
				}
				else if(data.getItemType() == 1)
				{
					layoutDetailContent.setVisibility(View.VISIBLE);
					vCirclePageIndicator.setVisibility(View.VISIBLE);
					
					setProductTopBarVisibility(true);
					
					ivVideo.setVisibility(View.GONE);
				}
				else if(data.getItemType() == 2)
				{
					layoutDetailContent.setVisibility(View.GONE);
					vCirclePageIndicator.setVisibility(View.GONE);

					setProductTopBarVisibility(false);
				}
			}
        });
        
        layoutInfo.setOnClickListener(onProductClickListener);
	}
	
	/**
	 * Fills the header from itemInfo: the price shown comes from salePrice, and the struck-through
	 * text comes from custPrice and salePrice together.
	 */
	private void setView(JSONObject jo, boolean giftKind)
	{
		String price = SystemUtil.getCurrency(jo.optString("salePrice"));
    	String salePrice = SystemUtil.getSaleCurrency(jo.optString("custPrice"), jo.optString("salePrice"));
    	// optDouble returns NaN when dcRate is missing, and NaN > 0 is false, so no sale sticker
    	// appears.
    	double dcRate = jo.optDouble("dcRate");
    	String newItemYn = jo.optString("newItemYn");
    	
    	String name = jo.optString("itemName");
    	
    	// The sale sticker wins over the new sticker. Example: a dcRate of 15.0 with a non-blank
    	// sale text gives the text "15.0 " followed by the product_dc string.
    	if(!SystemUtil.isNullOrBlank(salePrice) && dcRate > 0)
    	{
    		layoutSticker.setVisibility(View.VISIBLE);
			layoutSticker.setBackgroundResource(R.drawable.product_detail_sticker_sale);
			
			Resources res = activity.getResources();
			String dc = dcRate + " " + res.getText(R.string.product_dc);
			
			tvSticker.setVisibility(View.VISIBLE);
			tvSticker.setText(dc);
    	}
    	else if(newItemYn.equals("Y"))
    	{
    		layoutSticker.setVisibility(View.VISIBLE);
			layoutSticker.setBackgroundResource(R.drawable.product_detail_sticker_new);
			
			tvSticker.setVisibility(View.GONE);
    	}
    	else
    	{
    		layoutSticker.setVisibility(View.GONE);
    		tvSticker.setVisibility(View.GONE);
    	}
    	
    	if(giftKind)
		{
    		ivGift.setVisibility(View.VISIBLE);
		}
		else
		{
			ivGift.setVisibility(View.GONE);
		}
    	
    	if(videoUrl != null)
		{
    		ivVideo.setVisibility(View.VISIBLE);
		}
		else
		{
			ivVideo.setVisibility(View.GONE);
		}
    	
    	tvProductName.setText(name);
    	tvPrice.setText(price);
    	tvSalePrice.setText(salePrice);
    	
    	// 취소선
    	tvSalePrice.setPaintFlags(tvSalePrice.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	/**
	 * Builds the item-info URL. Example: type 5, code "A12" and params "&x=1" give
	 * .../itemInfo/A12?wt=json&searchConditionGb=05&x=1&rnum=<num>&udid=...&version=....
	 */
	private void netProductDetail()
	{
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		
		StringBuilder url = new StringBuilder();
		
		url.append("https://m.shop.example/mall/svc/disp/itemInfo/");
		url.append(productItemCode);
		url.append("?wt=json");
		
		if(productType != 0)
		{
			url.append("&searchConditionGb="+productsearchConditionGB);
		}
		
		// productParams is appended as is, so it must begin with "&".
		if(!SystemUtil.isNull(productParams))
		{
			url.append(productParams);
		}
		
		if(productType > 4)
		{
			url.append("&rnum="+productNum);
		}
		
		url.append("&udid="+PrefManager.getInstance(activity).getUDID());
		url.append("&version="+SystemUtil.getAppVersion(activity));
		
		// AQuery's weakHandler calls resultProductDetail by name on this fragment, so renaming
		// that method breaks the callback.
		cb.url(url.toString()).type(JSONObject.class).weakHandler(this, "resultProductDetail");
		// WebView cookies for the shop host are forwarded by hand, because the ajax call does not
		// share the WebView cookie store.
		cb.header("Cookie", cookies);
		
		 aq.progress(R.id.progress_product).ajax(cb);
	}
	
	/**
	 * On success, rebuilds the pages in a fixed order: images, then at most one video, then the
	 * detail page. The click handler and openLayer depend on that order, because they index from
	 * the end of the list.
	 */
	public void resultProductDetail(String url, JSONObject result, AjaxStatus status)
	{
		try 
		{
			// A null result, as on a network failure, throws here and ends in the catch below,
			// which leaves the pages unchanged.
			OShoppingLog.d(TAG, "PRODUCT_DETAIL result=" + result.toString());
			
			if(result.optBoolean("success"))
			{
				// The list is emptied and the adapter told before it is refilled, so the pager
				// never keeps a stale count.
				itemData.clear();
				vAdapter.notifyDataSetChanged();
				
				JSONObject itemInfo = result.optJSONObject("itemInfo");
				
				String itemCode = itemInfo.optString("itemCode");
				
				JSONArray imgList = result.optJSONArray("imgFileList");
				
				String img;
				
				int size = imgList.length();
				
				if(size > 0)
				{
					for(int i = 0 ; i < size ; i++)
					{
						img = imgList.optString(i);
						
						itemData.add(new productDetailData(0, img));
					}
				}
				else
				{
					// With no images, one page with a null URL is still added, and the adapter
					// shows only the placeholder on it.
					img = null;
					
					itemData.add(new productDetailData(0, img));
				}
				
				JSONArray videoList = result.optJSONArray("itemVideoList");
				
				if(videoList != null && videoList.length() > 0)
				{
					// Only the first video entry is used, both for the page and for videoUrl.
					JSONObject jo = videoList.optJSONObject(0);
					
					videoUrl = jo.optString("explainNote");
					
					itemData.add(new productDetailData(1, videoUrl));
				}
				
				String infoUrl = "https://m.shop.example/mall/svc/disp/itemDetail/" + itemCode;
				
				itemData.add(new productDetailData(2, infoUrl));
				
				String productNextItemCode = null;
				
				JSONObject beforeNextInforesult = result.optJSONObject("beforeNextInfo");
				
				if(beforeNextInforesult != null)
				{
					productNextItemCode = beforeNextInforesult.optString("nextItemCode");
				}
				
				// The next item code goes to the host only when SystemUtil.isNull does not flag
				// it; optString yields "" when the key is missing.
				if(!SystemUtil.isNull(productNextItemCode))
				{
					setProductData(productNextItemCode);
				}
				
				boolean giftKind = false;
				
				JSONArray gift = result.optJSONArray("giftList");
				
				if(gift != null && gift.length() > 0)
				{
					giftKind = true;
				}
				
				if(itemInfo != null)
				{
					setView(itemInfo, giftKind);
				}
				
				// 좋아요 여부
				JSONArray jCustLogList = result.optJSONArray("toFavoCustLogList");
				
				int j;
				
				// Both like lists may be absent; a size of 0 skips the search, and likeKind and
				// likeCount then keep their previous values.
				size = jCustLogList == null ? 0 : jCustLogList.length();
				
				if(size > 0)
				{
					for(j = 0 ; j < size ; j++)
					{
						JSONObject jo = jCustLogList.optJSONObject(j);
		                 
		                String favoKeyData = jo.optString("favoKeyData").trim();
		                 
						// The search matches favoKeyData, trimmed, against the item code from the
						// response and stops at the first match.
						if(itemCode.equals(favoKeyData))
						{
							likeKind = jo.optInt("useYn");
							break;
						}
					}
				}
				
				// 좋아요 수 카운트
				JSONArray jLogCntList = result.optJSONArray("toFavoLogCntList");
				
				size = jLogCntList == null ? 0 : jLogCntList.length();
				
				if(size > 0)
				{
					for(j = 0 ; j < size ; j++)
					{
						JSONObject jo = jLogCntList.optJSONObject(j);
		                 
		                String favoKeyData = jo.optString("favoKeyData").trim();
		                 
						if(itemCode.equals(favoKeyData))
						{
							likeCount = jo.optInt("favoKeyDataCnt");
							break;
						}
					}
				}
				
				setProductLike(itemCode, likeCount, likeKind);
				
				// getItemPosition returns POSITION_NONE, so this notify rebuilds every page from
				// the new list.
				vAdapter.notifyDataSetChanged();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Toggles the like: likeKind 0 sends useYn=1 and any other value sends useYn=0. The key sent
	 * is the item code given in the arguments.
	 */
	public void netLike()
	{
		String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		
		int useYn = likeKind == 0 ? 1 : 0;
		
		String favoKey = "&favoKeyData=" + productItemCode;
		String useYnParam = "&useYn=" + useYn;
		String udidParam = "&udid="+PrefManager.getInstance(activity).getUDID();
		String versionParam = "&version="+SystemUtil.getAppVersion(activity);
		
		 cb.url("https://m.shop.example/mall/svc/common/favority?wt=json&favoTp=01" + favoKey + useYnParam  + "&isApp=a" + udidParam + versionParam).type(JSONObject.class).weakHandler(this, "resultLike");
		 cb.header("Cookie", cookies);
		 
		 // progress_main is looked up in the activity's layout, because aq is bound to the
		 // activity.
		 aq.progress(R.id.progress_main).ajax(cb);
	}
	
	/**
	 * On success, the count comes from the server but likeKind is flipped locally, not read back
	 * from the response.
	 */
	public void resultLike(String url, JSONObject result, AjaxStatus status)
	{
		if(result != null)
		{
			OShoppingLog.d(TAG, " LIKE result=" + result.toString());
			
			if(result.optBoolean("success"))
			{
				likeCount = result.optInt("favoCnt");
				
				likeKind = likeKind == 0 ? 1 : 0;
				
				setProductLike(productItemCode, likeCount, likeKind);
			}
			else
			{
				String errCode = result.optString("errCode");
				
				if(errCode.equals("MSG_LOGIN_FAIL"))
				{
					
				}
				else
				{
					
				}
			}
		}
	}
	
	/**
	 * Each of these three helpers skips the call silently when the activity does not implement
	 * OnProductDetailData.
	 */
	private void setProductData(String code)
	{
		try
		{
			OnProductDetailData data = (OnProductDetailData) activity;
			data.onProductData(code);
		}
		catch(ClassCastException e)
		{
			
		}
	}
	
	private void setProductTopBarVisibility(boolean kind)
	{
		try
		{
			OnProductDetailData data = (OnProductDetailData) activity;
			data.onProductTopBarVisibility(kind);
		}
		catch(ClassCastException e)
		{
			
		}
	}
	
	private void setProductLike(String code, int count, int kind)
	{
		try
		{
			OnProductDetailData data = (OnProductDetailData) activity;
			data.onProductLike(code, count, kind);
		}
		catch(ClassCastException e)
		{
			
		}
	}
	
	/**
	 * Shared by the info area and the video icon, and dispatched on the view id.
	 */
	private View.OnClickListener onProductClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			
			switch(id)
			{
				case R.id.layout_info :
					// The flag is set before the jump so that the resulting onPageSelected leaves
					// nowPosition on the page the user came from.
					productInfoKind = true;
		            verticalViewPager.setCurrentItem(vAdapter.getCount() - 1, false); // 0-based
					break;
					
				case R.id.iv_video :
				{
					// On Wi-Fi the video plays at once; otherwise it plays only if mobile-data
					// playback was approved before, and if not, a confirm dialog asks first.
					final boolean connectedWifi = SystemUtil.checkConnectedWifi(activity);
					final PrefManager pref = PrefManager.getInstance(activity);
					
					final boolean useNetWork = pref.getPlayVideoUseNetWork();
					
					if(connectedWifi)
					{
						Intent playVideo = new Intent(activity, VideoPlayActivity.class);
						playVideo.putExtra("video_url", videoUrl);
						startActivity(playVideo);
					}
					else
					{
						if(useNetWork)
						{
							Intent playVideo = new Intent(activity, VideoPlayActivity.class);
							playVideo.putExtra("video_url", videoUrl);
							startActivity(playVideo);
						}
						else
						{
							dialog = new CustomTwoButtonDialog(activity).titleVisibility(false).message(R.string.product_detail_network_confirm)
								.positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener()
									{
										@Override
										public void onClick(Dialog dialog) 
										{
											dialog.dismiss();
											
											// Storing the approval means later taps off Wi-Fi skip
											// the dialog; choosing cancel stores false, and the
											// dialog then appears again next time.
											pref.setPlayVideoUseNetWork(true);
											
											Intent playVideo = new Intent(activity, VideoPlayActivity.class);
											playVideo.putExtra("video_url", videoUrl);
											startActivity(playVideo);
										}
									}).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener()
									{
										@Override
										public void onClick(Dialog dialog) 
										{
											dialog.dismiss();
											
											pref.setPlayVideoUseNetWork(false);
										}
									});
							
							dialog.show();
						}
					}
					break;
				}

				default :
					break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		aq.dismiss();
	}

	/**
	 * Later resumes, such as a return from another screen, reload the like state when the user is
	 * logged in.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (first) {
			first = false;
		} else {
			boolean loginKind = PrefManager.getInstance(activity).getLoginCheck();

			if (loginKind) {
				netRefreshLike();
			}
		}
	}
	
	/**
	 * Uses the same item-info URL as netProductDetail, but adds isApp=a and no rnum; its handler
	 * updates only the like state, not the pages.
	 */
	private void netRefreshLike()
	{
		String cookies = CookieManager.getInstance().getCookie(
				"http://m.shop.example");

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		StringBuilder url = new StringBuilder();

		url.append("https://m.shop.example/mall/svc/disp/itemInfo/");
		url.append(productItemCode);
		url.append("?wt=json");

		if (productType != 0) {
			url.append("&searchConditionGb=" + productsearchConditionGB);
		}

		if (!SystemUtil.isNull(productParams)) {
			url.append(productParams);
		}

		url.append("&isApp=a");
		url.append("&udid=" + PrefManager.getInstance(activity).getUDID());
		url.append("&version=" + SystemUtil.getAppVersion(activity));

		cb.url(url.toString()).type(JSONObject.class)
				.weakHandler(this, "resultRefreshLike");
		cb.header("Cookie", cookies);

		aq.progress(R.id.progress_product).ajax(cb);
	}
	
	/**
	 * Unlike resultProductDetail, this assumes both like lists are present; a missing one throws
	 * and is caught below. The match uses the item code from the arguments.
	 */
	public void resultRefreshLike(String url, JSONObject result, AjaxStatus status) {
		try {
			OShoppingLog.d(TAG, "HOT_DEAL result=" + result.toString());

			if (result.optBoolean("success")) {
				// 좋아요 여부
				JSONArray jCustLogList = result.optJSONArray("toFavoCustLogList");

				int j;

				int size = jCustLogList.length();

				if (size > 0) {
					for (j = 0; j < size; j++) {
						JSONObject jo = jCustLogList.optJSONObject(j);

						String favoKeyData = jo.optString("favoKeyData").trim();

						if (productItemCode.equals(favoKeyData)) {
							likeKind = jo.optInt("useYn");
							break;
						}
					}
				}

				// 좋아요 수 카운트
				JSONArray jLogCntList = result.optJSONArray("toFavoLogCntList");

				size = jLogCntList.length();

				if (size > 0) {
					for (j = 0; j < size; j++) {
						JSONObject jo = jLogCntList.optJSONObject(j);

						String favoKeyData = jo.optString("favoKeyData").trim();

						if (productItemCode.equals(favoKeyData)) {
							likeCount = jo.optInt("favoKeyDataCnt");
							break;
						}
					}
				}
				
				setProductLike(productItemCode, likeCount, likeKind);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An inner class that reads and changes the fragment's productItemCode, videoUrl, nowPosition,
	 * productInfoKind and verticalViewPager.
	 */
	public class VerticalViewPagerAdapter extends PagerAdapter
	{
		/**
		 * Built on the thread that creates the adapter, the main thread in initView, so posts from
		 * the JavaScript bridge thread run pager changes on the UI thread.
		 */
		private final Handler webviewHandler = new Handler();
		
		private ArrayList<productDetailData> itemData = new ArrayList<productDetailData>();
		
		private Activity vActivity;
		
		private WebviewBridge mWebViewBridge;
		
		public VerticalViewPagerAdapter(Activity activity, ArrayList<productDetailData> itemData)
		{
			vActivity = activity;
			// Keeps the fragment's own list rather than a copy, replacing the empty list from the
			// field initializer.
			this.itemData = itemData;
		}
	
		/**
		 * Creates a fresh page view for each position; nothing is recycled, because destroyItem
		 * only removes the view.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			final LayoutInflater inflater = (LayoutInflater) vActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view = inflater.inflate(R.layout.layout_product_detail, container, false);
		
			final FrameLayout layoutFrame = (FrameLayout) view.findViewById(R.id.layout_product_container);
			
			final productDetailData data = itemData.get(position);
			
			if(data.getItemType() == 0)
			{
				String imgUrl = data.getItemUrl();
				
				ImageView img = new ImageView(vActivity);
				img.setBackgroundResource(R.drawable.no_image_big);
				// A 92x72 dp placeholder is added first, so the full-size cropped image added
				// after it covers it once loaded.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SystemUtil.getPxFromDp(vActivity, 92), SystemUtil.getPxFromDp(vActivity, 72), Gravity.CENTER);
				img.setLayoutParams(lp);
				layoutFrame.addView(img);
				
				if(imgUrl != null)
				{
					AQuery viewAq = new AQuery(view);
					
					final ImageView imgProduct = new ImageView(vActivity);
					FrameLayout.LayoutParams productLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					imgProduct.setLayoutParams(productLp);
					imgProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					// Loads into memory cache only, without file cache, at a target width of 400
					// and with no fallback image.
					viewAq.id(imgProduct).image(imgUrl, true, false, 400, 0);
					
					layoutFrame.addView(imgProduct);
				}
			}
			else if(data.getItemType() == 1)
			{
				// The thumbnail path uses the last two characters of the item code. Example:
				// "1234567" gives .../item_desc/67/1234567.jpg. A code shorter than two characters
				// throws here.
				String imgUrl = "http://m.shop.example/item_desc/" + productItemCode.substring(productItemCode.length()-2, productItemCode.length()) + "/" + productItemCode + ".jpg";
				
				AQuery viewAq = new AQuery(view);
				
				final ImageView imgProduct = new ImageView(vActivity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SystemUtil.getPxFromDp(vActivity, 320), SystemUtil.getPxFromDp(vActivity, 180), Gravity.CENTER);
				imgProduct.setLayoutParams(lp);
				
				viewAq.id(imgProduct).image(imgUrl, true, true, 400, 0, new BitmapAjaxCallback()
				{
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) 
					{
						// When the thumbnail fails to load, a fallback background replaces it.
						if(bm != null)
						{
							iv.setImageBitmap(bm);
						}
						else
						{
							iv.setBackgroundResource(R.drawable.video_no_image);
						}
					}
				}).clicked(new View.OnClickListener()
				{
					// Follows the same Wi-Fi and consent steps as the video icon and plays
					// videoUrl, the same string stored in this page's item.
					@Override
					public void onClick(View v) 
					{
						OShoppingLog.d(TAG, "click=" + data.getItemUrl());
						
						final boolean connectedWifi = SystemUtil.checkConnectedWifi(activity);
						final PrefManager pref = PrefManager.getInstance(activity);
						
						final boolean useNetWork = pref.getPlayVideoUseNetWork();
						
						if(connectedWifi)
						{
							Intent playVideo = new Intent(activity, VideoPlayActivity.class);
							playVideo.putExtra("video_url", videoUrl);
							startActivity(playVideo);
						}
						else
						{
							if(useNetWork)
							{
								Intent playVideo = new Intent(activity, VideoPlayActivity.class);
								playVideo.putExtra("video_url", videoUrl);
								startActivity(playVideo);
							}
							else
							{
								dialog = new CustomTwoButtonDialog(activity).titleVisibility(false).message(R.string.product_detail_network_confirm)
									.positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener()
										{
											@Override
											public void onClick(Dialog dialog) 
											{
												dialog.dismiss();
												
												pref.setPlayVideoUseNetWork(true);
												
												Intent playVideo = new Intent(activity, VideoPlayActivity.class);
												playVideo.putExtra("video_url", videoUrl);
												startActivity(playVideo);
											}
										}).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener()
										{
											@Override
											public void onClick(Dialog dialog) 
											{
												dialog.dismiss();
												
												pref.setPlayVideoUseNetWork(false);
											}
										});
								
								dialog.show();
							}
						}
					}
				});
				
				layoutFrame.addView(imgProduct);
				
				// The 40 dp play icon is added last, so it draws on top of the thumbnail.
				ImageView img = new ImageView(vActivity);
				img.setBackgroundResource(R.drawable.btn_product_detail_play);
				FrameLayout.LayoutParams playLp = new FrameLayout.LayoutParams(SystemUtil.getPxFromDp(vActivity, 40), SystemUtil.getPxFromDp(vActivity, 40), Gravity.CENTER);
				img.setLayoutParams(playLp);
				layoutFrame.addView(img);
			}
			else if(data.getItemType() == 2)
			{
				// The detail page is a WebView loaded fresh each time, with caching off and a
				// software layer.
				final String detailUrl = data.getItemUrl();
				
				final WebView mWebview = new WebView(vActivity);
				
				mWebview.setBackgroundColor(Color.TRANSPARENT);
				
				layoutFrame.addView(mWebview);
				
				final WebSettings webSettings = mWebview.getSettings();
				
				webSettings.setJavaScriptEnabled(true);
				
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				
				mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				mWebview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
				mWebview.setHorizontalScrollBarEnabled(false);
				mWebview.setVerticalScrollBarEnabled(false);
				
				mWebview.setWebViewClient(new WebViewClient()
				{
					// Links that contain detailUrl load in this WebView, and all others open
					// WebViewActivity with a slide animation. Returning true stops the WebView
					// from loading the URL a second time. Example: ".../itemDetail/A12?tab=2"
					// contains ".../itemDetail/A12", so it stays here.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
						if(!url.contains(detailUrl))
						{
							Intent i = new Intent(vActivity, WebViewActivity.class);
							i.putExtra("web_url", url);
							startActivity(i);
							
							vActivity.overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
						}
						else
						{
							view.loadUrl(url);
						}
						
						return true;
					}
				});
				
				mWebViewBridge = new WebviewBridge(vActivity, mWebview);
				// Page scripts reach the bridge as the global object named solvadex.
				mWebview.addJavascriptInterface(mWebViewBridge, "solvadex");
				
				// 웹뷰 User Agent 세팅
				StringBuffer userAgent = new StringBuffer(webSettings.getUserAgentString());
				// Adds the same isApp, udid and version values that the ajax calls send as query
				// parameters.
				userAgent.append("; isApp=a");
				userAgent.append("; udid="+PrefManager.getInstance(vActivity).getUDID());
				userAgent.append("; version="+SystemUtil.getAppVersion(vActivity));
				webSettings.setUserAgentString(userAgent.toString());
				
				mWebview.loadUrl(detailUrl);
			}
			
			container.addView(view);
			
			return view;
		}
	
		@Override
		public int getCount()
		{
			return itemData.size();
		}
	
		@Override
	    public void destroyItem (ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages,
			// WebView included.
			return POSITION_NONE;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}
		
		@Override
	    public void notifyDataSetChanged() 
		{
	        super.notifyDataSetChanged();
	    }
		
		/**
		 * JavaScript bridge that lets the detail page move the pager.
		 */
		final class WebviewBridge
		{
			WebView mWebView;
			Context context;
			
			WebviewBridge(Context context, WebView mWebView)
			{
				this.context = context;
				this.mWebView = mWebView;
			}
			
			/**
			 * A kind of 0 does nothing. Otherwise an info jump returns to nowPosition; without
			 * one, the pager goes to the second-to-last page. Example: three images, a video and
			 * the detail page make 5 pages, so index 3, the video page; with no video it is index
			 * 2, the last image.
			 */
			@JavascriptInterface 
			public void openLayer(final int kind)
			{
				// JavascriptInterface methods run off the UI thread, so the pager change is posted
				// to the main thread.
				webviewHandler.post(new Runnable() 
				{
					public void run() 
					{
						OShoppingLog.d(TAG, "openLayer=" + kind);
						
						if(kind != 0)
						{
							if(productInfoKind)
							{
					        	verticalViewPager.setCurrentItem(nowPosition, false);
								productInfoKind = false;
							}
							else
							{
								verticalViewPager.setCurrentItem(getCount()-2, false);
							}
						}
					}
				});
			}
		}
	}
}

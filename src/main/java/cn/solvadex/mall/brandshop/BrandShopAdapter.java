/*
 * Binds a list of brand shop rows, each with a title, message, optional sticker, like count and a
 * horizontal strip of up to ten thumbnail tiles. getView inflates or recycles a row, clears the
 * strip, and calls addImage once for each sub-item it shows. addImage builds a bordered tile whose
 * placeholder gives way to the thumbnail when the asynchronous load returns. When a row has more
 * sub-items than fit, an add-more tile goes at the strip's end and opens the shop detail through
 * the hosting activity. Sizes are written in dp and converted with dpToPixel, and clicked views
 * carry their row in a tag.
 */
package cn.solvadex.mall.brandshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.BrandShopActivity;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

public class BrandShopAdapter extends BaseAdapter {

	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Written on each getView call, so this and the add-more fields below refer only to the most
	 * recently bound row.
	 */
	private View view;
	
	ImageView addMoreBtn;
	
	/**
	 * Tile size in dp, shared by thumbnail tiles and the add-more tile; at density 2.0 this is 212
	 * by 324 px.
	 */
	private int scrollImageWidth = 106;
	private int scrollImageHeight = 162;
	/**
	 * Most thumbnails drawn per row, and the lastItem value addImage compares against: a row with
	 * 12 sub-items shows tiles for indexes 0 to 9 plus the add-more tile.
	 */
	private int addmoreVisibleCount = 10;
	
	LinearLayout addmore;

	TextView detailTitle;
	TextView detailMsg;

	private View.OnClickListener detailClickListener;
	private View.OnClickListener mImageClickListener;
	
	private ArrayList<BrandShopData> pData = new ArrayList<BrandShopData>();
	private View.OnClickListener brandshopLikeClickListener;
	
	static class ViewHolder {
		LinearLayout brandshopLayout;
		ImageView imageSticker;
		TextView brandshopMainTitle,brandshopSubMsg, txtLike;
		ImageView imgLike;
		LinearLayout layoutLike;
		LinearLayout horiLinearLayout;
	}
	/**
	 * brandshopLikeClickListener goes on the like control. detailClickListener goes on
	 * the whole row and mImageClickListener on each thumbnail.
	 */
	public BrandShopAdapter(Context context, ArrayList<BrandShopData> pData,
			View.OnClickListener brandshopLikeClickListener, 
			View.OnClickListener detailClickListener,
			View.OnClickListener mImageClickListener) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = pData;
		this.brandshopLikeClickListener = brandshopLikeClickListener;
		this.detailClickListener = detailClickListener;
		this.mImageClickListener = mImageClickListener;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		
		final AQuery aq = new AQuery(view);

		ViewHolder holder= null;
		BrandShopData data = getItem(position);
		String mainTitle = data.getItemTitle();
		String subTitle = data.getItemMsg();
		int likeKind = data.getLikeKind();
		int likeNum = data.getLikeCount();
		
		if (view == null) {
			view = inflater.inflate(R.layout.layout_brandshop_item, null);
			
			holder = new ViewHolder();
			holder.brandshopLayout = (LinearLayout) view.findViewById(R.id.layout_main_brandshop);
			holder.imageSticker = (ImageView) view.findViewById(R.id.sticker);
			holder.brandshopMainTitle = (TextView) view
					.findViewById(R.id.brandshop_main_title);
			holder.brandshopSubMsg = (TextView) view
					.findViewById(R.id.brandshop_sub_msg);
			holder.txtLike = (TextView) view.findViewById(R.id.txt_like);
			holder.imgLike = (ImageView) view.findViewById(R.id.img_like);
			holder.layoutLike = (LinearLayout) view.findViewById(R.id.layout_like);
			holder.horiLinearLayout = (LinearLayout) view.findViewById(R.id.brand_detail_image_linear);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The strip is rebuilt on every bind, so a recycled row never keeps another row's tiles.
		holder.horiLinearLayout.removeAllViews();
		{
			// Walks every sub-item, but only indexes below addmoreVisibleCount get a tile;
			// subBrandData must be non-null here.
			for(int cnt = 0 ;cnt < data.getSubDataCount(); cnt++) {
				if(cnt < addmoreVisibleCount){
					final String imgUrl = data.subBrandData.get(cnt).getImgUrl();
					
					addImage(holder,aq,imgUrl,cnt,addmoreVisibleCount,position);

				}
			}
			
			// A fresh add-more tile is built on every bind and is attached to the strip only by
			// the check below.
			addmore = (LinearLayout) View.inflate(context, R.layout.layout_brandshop_addmore, null);
			addMoreBtn = (ImageView) addmore.findViewById(R.id.addmore_btn);
			detailTitle = (TextView) addmore.findViewById(R.id.addmore_title);
			detailMsg = (TextView) addmore.findViewById(R.id.addmore_msg);

			LinearLayout.LayoutParams addmorebackLp = new LinearLayout.LayoutParams(dpToPixel(scrollImageWidth), dpToPixel(scrollImageHeight));
			// The -10 dp left margin pulls this tile into the 20 dp right margin that the tenth
			// thumbnail tile carries, leaving a 10 dp gap like the one between thumbnails.
			addmorebackLp.setMargins(dpToPixel(-10), dpToPixel(10),dpToPixel(20),dpToPixel(10));
			addmore.setGravity(Gravity.CENTER);
			addmore.setLayoutParams(addmorebackLp);
			addmore.setBackgroundResource(R.drawable.square_border);

			detailTitle.setText(data.getItemTitle());
			detailMsg.setText(context.getResources().getString(R.string.brandshop_detail_msg));
			// Tag has the form row#row, e.g. "3#3" for row 3, matching the row#index form used on
			// thumbnails.
			addMoreBtn.setTag(position + "#" + Integer.toString(position));

			//브랜드샵 카운트가 디폴트 +1 페이지에 보이는 썸네일 이미지 카운트 크다면 리스트 끝에 붙임
			if(data.getSubDataCount() >= addmoreVisibleCount+1){
				holder.horiLinearLayout.addView(addmore);
			}
			// The click casts context to BrandShopActivity, so the adapter must be created with
			// that activity; it passes the row's shop, template and corner numbers, read from
			// pData at click time.
			addMoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BrandShopActivity)context).moveToBrandShopDetail(pData.get(position).getSeqShopNum(), pData.get(position).getSeqTempNum(), pData.get(position).getSeqTempCornerNum());
				}
			});
		}
		// sticker must be non-null, since equals is called on it; only the exact strings HOT, NEW
		// and BEST show a badge.
		String sticker = data.getSticker();
		
		if(sticker.equals("HOT"))
		{
			holder.imageSticker.setBackgroundResource(R.drawable.brandshop_hot_ic);
			holder.imageSticker.setVisibility(View.VISIBLE);
		}
		else if(sticker.equals("NEW"))
		{
			holder.imageSticker.setBackgroundResource(R.drawable.brandshop_new_ic);
			holder.imageSticker.setVisibility(View.VISIBLE);
		}
		else if(sticker.equals("BEST"))
		{
			holder.imageSticker.setBackgroundResource(R.drawable.brandshop_best_ic);
			holder.imageSticker.setVisibility(View.VISIBLE);
		}
		else{
			// Any other value clears the badge and hides it, so a recycled row does not keep an
			// earlier row's sticker.
			holder.imageSticker.setBackgroundResource(android.R.color.transparent);
			holder.imageSticker.setVisibility(View.GONE);
		}
		
		holder.brandshopMainTitle.setText(mainTitle);
		holder.brandshopSubMsg.setText(subTitle);
		
		holder.brandshopLayout.setOnClickListener(detailClickListener);
		holder.brandshopLayout.setTag(Integer.toString(position));
		
		int likeRes;
		int color;
		// likeKind 0 picks the normal heart and text color; any other value, not just 1, picks the
		// selected pair.
		if (likeKind == 0) {
			likeRes = R.drawable.heart_big_ic_nor;
			color = context.getResources().getColor(R.color.layout_product_txt);
		} else {
			likeRes = R.drawable.heart_big_ic_sel;
			color = context.getResources().getColor(R.color.layout_product_txt_over);
		}
		holder.imgLike.setBackgroundResource(likeRes);
		
		// A zero count hides the label, but the text and color are still written on every bind.
		if (likeNum == 0) {
			holder.txtLike.setVisibility(View.GONE);
		} else {
			holder.txtLike.setVisibility(View.VISIBLE);
		}
		holder.txtLike.setTextColor(color);
		holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
		
		holder.layoutLike.setOnClickListener(brandshopLikeClickListener);
		holder.layoutLike.setTag(Integer.toString(position));
		return view;

	}
	/**
	 * Builds one bordered tile holding a placeholder and the loaded thumbnail, and appends it to
	 * the row's strip. childIndex is zero-based; lastItem is compared with childIndex+1
	 * to pick the right-hand margin.
	 */
	public void addImage(ViewHolder holder, AQuery aq, String imgUrl,final int childIndex,int lastItem,int position){

		LinearLayout back = new LinearLayout(context);
		
		LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(dpToPixel(scrollImageWidth), dpToPixel(scrollImageHeight));
		
		// Margins in dp by index: index 0 gets 20 on the left; index lastItem-1, which is 9 with
		// the value getView passes, gets 10 on the left and 20 on the right; every other tile gets
		// 10 on the left and none on the right.
		if (childIndex+1 == 1) {
			// 첫번째
			backLp.setMargins(dpToPixel(20), dpToPixel(10),0,dpToPixel(10));
		} else if (childIndex+1 == lastItem) {
			// 마지막
			backLp.setMargins(dpToPixel(10),dpToPixel(10),dpToPixel(20),dpToPixel(10));
		} else {
			backLp.setMargins(dpToPixel(10), dpToPixel(10),0,dpToPixel(10));
		}

		back.setGravity(Gravity.CENTER);
		back.setLayoutParams(backLp);
		back.setBackgroundResource(R.drawable.square_border);
		
		// Placeholder shown until the load callback runs; the 25 and 60 dp margins inset it inside
		// the tile.
		final ImageView imageBack = new ImageView(context);
		LinearLayout.LayoutParams imageBackLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageBackLp.gravity = Gravity.CENTER;
		imageBackLp.setMargins(dpToPixel(25), dpToPixel(60),dpToPixel(25),dpToPixel(60));
		imageBack.setLayoutParams(imageBackLp);
		imageBack.setBackgroundResource(R.drawable.no_image_small_product);
		imageBack.setVisibility(View.VISIBLE);
		back.addView(imageBack);
		
		final ImageView image = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(lp);
		image.setVisibility(View.GONE);
		
		// AQuery loads the URL with memory and file caching and a target width of 400 px; the
		// callback below replaces AQuery's default handling of the result.
		aq.id(image).image(imgUrl, true, true,400, 0, new BitmapAjaxCallback() {
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
				if (bm != null) {

					image.setVisibility(View.VISIBLE);
					imageBack.setVisibility(View.GONE);
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else{
					// When no bitmap arrives, the placeholder drawable is decoded and shown inside
					// the thumbnail view with 20 dp padding, so both branches end with the
					// separate placeholder view hidden.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image_small_product);
					iv.setPadding(dpToPixel(20), dpToPixel(20), dpToPixel(20), dpToPixel(20));
					iv.setImageBitmap(bitmap);
					
					image.setVisibility(View.VISIBLE);
					imageBack.setVisibility(View.GONE);
				}
			}
		});
		// Tag has the form row#index, e.g. "3#4" for the fifth thumbnail of row 3.
		image.setTag(position + "#" + Integer.toString(childIndex));
		image.setOnClickListener(mImageClickListener);
		
		back.addView(image);
		holder.horiLinearLayout.addView(back);	
		holder.horiLinearLayout.setTag(position);
	}
	
	/**
	 * Multiplies by the display density and truncates toward zero: at density 1.5, 25 dp gives 37
	 * px and -10 dp gives -15 px. The metrics are fetched from the WindowManager on every call.
	 */
	public int dpToPixel(int dpValue) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		float scale = displayMetrics.density;
		return (int) (dpValue * scale);
	}	
	
	@Override
	public int getCount() {
		return pData.size();
	}

	@Override
	public BrandShopData getItem(int position) {
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<BrandShopData> getSubDataItem(int position) {
		return pData.get(position).getSubBrandData();
	}

}

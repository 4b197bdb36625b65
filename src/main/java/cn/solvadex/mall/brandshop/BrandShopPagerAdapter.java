/*
 * Feeds a ViewPager with one page per BrandShopPagerData in the given list, building each page
 * when the pager asks for it and removing it when the pager drops it. Each page shows a title, a
 * message, a remotely loaded image and a like indicator. Taps go to two listeners owned by the
 * caller.
 */
package cn.solvadex.mall.brandshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.List;

public class BrandShopPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so the caller's changes to this list appear after
	 * notifyDataSetChanged; getCount assumes the list is non-null.
	 */
	private List<BrandShopPagerData> bspData;
	private View.OnClickListener brandshopMainClickListener, brandshopMainLikeClickListener;

	public BrandShopPagerAdapter(Context context, List<BrandShopPagerData> bspData, View.OnClickListener brandshopMainClickListener,
										View.OnClickListener brandshopMainLikeClickListener) {
		this.context = context;
		this.bspData = bspData;
		this.brandshopMainClickListener = brandshopMainClickListener;
		this.brandshopMainLikeClickListener=brandshopMainLikeClickListener;
	}

	@Override
	public int getCount() {
		return bspData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the inflated page view itself
		// as the page's key object.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_brandshop_viewpager_item, container, false);
		
		AQuery aq = new AQuery(view);

		RelativeLayout brandshopMainLayout = (RelativeLayout) view.findViewById(R.id.brandshop_main_Layout);
		ImageView mImageView = (ImageView) view.findViewById(R.id.img_viewpager);
		TextView txtTitle = (TextView) view.findViewById(R.id.brandshop_main_title);
		TextView txtDescription = (TextView) view.findViewById(R.id.brandshop_sub_msg);

		txtTitle.setText(bspData.get(position).getItemTitle());
		txtDescription.setText(bspData.get(position).getItemMsg());
		String imgUrl = bspData.get(position).getImgUrl();
		// AQuery loads the URL asynchronously, caching in memory and on file, scaled to a 400
		// pixel target width with no fallback image. The callback applies the bitmap only when one
		// arrives, so a failed load leaves the image view as inflated.
		aq.id(mImageView).image(imgUrl, true, true, 400, 0, new BitmapAjaxCallback() {
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if(bm!=null){
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);						
				}
			}
		});

		ImageView imgLike = (ImageView) view.findViewById(R.id.img_like);
		TextView txtLike = (TextView) view.findViewById(R.id.txt_like);
		LinearLayout layoutLike = (LinearLayout) view.findViewById(R.id.layout_like);
		
		BrandShopPagerData data = this.getItem(position);
		
		int likeKind = data.getLikeKind();
		int likeNum =data.getLikeCount();
		int color, likeRes;
		
		// Only likeKind 0 gets the normal heart and text colour; any other value, such as 1 or -1,
		// gets the selected ones.
		if(likeKind ==0 ){
			likeRes=R.drawable.heart_big_ic_nor;
			color =this.context.getResources().getColor(R.color.layout_product_txt);	
		}
		else{
			likeRes=R.drawable.heart_big_ic_sel;
			color =this.context.getResources().getColor(R.color.layout_product_txt_over);
		}
		
		imgLike.setBackgroundResource(likeRes);
		
		// A count of 0 hides the number entirely rather than showing "0".
		if(likeNum==0)txtLike.setVisibility(View.GONE);
		else txtLike.setVisibility(View.VISIBLE);

		txtLike.setTextColor(color);

		txtLike.setText(SystemUtil.getNumFormat(likeNum));
		
		// The position is stored as a String tag, so the one shared like listener can find the
		// tapped page by reading the tag back as text.
		layoutLike.setTag(Integer.toString(position));
		layoutLike.setOnClickListener(this.brandshopMainLikeClickListener);
		
		brandshopMainLayout.setOnClickListener(this.brandshopMainClickListener);
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public BrandShopPagerData getItem(int position) {
        return bspData.get(position);
    }

	public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
	    // notifyDataSetChanged, which is how changed like state gets re-bound.
	    return POSITION_NONE;
	}
	
	public void notifyDataSetChanged() {
	     super.notifyDataSetChanged();
	 }
	
}

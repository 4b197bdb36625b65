/*
 * Builds one full-size ImageView per pager page and loads that entry's image into it
 * asynchronously with AQuery. The view returned by instantiateItem is also the page key, which
 * isViewFromObject compares and destroyItem removes.
 */
package cn.solvadex.mall.lookbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

/**
 * One page per LookBookDetailData entry, showing its image. The list is kept by reference, so
 * changes to it appear after notifyDataSetChanged.
 */
public class LookBookDetailPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<LookBookDetailData> lookBookDetailData;

	public LookBookDetailPagerAdapter(Context context, ArrayList<LookBookDetailData> lookBookDetailData) {
		this.context = context;
		this.lookBookDetailData = lookBookDetailData;
	}

	@Override
	public int getCount() {
		return lookBookDetailData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// AQuery loads the URL with memory and file caching, downsampled to a 400-pixel target
		// width and with no fallback resource; the overridden callback decides what is shown.
		new AQuery(image).image(lookBookDetailData.get(position).getImageUrl(), true, true, 400, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// A failed load yields a null bitmap and leaves the page blank; the crop scaling
				// is applied only together with a loaded image.
				if (bm != null) {
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		});

		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Binds the header rows of the brand shop detail screen, each showing two descriptions and a heart
 * with a like count. Rows are inflated once and then recycled through a ViewHolder tag. Each bind
 * parses the like fields from strings and sets the heart image, label color and visibility from
 * them. The like control carries the row position as a string tag for productClickListener.
 */
package cn.solvadex.mall.brandshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

import java.util.ArrayList;

public class BrandShopDetailHeaderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<BrandShopDetailProductHeaderData> pData = new ArrayList<BrandShopDetailProductHeaderData>();
	private View.OnClickListener productClickListener;
	
	/**
	 * Child views looked up once per inflated row and reused from the tag on recycled rows.
	 */
	static class ViewHolder {
		TextView brandshopDetailTitle;
		TextView brandshopDetailMsg;
		TextView txtLike;
		ImageView imgLike;
		LinearLayout layoutLike;
	}
	public BrandShopDetailHeaderAdapter(Context context,
			ArrayList<BrandShopDetailProductHeaderData> pData,
			View.OnClickListener productClickListener) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = pData;
		this.productClickListener = productClickListener;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_brandshop_detail_header_item, null);

			holder = new ViewHolder();
			holder.brandshopDetailTitle = (TextView) convertView.findViewById(R.id.brandshop_detail_title);
			holder.brandshopDetailMsg = (TextView) convertView.findViewById(R.id.brandshop_detail_msg);
			holder.txtLike = (TextView) convertView.findViewById(R.id.txt_like);
			holder.imgLike = (ImageView) convertView.findViewById(R.id.img_like);
			holder.layoutLike = (LinearLayout) convertView.findViewById(R.id.brandshop_like);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		BrandShopDetailProductHeaderData data = getItem(position);
		holder.brandshopDetailTitle.setText(data.getAltDesc());
		holder.brandshopDetailMsg.setText(data.getContsDesc());
		
		// Both like fields arrive as strings; Integer.parseInt throws NumberFormatException if
		// either is null or not a decimal integer.
		int likeKind = Integer.parseInt(data.getLikeKind());
		int likeNum = Integer.parseInt(data.getLikeNum());
		
		int likeRes;
		int color;
		// 0 selects the normal heart and text color; every other value selects the highlighted
		// pair.
		if (likeKind == 0) {
			likeRes = R.drawable.heart_big_ic_nor;
			color = context.getResources().getColor(R.color.layout_product_txt);
		} else {
			likeRes = R.drawable.heart_big_ic_sel;
			color = context.getResources().getColor(R.color.layout_product_txt_over);
		}
		holder.imgLike.setBackgroundResource(likeRes);
		
		// Only a positive count shows the label; 0 or a negative count hides it.
		if (likeNum > 0) {
			holder.txtLike.setVisibility(View.VISIBLE);
			holder.txtLike.setTextColor(color);
			holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
		} else {
			holder.txtLike.setVisibility(View.GONE);
		}
		// Runs in both branches, so a hidden label still holds the current count and color.
		holder.txtLike.setTextColor(color);
		holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
		
		holder.layoutLike.setOnClickListener(productClickListener);
		holder.layoutLike.setTag(Integer.toString(position));
		
		return convertView;

	}
	@Override
	public int getCount() {
		return pData.size();
	}

	@Override
	public BrandShopDetailProductHeaderData getItem(int position) {
		return pData.get(position);
	}
	/**
	 * Returns null for every position; getItem is the accessor that reads the list.
	 */
	public String get(int position) {
		return null;
	}	

	@Override
	public long getItemId(int position) {
		return position;
	}

}

/*
 * Binds product cells for the brand shop detail screen: an image, a title, a sale price, a
 * struck-through second price, a direct-purchase icon and a like counter. Each bind builds the
 * image path from the product's item code and hands it to AQuery, whose callback applies the
 * bitmap when it arrives. Price text comes from SystemUtil helpers, and the like fields are parsed
 * from strings. Two listeners get the row position as a string tag: one on the image and one on
 * the like control.
 */
package cn.solvadex.mall.brandshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

public class BrandShopDetailProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<BrandShopDetailProductData> pData = new ArrayList<BrandShopDetailProductData>();
	private View.OnClickListener productClickListener;
	private View.OnClickListener productDetailClickListener;
	
	static class ViewHolder {
		ImageView image;
		TextView txtTitle;
		TextView txtPrice;
		TextView txtSalePrice;
		ImageView imgPurchase;
		TextView txtLike;
		ImageView imgLike;
		View viewLike;
		LinearLayout layoutLike;
	}
	public BrandShopDetailProductAdapter(Context context,
			ArrayList<BrandShopDetailProductData> pData,
			View.OnClickListener productClickListener,
			View.OnClickListener productDetailClickListener) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = pData;
		this.productClickListener = productClickListener;
		this.productDetailClickListener = productDetailClickListener;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_product_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
			holder.txtSalePrice = (TextView) convertView.findViewById(R.id.txt_sale_price);
			holder.imgPurchase = (ImageView) convertView.findViewById(R.id.img_purchase);
			holder.txtLike = (TextView) convertView.findViewById(R.id.txt_like);
			holder.imgLike = (ImageView) convertView.findViewById(R.id.img_like);
			holder.viewLike = convertView.findViewById(R.id.view_like);
			holder.layoutLike = (LinearLayout) convertView.findViewById(R.id.layout_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new AQuery is created for each bind, scoped to this row's view.
		final AQuery aq = new AQuery(convertView);

		BrandShopDetailProductData data = getItem(position);
		// The path nests the item code under its first three two-character pairs, e.g. code
		// 12345678 gives 12/34/56/12345678L.jpg; substring throws for a code shorter than six
		// characters.
		String imgUrl = "http://m.mall-shop.example/item_images/item/" + data.getSitemCode().substring(0, 2)
				+ "/" + data.getSitemCode().substring(2, 4) + "/"
				+ data.getSitemCode().substring(4, 6) + "/"
				+ data.getSitemCode() + "L.jpg";
		String title = data.getContsTitleNm();
		String price = SystemUtil.getCurrency(data.getSalePrice());
		// Receives both the customer price and the sale price; the result fills the struck-through
		// label.
		String salePrice = SystemUtil.getSaleCurrency(data.getCustPrice(), data.getSalePrice());
		int purchaseKind = data.getDirectBuyKind();
		int likeKind = Integer.parseInt(data.getLikeKind());
		int likeNum = Integer.parseInt(data.getLikeNum());
		
		// Cached in memory and on file with a 300 px target width; only a non-null bitmap is set,
		// then cropped to fill the view.
		aq.id(holder.image).image(imgUrl, true, true, 300, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm != null) {
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		});
		
		holder.txtTitle.setText(title);
		holder.txtPrice.setText(price);
		holder.txtSalePrice.setVisibility(View.VISIBLE);
		holder.txtSalePrice.setText(salePrice);
		// The strike-through flag is OR'd into the current flags, so binding the same cell again
		// keeps a single flag set.
		holder.txtSalePrice.setPaintFlags(holder.txtSalePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Only a purchaseKind of 0 hides the purchase icon.
		if (purchaseKind == 0) 
			holder.imgPurchase.setVisibility(View.GONE);
		else 
			holder.imgPurchase.setVisibility(View.VISIBLE);

		// A click on the image goes to productDetailClickListener, with the position as a string
		// tag, e.g. "4".
		holder.image.setOnClickListener(productDetailClickListener);
		holder.image.setTag(Integer.toString(position));
		
		int likeRes;
		int color;
		// likeKind 0 picks the unselected check icon and normal text color; any other value picks
		// the selected pair.
		if (likeKind == 0) {
			likeRes = R.drawable.home_list_product_check_ic_nor;
			color = context.getResources().getColor(R.color.layout_product_txt);
		} else {
			likeRes = R.drawable.home_list_product_check_ic_sel;
			color = context.getResources().getColor(R.color.layout_product_txt_over);
		}
		holder.imgLike.setBackgroundResource(likeRes);
		
		// A positive count shows both the like label and viewLike; 0 or less hides both.
		if (likeNum > 0) {
			holder.viewLike.setVisibility(View.VISIBLE);
			holder.txtLike.setVisibility(View.VISIBLE);
			holder.txtLike.setTextColor(color);
			holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
		} else {
			holder.viewLike.setVisibility(View.GONE);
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
	public BrandShopDetailProductData getItem(int position) {
		return pData.get(position);
	}
	/**
	 * Returns null for every position; getItem reads the list.
	 */
	public String get(int position) {
		return null;
	}	

	@Override
	public long getItemId(int position) {
		return position;
	}

}

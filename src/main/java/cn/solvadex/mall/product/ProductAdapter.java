/*
 * Draws each ProductData as a product tile with an image loaded through AQuery, a title, a
 * formatted price, a struck-through sale price, a direct-purchase icon and a like marker with a
 * count. Row views are reused through a ViewHolder kept in the tag. Clicks on the like area go to
 * the listener passed in by the caller, which can read the row position from that view's tag as a
 * String.
 */
package cn.solvadex.mall.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The empty list is replaced by the constructor argument; getCount copes with a null list, but
	 * getItem does not.
	 */
	private ArrayList<ProductData> pData = new ArrayList<ProductData>();
	private OnClickListener productClickListener;
	
	public ProductAdapter(Context context, ArrayList<ProductData> pData, OnClickListener productClickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.pData = pData;
		this.productClickListener = productClickListener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated and looked up once, then reused through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_product_item, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		    holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
		    holder.txtSalePrice = (TextView)convertView.findViewById(R.id.txt_sale_price);
		    holder.imgPurchase = (ImageView)convertView.findViewById(R.id.img_purchase);
		    holder.txtLike = (TextView)convertView.findViewById(R.id.txt_like);
		    holder.imgLike = (ImageView)convertView.findViewById(R.id.img_like);
		    holder.viewLike = convertView.findViewById(R.id.view_like);
		    holder.layoutLike = (LinearLayout)convertView.findViewById(R.id.layout_like);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new AQuery wrapper is made around the row on every call.
		AQuery aq = new AQuery(convertView);

		ProductData data = getItem(position);
        
        String imgUrl = data.getImgUrl();
        String title = data.getItemName();
        String price = SystemUtil.getCurrency(data.getPrice());
        // The sale text is built from both the sale price and the regular price by
        // SystemUtil.getSaleCurrency.
        String salePrice = SystemUtil.getSaleCurrency(data.getSalePrice(), data.getPrice());
        int purchaseKind = data.getDirectBuyKind();
        int likeKind = data.getLikeKind();
        int likeNum = data.getLikeNum();
        
		// Loads the image with memory caching on and file caching off, at a target width of 300
		// and with no fallback resource (0).
		aq.id(holder.image).image(imgUrl, true, false, 300, 0);
	    holder.txtTitle.setText(title);
	    holder.txtPrice.setText(price);
	    holder.txtSalePrice.setVisibility(View.VISIBLE);
	    // The next line ORs the strike-through flag into the paint flags, so applying it again to
	    // a reused view changes nothing.
	    holder.txtSalePrice.setText(salePrice);
//        删除线
        holder.txtSalePrice.setPaintFlags(holder.txtSalePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    
	    // Any nonzero purchase kind shows the purchase icon.
	    if (purchaseKind == 0)
	    	holder.imgPurchase.setVisibility(View.GONE);
	    else
	    	holder.imgPurchase.setVisibility(View.VISIBLE);
	    
	    int likeRes, likeColor;
	    // A likeKind of 0 picks the normal icon and text colour, and any other value picks the
	    // selected ones; the colour is only used when a count is shown.
	    if(likeKind == 0) {
	    	likeRes = R.drawable.home_list_product_check_ic_nor;
	    	likeColor = this.context.getResources().getColor(R.color.layout_product_txt);
	    } else {
	    	likeRes = R.drawable.home_list_product_check_ic_sel;
	    	likeColor = this.context.getResources().getColor(R.color.layout_product_txt_over);
	    }
	    holder.imgLike.setBackgroundResource(likeRes);
	    
	    // Counts of zero or less hide both the divider and the text, while a count such as 1200 is
	    // shown as formatted by SystemUtil.getNumFormat.
	    if (likeNum > 0) {
	    	holder.viewLike.setVisibility(View.VISIBLE);
	    	holder.txtLike.setVisibility(View.VISIBLE);
	    	holder.txtLike.setTextColor(likeColor);
	    	holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
	    } else {
	    	holder.viewLike.setVisibility(View.GONE);
	    	holder.txtLike.setVisibility(View.GONE);
	    }
	    
	    // One listener serves every row, and the tag is set again on each call because a reused
	    // view may now stand for another position, e.g. "3".
	    holder.layoutLike.setOnClickListener(productClickListener);
	    holder.layoutLike.setTag(Integer.toString(position));
		

		return convertView;
	}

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
	
	@Override
	public int getCount() {
		return pData == null ? 0 : pData.size();
	}

	@Override
	public ProductData getItem(int position) {
		return pData.get(position);
	}

	public String get(int i) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Feeds a list of MainProductDataSub rows into an AdapterView, inflating layout_products only when
 * no recycled row exists and caching its child views in a ViewHolder kept as the row's tag. For
 * each position, getView reads the item's type code and, for the four known codes, shows one of
 * four sub-layouts (product, look book, TV shop, brand shop). It loads that sub-layout's image
 * with AQuery and picks the like icon, text color and like-box background from the type and
 * likeKind. Every row's like box shares one click listener and carries its position as a string
 * tag, which ties a click back to an item.
 */
package cn.solvadex.mall.main;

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

public class MainProductAdapter extends BaseAdapter {

	/**
	 * Context
	 */
	private Context context = null;
	
	/**
	 * 산품 클릭 리스너
	 */
	private OnClickListener mainProductClickListener;
	
	/**
	 * 산품 데이터 목록
	 */
	private ArrayList<MainProductDataSub> sData = new ArrayList<MainProductDataSub>();
	
	/**
	 * 데이터 inflate
	 */
	private LayoutInflater inflater ;	
	
	/**
	 * arrSData is kept by reference, not copied, so changes to that list appear after
	 * notifyDataSetChanged. It must not be null, because getCount calls size() on it.
	 */
	public MainProductAdapter(Context context, ArrayList<MainProductDataSub> arrSData, OnClickListener mainProductClickListener){

		this.context = context;
		
		this.inflater = LayoutInflater.from(this.context);
		
		this.sData = arrSData;		
		
		this.mainProductClickListener = mainProductClickListener;
	}

	public int getCount() {

		return this.sData.size();
	}

	public MainProductDataSub getItem(int position) {

		return this.sData.get(position);
	}

	public long getItemId(int position) {
		
		// The row position doubles as the id, so ids are not tied to items and shift whenever the
		// list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		
		// A null convertView means no recycled row is available, so one is inflated (attachToRoot
		// false, because the list attaches it) and every child is looked up once. Otherwise the
		// holder stored in the tag is reused.
		if( convertView == null ) {

			convertView = inflater.inflate( R.layout.layout_products,  parent,  false);
			
			holder = new ViewHolder();

			holder.layoutProduct = (LinearLayout)convertView.findViewById(R.id.layout_product);
			holder.imgProduct = (ImageView)convertView.findViewById(R.id.image_product);
			holder.imgDirectPurchase = (ImageView)convertView.findViewById(R.id.image_direct_purchase);
			holder.txtTitleProduct = (TextView)convertView.findViewById(R.id.txt_title_product);
			holder.txtPriceProduct = (TextView)convertView.findViewById(R.id.txt_price_product);
			holder.txtSalePriceProduct = (TextView)convertView.findViewById(R.id.txt_sale_price_product);
			holder.imgPurchaseProduct = (ImageView)convertView.findViewById(R.id.img_purchase_product);
			
			holder.layoutLookbook = (LinearLayout)convertView.findViewById(R.id.layout_look_book);
			holder.imgLookbook = (ImageView)convertView.findViewById(R.id.image_look_book);
			holder.txtTitleLookbook = (TextView)convertView.findViewById(R.id.txt_title_look_book);
			
			holder.layoutTvShop = (LinearLayout)convertView.findViewById(R.id.layout_tv_shop);
			holder.imgTvShop = (ImageView)convertView.findViewById(R.id.image_tv_shop);
			holder.txtTitleTvShop = (TextView)convertView.findViewById(R.id.txt_title_tv_shop);
			
			holder.layoutBrandShop = (LinearLayout)convertView.findViewById(R.id.layout_brand_shop);			
			holder.imgBrandShop = (ImageView)convertView.findViewById(R.id.image_brand_shop);
			holder.txtTitleBrandShop = (TextView)convertView.findViewById(R.id.txt_title_brand_shop);

			holder.txtLike = (TextView)convertView.findViewById(R.id.txt_like);
			holder.imgLike = (ImageView)convertView.findViewById(R.id.img_like);
			holder.viewLike = convertView.findViewById(R.id.view_like);
			holder.layoutLike = (LinearLayout)convertView.findViewById(R.id.layout_like);
			
			convertView.setTag(holder);
		}
		else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		AQuery aq = new AQuery(convertView);
		
		MainProductDataSub data = getItem(position);
		
		int type = data.getType();
		String strImgUrl = data.getImgUrl(), strTitle = data.getTitle(), strPrice = SystemUtil.getCurrency(data.getPrice()), strSalePrice = SystemUtil.getSaleCurrency(data.getSalePrice(), data.getPrice());
		int directPurchaseKind = data.getDirectBuyKind(), likeKind = data.getLikeKind(), likeNum = data.getLikeNum(), color = 0;
		// res, layout and color start at 0 and are set only by the type branches below. If the
		// type matches none of them, they stay 0 and the sub-layouts keep the visibility the
		// recycled row last had.
		int res = 0, layout = 0;
		
		// 4, 46: product / 5: look book / 6: TV shop / 52: brand shop
		if(type == 4 || type == 46){
			
			// All four visibilities are set in every branch because a recycled row may still be
			// showing another type's sub-layout.
			holder.layoutProduct.setVisibility(View.VISIBLE);
			holder.layoutLookbook.setVisibility(View.GONE);
			holder.layoutTvShop.setVisibility(View.GONE);
			holder.layoutBrandShop.setVisibility(View.GONE);

			// AQuery's image(url, memCache, fileCache, targetWidth, fallbackId) call: the image is
			// cached in memory only, scaled to 300 px wide, with no fallback image.
			aq.id(holder.imgProduct).image(strImgUrl, true, false, 300, 0);           
			holder.txtTitleProduct.setText(strTitle);
			holder.txtPriceProduct.setText(strPrice);
			holder.txtSalePriceProduct.setText(strSalePrice);
			// The flag is OR-ed into the existing paint flags so other flags are kept, and it
			// strikes through the text built by getSaleCurrency.
			holder.txtSalePriceProduct.setPaintFlags(holder.txtSalePriceProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			// A directBuyKind of 0 hides both purchase icons, and any other value, including a
			// negative one, shows both.
			if(directPurchaseKind == 0) {
				
				holder.imgPurchaseProduct.setVisibility(View.GONE);
				holder.imgDirectPurchase.setVisibility(View.GONE);
			}
			else {
				
				holder.imgPurchaseProduct.setVisibility(View.VISIBLE);
				holder.imgDirectPurchase.setVisibility(View.VISIBLE);
			}
			
			layout = R.drawable.layout_product_like;
			
			// A likeKind of 0 selects the unselected icon and the normal text color, and any
			// nonzero value selects the selected icon and the over color. The same pattern repeats
			// in each type branch.
			if(likeKind == 0) {
				
				res = R.drawable.home_list_product_check_ic_nor;
				color = context.getResources().getColor(R.color.layout_product_txt);
			}
			else {
				
				res = R.drawable.home_list_product_check_ic_sel;
				color = context.getResources().getColor(R.color.layout_product_txt_over);
			}
		}
		else if(type == 5) {
			
			holder.layoutProduct.setVisibility(View.GONE);
			holder.layoutLookbook.setVisibility(View.VISIBLE);
			holder.layoutTvShop.setVisibility(View.GONE);
			holder.layoutBrandShop.setVisibility(View.GONE);
			
			aq.id(holder.imgLookbook).image(strImgUrl, true, false, 300, 0);           
			holder.txtTitleLookbook.setText(strTitle);

			layout = R.drawable.layout_look_book;
			
			if(likeKind == 0) {
				
				res = R.drawable.home_list_lookbook_check_nor;
				color = context.getResources().getColor(R.color.layout_look_book_txt);
			}
			else {
				
				res = R.drawable.home_list_lookbook_check_sel;
				color = context.getResources().getColor(R.color.layout_look_book_txt_over);
			}
		}
		else if(type == 6) {
			
			holder.layoutProduct.setVisibility(View.GONE);
			holder.layoutLookbook.setVisibility(View.GONE);
			holder.layoutTvShop.setVisibility(View.VISIBLE);
			holder.layoutBrandShop.setVisibility(View.GONE);
			
			aq.id(holder.imgTvShop).image(strImgUrl, true, false, 300, 0);           
			holder.txtTitleTvShop.setText(strTitle);
			
			layout = R.drawable.layout_tv_shop;

			if(likeKind == 0) {
				
				// The TV shop branch uses the look-book unselected icon and the product selected
				// icon, not drawables of its own.
				res = R.drawable.home_list_lookbook_check_nor;
				color = context.getResources().getColor(R.color.layout_tv_shop_txt);
			}
			else {
				
				res = R.drawable.home_list_product_check_ic_sel;
				color = context.getResources().getColor(R.color.layout_tv_shop_txt_over);
			}
		}
		else if(type == 52) {
			
			holder.layoutProduct.setVisibility(View.GONE);
			holder.layoutLookbook.setVisibility(View.GONE);
			holder.layoutTvShop.setVisibility(View.GONE);
			holder.layoutBrandShop.setVisibility(View.VISIBLE);
			
			aq.id(holder.imgBrandShop).image(strImgUrl, true, false, 300, 0);           
			holder.txtTitleBrandShop.setText(strTitle);
			
			layout = R.drawable.layout_brand_shop;

			if(likeKind == 0) {
				
				res = R.drawable.home_list_lookbook_check_nor;
				color = context.getResources().getColor(R.color.layout_brand_shop_txt);
			}
			else {
				
				res = R.drawable.home_list_brand_shop_check_sel;
				color = context.getResources().getColor(R.color.layout_brand_shop_txt_over);
			}
		}
		
		// Set after the branches so that the icon matches the current item's type and like state.
		// For an unknown type, res is still 0.
		aq.id(holder.imgLike).background(res);
		
		// A like count of 0 or below hides both the count and view_like. The color chosen above is
		// applied only when the count is shown.
		if(likeNum > 0) {
			
			holder.viewLike.setVisibility(View.VISIBLE);

			holder.txtLike.setVisibility(View.VISIBLE);
			holder.txtLike.setTextColor(color);
			holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));
		}
		else {
			
			holder.viewLike.setVisibility(View.GONE);
			
			holder.txtLike.setVisibility(View.GONE);
		}
		
		holder.layoutLike.setBackgroundResource(layout);
		
		// Every row registers the same listener, so the position tag set next, stored as a string,
		// is what tells the listener which item was tapped. It is reset on each bind so that a
		// recycled row never carries a stale position.
		holder.layoutLike.setOnClickListener(mainProductClickListener);
		holder.layoutLike.setTag(Integer.toString(position));
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById. It holds the views of
	 * all four sub-layouts plus the shared like box.
	 */
	static class ViewHolder {

		LinearLayout layoutProduct;
		ImageView imgProduct;
		ImageView imgDirectPurchase;
		TextView txtTitleProduct;
		TextView txtPriceProduct;
		TextView txtSalePriceProduct;
		ImageView imgPurchaseProduct;
		
		LinearLayout layoutLookbook;
		ImageView imgLookbook;
		TextView txtTitleLookbook;
		
		LinearLayout layoutTvShop;
		ImageView imgTvShop;
		TextView txtTitleTvShop;
		
		LinearLayout layoutBrandShop;
		ImageView imgBrandShop;
		TextView txtTitleBrandShop;
		
		TextView txtLike;
		ImageView imgLike;
		View viewLike;
		LinearLayout layoutLike;
	}
}

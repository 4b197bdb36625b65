package cn.solvadex.mall.main;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * Hot-deal pager: one page per MainHotDealDataSub with its image, name, description, price and
 * struck-through list price. The list is kept by reference; changes show after
 * notifyDataSetChanged. The click listener goes on every page; the caller reads the pager's
 * current item.
 */
public class MainHotDealAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<MainHotDealDataSub> hData;
	private View.OnClickListener hotDealClickListener;

	public MainHotDealAdapter(Context context, ArrayList<MainHotDealDataSub> hData, View.OnClickListener hotDealClickListener) {
		this.context = context;
		this.hData = hData;
		this.hotDealClickListener = hotDealClickListener;
	}

	@Override
	public int getCount() {
		return hData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_main_hotdeal_item, container, false);
		AQuery aq = new AQuery(view);

		MainHotDealDataSub data = hData.get(position);

		ImageView imgHotDeal = (ImageView) view.findViewById(R.id.img_hot_deal);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_hot_deal_title);
		TextView txtDescription = (TextView) view.findViewById(R.id.txt_hot_deal_description);
		TextView txtPrice = (TextView) view.findViewById(R.id.txt_hot_deal_price);
		TextView txtSalePrice = (TextView) view.findViewById(R.id.txt_hot_deal_sale_price);

		// price holds the sale price and salePrice the list price, as in MainProductAdapter.
		aq.id(imgHotDeal).image(data.getImgUrl(), true, false, 400, 0);
		txtTitle.setText(data.getItemName());
		txtDescription.setText(data.getDescription());
		txtPrice.setText(SystemUtil.getCurrency(data.getPrice()));
		txtSalePrice.setText(SystemUtil.getSaleCurrency(data.getSalePrice(), data.getPrice()));
		txtSalePrice.setPaintFlags(txtSalePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		view.setOnClickListener(hotDealClickListener);
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a reloaded list shows.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Binds SubCategoryData names to popup rows and highlights the row at selectPosition, which is
 * fixed when the adapter is built. Rows are reused through a ViewHolder that caches the name view.
 */
package cn.solvadex.mall.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solvadex.mall.R;

import java.util.ArrayList;

/**
 * List of the categories in the title popup. The row of the category now shown is marked
 * selected.
 */
public class subCateguryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SubCategoryData> cData;
	/**
	 * Index of the highlighted row; a value outside 0..count-1 highlights no row.
	 */
	private int selectPosition;

	public subCateguryAdapter(Context context, ArrayList<SubCategoryData> cData, int selectPosition) {
		this.inflater = LayoutInflater.from(context);
		this.cData = cData;
		this.selectPosition = selectPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_category_popup_item, parent, false);

			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_category_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(getItem(position).getItemName());
		// Set on every bind, so a reused row does not keep the highlight it had at another
		// position.
		holder.txtName.setSelected(position == selectPosition);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty popup.
		return cData == null ? 0 : cData.size();
	}

	@Override
	public SubCategoryData getItem(int position) {
		return cData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

package cn.solvadex.mall.locationSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solvadex.mall.R;

import java.util.ArrayList;

/**
 * Plain rows for the popular locations: the row text and a check mark on the checked item. The
 * caller's list is kept by reference; isSection is not looked at.
 */
public class ContentAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ContentItem> mContentItems = null;

	public ContentAdapter(Context c, ArrayList<ContentItem> items) {
		this.mContext = c;
		this.mContentItems = items;
	}

	/** Flips the flag; the list shows it on its next redraw. */
	public void setChecked(int position) {
		ContentItem citem = mContentItems.get(position);
		citem.setIsChecked(!citem.getIsChecked());
	}

	@Override
	public int getCount() {
		return mContentItems.size();
	}

	@Override
	public ContentItem getItem(int position) {
		return mContentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem item = mContentItems.get(position);
		ViewHolder mViewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_location_setting_row, parent, false);

			mViewHolder = new ViewHolder();
			mViewHolder.cBox = (CheckBox) convertView.findViewById(R.id.row_check_box);
			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// the box is only a check mark: the row takes the taps
		mViewHolder.cBox.setClickable(false);
		mViewHolder.cBox.setFocusable(false);
		mViewHolder.cBox.setChecked(item.getIsChecked());
		mViewHolder.cBox.setVisibility(item.getIsChecked() ? View.VISIBLE : View.GONE);
		mViewHolder.mTextView.setText(item.getRowText());

		return convertView;
	}

	private static final class ViewHolder {
		private CheckBox cBox = null;
		private TextView mTextView = null;
	}
}

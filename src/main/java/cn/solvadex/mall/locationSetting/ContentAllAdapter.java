/*
 * Backs a list view with a list of ContentItem entries, each drawn either as a section header or
 * as a row with a checkbox. setChecked flips one item's flag in place, and getView reads that flag
 * the next time the row is drawn. Row views are inflated once and then reused through a ViewHolder
 * kept in the view's tag.
 */
package cn.solvadex.mall.locationSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;

import java.util.ArrayList;

public class ContentAllAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * The list is kept by reference, so changes made by the caller or by setChecked show up on the
	 * next redraw.
	 */
	private ArrayList<ContentItem> mAllContentItems = null;

	public ContentAllAdapter(Context c, ArrayList<ContentItem> items) {
		this.mContext = c;
		this.mAllContentItems = items;

	}

	/**
	 * Toggles the stored flag, e.g. false becomes true; the screen only changes once getView runs
	 * again for this position.
	 */
	public void setChecked(int position) {

		ContentItem citem = mAllContentItems.get(position);
		citem.setIsChecked(!citem.getIsChecked());
	}

	@Override
	public int getCount() {
		return mAllContentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 現在のアイテム情報を取り出す
		ContentItem item = mAllContentItems.get(position);

		// リストビューの各項目を描画する
		ViewHolder mViewHolder;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a new view is inflated and searched with findViewById; a recycled view brings its
		// ViewHolder back through getTag.
		if (convertView == null) {
			// LayoutInflaterからViewを生成
			convertView = inflater.inflate(
					R.layout.activity_all_location_setting_row, parent, false);

			// Viewの各項目を変数にセット
			mViewHolder = new ViewHolder();
			mViewHolder.sectionLayout = (RelativeLayout) convertView
					.findViewById(R.id.section);
			mViewHolder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.row);
			mViewHolder.sectionText = (TextView) convertView
					.findViewById(R.id.sectionTitle);
			mViewHolder.cBox = (CheckBox) convertView
					.findViewById(R.id.row_check_box);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.text);

			// Viewにタグ(ViewHolderオブジェクト）をつける
			convertView.setTag(mViewHolder);
		} else {
			// Viewにつけたタグを読み込む
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// セクション表示時はセクションのみを表示し,それ以外の時は行を表示する
		int visibility = item.isSection ? View.VISIBLE : View.GONE;
		// Both layouts get a visibility on every call because a reused view may last have shown
		// the other kind of item.
		mViewHolder.sectionLayout.setVisibility(visibility);
		visibility = item.isSection ? View.GONE : View.VISIBLE;
		mViewHolder.rowLayout.setVisibility(visibility);

		// チェックボックスの状態をリストにセットする
		mViewHolder.cBox.setClickable(false);
		mViewHolder.cBox.setFocusable(false);
		mViewHolder.cBox.setChecked(item.getIsChecked());

		// An unchecked row hides the box entirely rather than showing it empty.
		if (item.getIsChecked()) {
			mViewHolder.cBox.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.cBox.setVisibility(View.GONE);
		}

		// Only the visible text view is filled; the hidden one may keep text from an earlier use,
		// but it is not shown.
		if (item.isSection) {
			mViewHolder.sectionText.setText(item.sectionTitle);
		} else {
			// 行のテキストを設定する
			mViewHolder.mTextView.setText(item.getRowText());
		}

		return convertView;
	}

	private static final class ViewHolder {
		RelativeLayout sectionLayout, rowLayout;
		TextView sectionText;
		private CheckBox cBox = null;
		private TextView mTextView = null;
	}

}

/*
 * Lists saved search keywords, each row with a delete button. A button click calls
 * SearchActivity.listDeleteSelectItem with the row position, so the context must be a
 * SearchActivity or the cast throws ClassCastException.
 */
package cn.solvadex.mall.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.SearchActivity;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	//	該当画面
	private Context context;
	//	保存キーワード
	private ArrayList saveKeyWord;
	private LayoutInflater inflater;

	public SearchAdapter(Context c, ArrayList saveKeyWord) {
		context = c;
		this.saveKeyWord = saveKeyWord;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return saveKeyWord.size();
	}

	@Override
	public String getItem(int position) {
		// The list is raw, so each entry is turned into text with toString.
		return saveKeyWord.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each row is built
		// fresh.
		View view = inflater.inflate(R.layout.layout_keyword_item, null);

		final TextView txtSaveKeyword = (TextView) view
				.findViewById(R.id.txt_save_keyword);
		txtSaveKeyword.setText(getItem(position));
//		清除按钮
		ImageButton btnDelKeywordSelect = (ImageButton) view.findViewById(R.id.btn_DelKeyword_Select);
		btnDelKeywordSelect.setClickable(true);
		// Keeping the button out of focus lets the list row still receive its own item clicks.
		btnDelKeywordSelect.setFocusable(false);
		// The listener captures the final position, which is current because rows are rebuilt each
		// time getView runs.
		btnDelKeywordSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
//				listviewから削除
				((SearchActivity) context).listDeleteSelectItem(position);
			}
		});

		return view;
	}

}

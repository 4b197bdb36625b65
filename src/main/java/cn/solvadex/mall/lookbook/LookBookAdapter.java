/*
 * Feeds a caller-supplied list of LookBookData into rows of layout_lookbook_item, one row per
 * entry, and reuses row views through a ViewHolder kept in each view's tag. getView loads the
 * picture asynchronously, picks a sticker, fills in the titles and style count, and draws the like
 * icon, colour and count from the like state. The whole row and its like area use the two
 * listeners passed in at construction. Each of them carries the row position as a decimal String
 * tag, so a listener can find the item through getItem.
 */
package cn.solvadex.mall.lookbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

public class LookBookAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list by assignment. getCount and
	 * getItem then read the caller's list directly, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<LookBookData> pData = new ArrayList<LookBookData>();
	private LayoutInflater inflater;
	/**
	 * One listener is shared by every row's like area, so it can tell rows apart only by the
	 * String position tag set in getView.
	 */
	private View.OnClickListener likeClickListener;
	private View.OnClickListener detailClickListener;

	public LookBookAdapter(Context context,
			ArrayList<LookBookData> lookBookDataList,
			View.OnClickListener likeClickListener,
			View.OnClickListener detailClickListener) {

		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pData = lookBookDataList;
		this.likeClickListener = likeClickListener;
		this.detailClickListener = detailClickListener;

	}

	@Override
    public int getCount() {
        return pData.size();
    }

	@Override
    public LookBookData getItem(int position) {
        return pData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list is reordered or
        // shrinks.
        return position;
    }

    /**
     * Holds the child views looked up once per inflated row, so a recycled row skips findViewById
     * on later binds.
     */
    static class ViewHolder {

    	LinearLayout lookbookLayout;
    	ImageView image;
		ImageView imageSticker;
		TextView lookbookMainTitle;
		TextView lookbookSubMsg;
		TextView txtStyleCount;

		TextView txtLike;
		ImageView imgLike;
		LinearLayout layoutLike;

    }

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {

			// With a null parent, the root of the item layout gets no layout params from the list
			// during inflation, which is why the lint warning is suppressed.
			convertView = inflater.inflate(R.layout.layout_lookbook_item, null);

			holder = new ViewHolder();

			holder.lookbookLayout = (LinearLayout)convertView.findViewById(R.id.layout_main_lookbook);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.imageSticker = (ImageView)convertView.findViewById(R.id.sticker);
			holder.lookbookMainTitle = (TextView)convertView.findViewById(R.id.lookbook_main_title);
			holder.lookbookSubMsg = (TextView)convertView.findViewById(R.id.lookbook_sub_msg);
			holder.txtStyleCount = (TextView)convertView.findViewById(R.id.style_count);

			holder.txtLike = (TextView)convertView.findViewById(R.id.txt_like);
			holder.imgLike = (ImageView)convertView.findViewById(R.id.img_like);
			holder.layoutLike = (LinearLayout)convertView.findViewById(R.id.layout_like);

			convertView.setTag(holder);

		} else {

			// A recycled row already carries the holder that was stored in its tag when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();

		}

		AQuery aq = new AQuery(convertView);

		LookBookData data = getItem(position);

		String imgUrl = data.getImgUrl();
		String mainTitle = data.getItemTitle();
		String subTitle = data.getItemMsg();
		String styleCount = SystemUtil.getNumFormat(data.getStyleCount());

		int stickerPosition = data.getSticker();
		final int likeKind = data.getLikeKind();
		int likeNum = data.getLikeCount();
		// The image is hidden first so a recycled row does not show the previous item's picture
		// while the new one loads.
		holder.image.setVisibility(View.GONE);
		// AQuery loads the image with memory and file caching, scaled toward a width of 400, with
		// no fallback resource. The callback takes over setting the bitmap.
		aq.id(holder.image).image(imgUrl, true, true, 400, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// When a load fails, bm is null and the image stays hidden.
				if(bm != null)
				{
					holder.image.setVisibility(View.VISIBLE);
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		});


		String stickerNew = data.getStickerNew();
		// A stickerNew of "Y" overrides the numbered sticker. stickerNew must be non-null here
		// because equals is called on it.
		if(!stickerNew.equals("Y"))
		{

			/*1 : 금주의 인기 스타일
			2 : 주간 추천 스타일
			3 : 베스트 스타일*/
			switch (stickerPosition)
			{
			case 1:
				holder.imageSticker.setBackgroundResource(R.drawable.sticker_top1);
				holder.imageSticker.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.imageSticker.setBackgroundResource(R.drawable.sticker_top2);
				holder.imageSticker.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.imageSticker.setBackgroundResource(R.drawable.sticker_top3);
				holder.imageSticker.setVisibility(View.VISIBLE);
				break;
			// Any other number clears the background and uses INVISIBLE, so the sticker keeps its
			// space in the layout.
			default:
				holder.imageSticker.setBackgroundResource(android.R.color.transparent);
				holder.imageSticker.setVisibility(View.INVISIBLE);
				break;
			}


		}
		else
		{
			holder.imageSticker.setVisibility(View.VISIBLE);
			holder.imageSticker.setBackgroundResource(R.drawable.brandshop_new_ic);
		}

		holder.lookbookMainTitle.setText(mainTitle);
		holder.lookbookSubMsg.setText(subTitle);
		// The formatted count is shown with a trailing plus sign.
		holder.txtStyleCount.setText(styleCount+"+");

		holder.lookbookLayout.setOnClickListener(detailClickListener);
		// The position is set on every bind because a recycled row may still carry another row's
		// position. detailClickListener reads it back as a String.
		holder.lookbookLayout.setTag(Integer.toString(position));

		int imgLikeKind = R.drawable.heart_big_ic_nor;
		int txtColorKind = R.color.layout_product_txt;

		//0:관심없음, 1:관심있음
		if(likeKind == 0)
		{
			imgLikeKind = R.drawable.heart_big_ic_nor;
			txtColorKind = R.color.layout_product_txt;
		}
		else
		{
			imgLikeKind = R.drawable.heart_big_ic_sel;
			txtColorKind = R.color.layout_product_txt_over;
		}

		holder.imgLike.setBackgroundResource(imgLikeKind);
		holder.txtLike.setTextColor(context.getResources().getColor(txtColorKind));
		holder.txtLike.setText(SystemUtil.getNumFormat(likeNum));

		// A like count of zero hides the number instead of showing 0.
		if(likeNum == 0)
			holder.txtLike.setVisibility(View.GONE);
		else
			holder.txtLike.setVisibility(View.VISIBLE);

		holder.layoutLike.setOnClickListener(likeClickListener);
		// This is the same String position tag as the row uses, here for likeClickListener.
		holder.layoutLike.setTag(Integer.toString(position));

		return convertView;


	}

}

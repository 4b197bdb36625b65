/*
 * A WebView that reports each scroll change to one optional callback with the new horizontal and
 * vertical offsets.
 */
package cn.solvadex.mall.common;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll change to the callback set on it.
 */
public class ObservableWebView extends WebView {

	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The callback is optional. It gets only the new offsets, in pixels, and the old ones are
		// dropped.
		if (mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(l, t);
	}

	/**
	 * Holds one callback at a time, so a new one replaces the old, and null stops the reports.
	 */
	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}
}

package cn.solvadex.mall.common;

import android.content.Context;
import android.util.AttributeSet;

import cn.solvadex.mall.main.CirclePageIndicator;

/**
 * A column of circles, one per page of the bound VerticalViewPager: the CirclePageIndicator stood
 * on end.
 */
public class VerticalCirclePageIndicator extends CirclePageIndicator implements VerticalPageIndicator {

	public VerticalCirclePageIndicator(Context context) {
		this(context, null);
	}

	public VerticalCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVertical = true;
	}

	@Override
	public void setViewPager(VerticalViewPager view) {
		super.setViewPager(view);
	}

	@Override
	public void setViewPager(VerticalViewPager view, int initialPosition) {
		super.setViewPager(view, initialPosition);
	}
}

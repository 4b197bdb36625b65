package cn.solvadex.mall.common;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator receives the pager's page events itself.
 * Implementations pass those events on to the listener given to setOnPageChangeListener.
 */
public interface VerticalPageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a vertical ViewPager.
	 *
	 * @param view
	 */
	public void setViewPager(VerticalViewPager view);

	/**
	 * Bind the indicator to a vertical ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(VerticalViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 *
	 * This <strong>must</strong> be used if you need to set the page before
	 * the views are drawn on screen (e.g., default start page).
	 *
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();

}

/*
 * Contract for an indicator bound to a ViewPager: it receives the pager's page events as an
 * OnPageChangeListener and can pass them on to another listener.
 */
package cn.solvadex.mall.main;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
    
	public void setViewPager(ViewPager view);
    
	public void setViewPager(ViewPager view, int initialPosition);
    
	public void setCurrentItem(int item);

    public void setOnPageChangeListener(OnPageChangeListener listener);
    
    public void notifyDataSetChanged();
}

package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's fragment activity
 * (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity): the window holds a
 * SlidingMenu; setBehindContentView puts the menu layout behind, setContentView the content above.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(inflate(layoutResID));
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(inflate(layoutResID));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	private View inflate(int layoutResID) {
		return getLayoutInflater().inflate(layoutResID, slidingMenu, false);
	}
}

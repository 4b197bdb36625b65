package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
 * the menu lies behind the content; opening shows it and slides the content right, leaving the
 * behind offset of the content in view; closing hides it again. The open and close listeners are
 * called when the state changes. Shadow, fade and touch mode are taken but not drawn or dragged.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;

	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		addView(menu, 0);
		applyBehindOffset();
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindOffset();
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
		if (content != null) {
			content.setTranslationX(Math.max(getWidth() - behindOffset, 0));
		}
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		if (menu != null) {
			menu.setVisibility(View.INVISIBLE);
		}
		if (content != null) {
			content.setTranslationX(0);
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing && content != null) {
			content.setTranslationX(Math.max(w - behindOffset, 0));
		}
	}

	/** The menu leaves the behind offset free on its right, where the content stays in view. */
	private void applyBehindOffset() {
		if (menu != null && menu.getLayoutParams() instanceof MarginLayoutParams) {
			((MarginLayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}
}

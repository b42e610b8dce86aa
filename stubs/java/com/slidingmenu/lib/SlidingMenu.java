/*
 * Stand-in for the SlidingMenu library's view (com.slidingmenu.lib.SlidingMenu), which no package
 * registry serves. A small working replacement with only what com.ellavel.hqrw.other.BaseActivity
 * and LeftAndRightActivity call: it holds a menu behind the content on the left and shows the menu
 * by moving the content aside (showMenu), hides it by moving the content back (showContent); with
 * touch mode TOUCHMODE_FULLSCREEN a drag right anywhere on the content opens the menu (otherwise
 * only from the left edge), a drag left or a tap on the content left visible closes it. There is no
 * sliding animation. The app uses the left menu only, so the secondary (right) menu is not shown.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing = false;
	/** Width of the content left visible beside an open menu, and of the edge of TOUCHMODE_MARGIN. */
	private final int mOffset;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		// The offset is fixed at 60 dp here; the SlidingMenu library sets it through
		// setBehindOffset instead.
		mOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The menu, drawn behind the content. */
	public void setMenu(View v) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = mOffset;
		addView(mMenu, 0, lp);
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/** The content, drawn above the menu; it replaces the previous content. */
	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContent.setTranslationX(mMenuShowing ? menuShift() : 0);
	}

	/** The right-hand menu of mode LEFT_RIGHT, which the app does not use. */
	public void setSecondaryMenu(int layoutRes) {
	}

	/** Only LEFT, the side the app's menu opens on. */
	public void setMode(int mode) {
	}

	/**
	 * Any value is stored here, while the library throws IllegalStateException for a mode other
	 * than margin, fullscreen or none.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		if (mContent != null) {
			mContent.setTranslationX(menuShift());
		}
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		if (mContent != null) {
			mContent.setTranslationX(0);
		}
		if (mMenu != null) {
			mMenu.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** How far the content moves to uncover the menu: all but mOffset of the width. */
	private int menuShift() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width - mOffset;
	}

	/** Whether x (in this view) lies on the part of the content where a gesture may open the menu. */
	private boolean inOpenArea(float x) {
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN || x < mOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// With the menu open, a touch on the strip of content still visible closes it.
			return mMenuShowing && mContent != null && mDownX >= mContent.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				return mMenuShowing ? dx < 0 : dx > 0 && inOpenArea(mDownX);
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (mMenuShowing) {
				if (Math.abs(dx) <= mTouchSlop || dx < 0) {
					showContent(true);
				}
			} else if (dx > mTouchSlop && inOpenArea(mDownX)) {
				showMenu(true);
			}
		}
		return true;
	}
}

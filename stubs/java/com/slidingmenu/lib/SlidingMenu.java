/*
 * Stand-in for the SlidingMenu library's view (com.slidingmenu.lib.SlidingMenu), which no package
 * registry serves. A small working replacement with only what com.ellavel.hqrw.other.BaseActivity
 * and LeftAndRightActivity call: it holds a menu behind the content and shows the menu by moving
 * the content aside (showMenu), hides it by moving the content back (showContent); with touch mode
 * TOUCHMODE_FULLSCREEN a drag right anywhere on the content opens the menu, a drag left or a tap on
 * the content left visible closes it. There is no sliding animation. The secondary menu is held
 * but shown only in mode LEFT_RIGHT, which the app does not use.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mSecondaryMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing = false;
	/** Width of the content left visible beside an open menu, and of the edge of TOUCHMODE_MARGIN. */
	private final int mOffset;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The menu, drawn behind the content. */
	public void setMenu(View v) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		addView(mMenu, 0, menuParams(mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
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

	public void setSecondaryMenu(int layoutRes) {
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(mSecondaryMenu, 0, menuParams(Gravity.RIGHT));
		mSecondaryMenu.setVisibility(View.GONE);
	}

	/** LEFT or RIGHT: the side the menu opens on. */
	public void setMode(int mode) {
		mMode = mode;
		if (mMenu != null) {
			mMenu.setLayoutParams(menuParams(mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		}
	}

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

	private LayoutParams menuParams(int gravity) {
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity);
		if (gravity == Gravity.RIGHT) {
			lp.leftMargin = mOffset;
		} else {
			lp.rightMargin = mOffset;
		}
		return lp;
	}

	/** How far the content moves to uncover the menu: all but mOffset of the width. */
	private int menuShift() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return mMode == RIGHT ? -(width - mOffset) : width - mOffset;
	}

	/** Whether x (in this view) lies on the part of the content where a gesture may open the menu. */
	private boolean inOpenArea(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			return mMode == RIGHT ? x > getWidth() - mOffset : x < mOffset;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// With the menu open, a touch on the strip of content still visible closes it.
			if (mMenuShowing && mContent != null) {
				float left = mContent.getTranslationX();
				return mMode == RIGHT ? mDownX < getWidth() + left : mDownX >= left;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
				return mMenuShowing ? !towardsMenu : towardsMenu && inOpenArea(mDownX);
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
			if (mMenuShowing) {
				if (Math.abs(dx) <= mTouchSlop || !towardsMenu) {
					showContent(true);
				}
			} else if (towardsMenu && Math.abs(dx) > mTouchSlop && inOpenArea(mDownX)) {
				showMenu(true);
			}
		}
		return true;
	}
}

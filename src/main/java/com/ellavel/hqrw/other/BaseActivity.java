/*
 * Wraps every content view an activity sets in one SlidingMenu that fills the window, so
 * subclasses call setContentView as usual and reach the menu through getSlidingMenu. onCreate must
 * run before any setContentView, since it makes the menu and inflates its menu side. All three
 * setContentView overloads end in the two-argument one, which swaps the content and adds the menu
 * to the window once.
 */
package com.ellavel.hqrw.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hqrw.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * An activity with a sliding menu: the window holds a SlidingMenu whose menu is layout menu_frame
 * and whose content is whatever setContentView is given, so findViewById reaches both. Back with
 * the menu open closes the menu.
 */
public class BaseActivity extends FragmentActivity {
	private int mTitleRes;
	private SlidingMenu mSlidingMenu;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the menu as parent but not attached gives the layout's root its layout
		// params from that parent.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** A later call replaces only the content; the menu (and its list) stays. */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view);
		// The menu goes into the window only on the first call; on later calls it already has a
		// parent, so only its content changes.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

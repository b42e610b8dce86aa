package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hqrw.R;
import com.ellavel.entity.part;

import java.util.List;

/**
 * A strip of tabs (one per getParts() entry, tagged "part_name#index") over a page area. A tab
 * click moves the indicator under it and calls changePart, which by default shows
 * initFragment(index, part_sa) in the page area. Built by onFinishInflate.
 */
public abstract class SecondScrollView extends RelativeLayout implements View.OnClickListener {
	/** The page area (second_content layout). */
	protected ViewGroup content;
	/** The tab strip, with id second_layout. */
	protected View secondscroll;
	/** The selected tab. */
	protected View old_item;
	/** The tabs, in getParts() order. */
	protected ViewGroup second_items;
	LinearLayout move_items;
	List<part> parts;
	boolean hasAnimation;
	boolean canScroll;
	int itemWidth;

	public SecondScrollView(Context context) {
		super(context);
		// Fills whatever layout it is added to.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setsecond_HasAnimation(boolean b) {
		hasAnimation = b;
	}

	public void setsecond_Canscroll(boolean b) {
		canScroll = b;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Context c = getContext();
		parts = getParts();
		content = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.second_content, this, false);
		second_items = new LinearLayout(c);
		for (int i = 0; i < parts.size(); i++) {
			View v = getItem(i, parts.get(i));
			v.setTag(parts.get(i).part_name + "#" + i);
			v.setOnClickListener(this);
			second_items.addView(v);
		}
		itemWidth = getResources().getDisplayMetrics().widthPixels / Math.max(parts.size(), 1);
		move_items = new LinearLayout(c);
		if (parts.size() > 0) {
			View move = getItem_move(0, parts.get(0));
			move.setLayoutParams(getInit_Secondlayoutparam(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			move_items.addView(move);
		}
		FrameLayout strip = new FrameLayout(c);
		strip.addView(move_items, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		strip.addView(second_items, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		if (canScroll) {
			HorizontalScrollView hs = new HorizontalScrollView(c);
			hs.addView(strip);
			secondscroll = hs;
		} else {
			secondscroll = strip;
		}
		secondscroll.setId(R.id.second_layout);
		addLayout();
		if (second_items.getChildCount() > 0) {
			onClick(second_items.getChildAt(0));
		}
	}

	/** Puts the strip at the top and the page area below it. */
	public void addLayout() {
		RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(secondscroll, top);
		RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		below.addRule(RelativeLayout.BELOW, R.id.second_layout);
		addView(content, below);
	}

	/** A tab was chosen: the indicator moves under it and changePart shows its page. */
	@Override
	public void onClick(View v) {
		int index = Integer.parseInt(v.getTag().toString().split("#")[1]);
		if (move_items.getChildCount() > 0) {
			View move = move_items.getChildAt(0);
			if (hasAnimation) {
				move.animate().translationX(index * itemWidth).setDuration(200);
			} else {
				move.setTranslationX(index * itemWidth);
			}
		}
		changePart(v);
	}

	/** Shows the chosen tab's fragment in the page area. */
	public void changePart(View current) {
		if (current == old_item) {
			return;
		}
		changeStyle(current);
		old_item = current;
		int index = Integer.parseInt(current.getTag().toString().split("#")[1]);
		Fragment f = initFragment(index, parts.get(index).part_sa);
		((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
				.replace(R.id.second_content, f).commitAllowingStateLoss();
	}

	/** Restyles the chosen tab. */
	public void changeStyle(View current) {
	}

	public abstract View getItem(int index, part p);

	public abstract View getItem_move(int index, part p);

	public abstract LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h);

	public abstract List<part> getParts();

	public abstract Fragment initFragment(int index, String info);
}

/*
 * Hosts a scroll view with two tabs, articles and pictures, each creating a list fragment for this
 * fragment's parttype. The view is built once and kept in main_view. Each onCreateView wraps it in
 * a fresh LinearLayout after clearing the previous wrapper, and onViewCreated runs its setup only
 * the first time. parttype comes from newInstance or, after re-creation, from saved state.
 */
package com.ellavel.hqrw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.baseview.SecondScrollView;
import com.ellavel.entity.part;
import com.ellavel.hqrw.sys.SystemOut;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment {
	/**
	 * Bundle key under which parttype survives re-creation.
	 */
	private static final String KEY_CONTENT = "PartFragment:parttype";
	String parttype;
	FavoritSecondView main_view;
	LinearLayout containers;
	/**
	 * Ensures the reused view's setup runs once, not on every view re-creation.
	 */
	boolean isfirst = false;

	/**
	 * parttype is kept in a field rather than arguments, so onSaveInstanceState must store it.
	 */
	public static PartFragment newInstance(String type) {
		PartFragment tf = new PartFragment();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		parttype = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Restores only when nothing has set parttype, so a value from newInstance wins.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {
			if (containers != null) {
				// 缓存的rootView需要判断是否已经被加过parent，
				// 如果有parent需要从parent删除，
				// 要不然会发生这个rootview已经有parent的错误。
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The view is reused across onCreateView calls; this keeps its tabs from being built
		// again.
		if (!isfirst) {
			main_view.onFinishInflate();
			isfirst = true;
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	public class FavoritSecondView extends SecondScrollView {

		public FavoritSecondView(Context context) {
			super(context);
		}

		/**
		 * Sets ll before handing over to the base class. getItem applies ll to each tab, so it
		 * must exist before any tab is made.
		 */
		@Override
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(false);
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			ll.setMargins(20, 0, 20, 0);
			// With MATCH_PARENT width and weight 1, tabs share the row equally.
			ll.weight = 1;
			super.onFinishInflate();
		}

		LinearLayout.LayoutParams ll = null;

		@Override
		public View getItem(int index, part info) {
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.second_text, null);
			vi.setText(info.part_name);
			vi.setPadding(15, 6, 15, 6);// 视图控制
			vi.setLayoutParams(ll);
			return vi;
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getContext());
			iv.setBackgroundResource(R.drawable.second_banner_move);

			return iv;
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
			param.setMargins(20, 0, 20, 0);
			return param;
		}

		@Override
		public void changeStyle(View current) {
		}

		/**
		 * Two fixed tabs; their order matches the index that initFragment receives.
		 */
		@Override
		public List<part> getParts() {
			List<part> parts = new ArrayList<part>();
			part p = new part();
			p.part_name = "文章";
			p.part_sa = "FAV_TAG0";
			p.part_type = "FAV_TAG";
			parts.add(p);

			part p1 = new part();
			p1.part_name = "图片";
			p1.part_sa = "FAV_TAG1";
			p1.part_type = "FAV_TAG";
			parts.add(p1);
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			BaseFragment fragment;
			if (index == 0) {
				SystemOut.Out("大:" + parttype);
				fragment = ListFragment_fav.newInstance(fragmentinfo, parttype);
			} else {
				fragment = PicListFragment.newInstance(fragmentinfo, parttype);
			}
			return fragment;
		}
	}
}

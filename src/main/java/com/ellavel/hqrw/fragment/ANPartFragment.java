/*
 * Shows a two-tab header of images above a two-page ViewPager, with each page a PicListFragment
 * ("tpxw" or "spxw") built with this fragment's parttype. parttype comes from newInstance/init, is
 * written to the saved state under KEY_CONTENT, and is read back in onCreateView only when it is
 * still null. The FavoritSecondView is built once and reused: each onCreateView empties the
 * previous container and wraps the same view in a new LinearLayout. changePart moves the pager to
 * the index coded in a tab's tag, and a swipe passes the matching tab view to onClick, so tabs and
 * pages stay in step.
 */
package com.ellavel.hqrw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hqrw.R;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.baseview.SecondScrollView;
import com.ellavel.entity.part;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题下的fragment
 * 
 */
public class ANPartFragment extends Fragment {

	/**
	 * Bundle key for parttype, so a recreated fragment can recover the value it was built with.
	 */
	private static final String KEY_CONTENT = "PartFragment:parttype";

	/**
	 * The value is set by a plain method call, not an arguments bundle, so after recreation it
	 * survives only through onSaveInstanceState.
	 */
	public static ANPartFragment newInstance(String parttype) {
		ANPartFragment tf = new ANPartFragment();
		tf.init(parttype);
		return tf;
	}

	/**
	 * Tab images indexed by tab position; getItem reads ids[position], so this array needs an
	 * entry for each of the two parts from getParts.
	 */
	public static final int[] ids = { R.drawable.second_tp, R.drawable.second_sp };

	/**
	 * part类型
	 */
	String parttype;

	/**
	 * pager
	 */
	ImageDetailViewPager mViewPager;

	public void init(String parttype) {
		this.parttype = parttype;
	}

	FavoritSecondView main_view;
	LinearLayout containers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
		// A value already set through init takes precedence over the saved one.
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		// The tab view is created only on the first call; later calls reuse it so its pager and
		// tab state are kept.
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {
			/**
			 * 这里首先把容器View移除了
			 */
			if (containers != null) {
				// Detaches main_view from its old parent; Android throws IllegalStateException
				// when addView is given a view that still has a parent.
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	/**
	 * Page fragments cached by pager position and filled lazily in getItem, so once a position has
	 * a fragment the same instance is returned again.
	 */
	public HashMap<Integer, Fragment> hashMap = new HashMap<Integer, Fragment>();

	/**
	 * 适配器
	 * 
	 * 
	 */
	public class FragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page count fixed at construction; onFinishInflate passes 2.
		 */
		private final int mSize;

		public FragmentAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 create a fragment; any other position returns whatever the
			// map holds for it, which is null unless it was put there elsewhere.
			if (position == 0) {
				if (hashMap.get(position) == null) {
					hashMap.put(position, PicListFragment.newInstance("tpxw", parttype));
				}
			} else if (position == 1) {
				if (hashMap.get(position) == null) {
					hashMap.put(position, PicListFragment.newInstance("spxw", parttype));
				}
			}
			return hashMap.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// Errors from the base teardown are printed and swallowed so removing a page
				// cannot crash the pager.
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 滑动栏View布局
	 * 
	 * 
	 */
	public class FavoritSecondView extends SecondScrollView {
		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void addLayout() {
			// The content fills the area below R.id.second_layout, and the tab strip, added after
			// it, is pinned to the top.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			addView(content);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			secondscroll.setLayoutParams(rl1);
			addView(secondscroll);
		}

		/**
		 * 改变当前选择的View,并手动的改变pager
		 */

		@Override
		public void changePart(View current) {
			changeStyle(current);
			old_item = current;
			// The tag must read "<anything>#<index>"; for example "x#1" gives 1 and selects the
			// second page, while a tag without '#' or with a non-numeric index throws.
			int c = Integer.parseInt(current.getTag().toString().split("#")[1]);
			// mViewPager stays null until onFinishInflate has run.
			if (mViewPager != null) {
				mViewPager.setCurrentItem(c, true);
			}
		}

		@Override
		public void changeStyle(View current) {

			if (old_item != null && old_item != null) {
				if (!current.getTag().equals(old_item.getTag())) {
				}
			}
		}

		@Override
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(false);
			// Each tab item gets half the screen width, one half per part: a 720 px screen gives
			// 360 px items.
			int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 2;
			// Assigned ahead of super.onFinishInflate() and shared by every tab view from getItem
			// and by getInit_Secondlayoutparam.
			lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			super.onFinishInflate();
			// The pager is looked up inside content after the base inflation has finished.
			mViewPager = (ImageDetailViewPager) content.findViewById(R.id.view_pager);
			mViewPager.setAdapter(new FragmentAdapter(getFragmentManager(), 2));
			// With one page kept on each side, both pages of this two-page pager stay alive.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					// A swipe to page index is handed on as a tap on the tab at the same index.
					onClick(second_items.getChildAt(index));
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		@Override
		public List<part> getParts() {
			// Two parts in a fixed order; their part_sa values match the types FragmentAdapter
			// uses for positions 0 and 1.
			List<part> parts = new ArrayList<part>();
			part p = new part();
			p.part_name = "图片新闻";
			p.part_sa = "tpxw";
			p.part_type = "tp";
			parts.add(p);
			p = new part();
			p.part_name = "视频新闻";
			p.part_sa = "spxw";
			p.part_type = "tp";
			parts.add(p);
			return parts;
		}

		LinearLayout.LayoutParams lp;

		@Override
		public View getItem(int position, part p) {
			ImageView vi = new ImageView(getContext());
			vi.setImageResource(ids[position]);
			vi.setLayoutParams(lp);
			return vi;

		}

		@Override
		public Fragment initFragment(int position, String type) {
			return position == 0 ? PicListFragment.newInstance(type, parttype) : PicListFragment.newInstance(type,
					parttype);
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int width, int height) {
			// The requested width and height are ignored and the shared half-screen params are
			// returned.
			return lp;
		}

		@Override
		public View getItem_move(int position, part p) {
			// Indicator image under the selected tab; no layout params are set here.
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.second_banner_move);
			return iv;
		}

	}

}

package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ellavel.entity.Listitem;

/**
 * A ViewPager that reports taps on its pages and swipes past its first or last page to its
 * OnViewListener. The pages still get every touch.
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
		void onLongPress();

		void onDoubleTap();

		void onSingleTapConfirmed();

		/** The user swiped right on the first page. */
		void onLeftOption(boolean b);

		/** The user swiped left on the last page. */
		void onRightOption(boolean b);
	}

	/** For the activity hosting article pages. */
	public interface OnArticleOptions {
		/** The page shown has chosen its article. */
		void onInitData(Listitem item);

		void onThings(int things);
	}

	private OnViewListener mListener;
	private final GestureDetector mDetector;
	/** How far a swipe must go to count as one past the end. */
	private final int mEdgeSwipe;
	private float mDownX;

	public ImageDetailViewPager(Context context) {
		this(context, null);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEdgeSwipe = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null)
					mListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null)
					mListener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null)
					mListener.onLongPress();
			}
		});
	}

	public void setOnViewListener(OnViewListener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null && getAdapter() != null) {
			// Checked before the pager handles the release, so getCurrentItem() is still the page
			// the swipe started on.
			float dx = ev.getX() - mDownX;
			if (dx > mEdgeSwipe && getCurrentItem() == 0) {
				mListener.onLeftOption(true);
			} else if (dx < -mEdgeSwipe && getCurrentItem() == getAdapter().getCount() - 1) {
				mListener.onRightOption(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

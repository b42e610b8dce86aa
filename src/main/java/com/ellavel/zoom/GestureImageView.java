/*
 * One Matrix holds the picture's transform, and mScale holds the zoom over the fitted size;
 * reset() rebuilds both whenever the drawable or the view size changes. Touches go to a
 * ScaleGestureDetector for pinches and, when no pinch is running, to a GestureDetector for double
 * taps, taps and drags. Every gesture changes the matrix and then calls fit(), which recentres or
 * clamps the picture before applying it. canScrollHorizontally lets the surrounding pager take a
 * swipe only once the zoomed picture touches that edge. setViewPager must be called before
 * setOnPageChangeCallback.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * A picture fitted to the view that zooms by pinch or double tap (up to 4x) and pans while zoomed.
 * Horizontal swipes go to the pager unless the zoomed picture can still move that way. The pager's
 * page changes are told to the OnPageChangeCallback.
 */
public class GestureImageView extends ImageView {

	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	/** The zoom relative to the fitted picture; 1 is not zoomed. */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private ImageDetailViewPager mPager;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// This toggles the zoom. From 1x, a factor of 2 zooms to 2x about the tap; when
				// zoomed, 1/mScale returns exactly to 1, e.g. 2.5 * 0.4.
				zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a tap not followed by a second one reaches the click listener, so a double
				// tap never also clicks.
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					// The distances are the old position minus the new one, hence the negation;
					// fit() then closes any gap the drag opened at an edge.
					mMatrix.postTranslate(-distanceX, -distanceY);
					fit();
				}
				return true;
			}
		});
	}

	public void setViewPager(ImageDetailViewPager pager) {
		mPager = pager;
	}

	public void setOnPageChangeCallback(final OnPageChangeCallback callback) {
		// This dereferences mPager, so setViewPager must have run first.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				callback.changeIndex(position);
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Two fingers pinch; the pager must not take them as a swipe.
		if (event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		// Drags and taps are skipped during a pinch, so fingers moving apart do not also pan the
		// picture.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** The pager asks this before taking a horizontal drag. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = imageRect();
		// Unzoomed, this is always false, so the pager gets every swipe. The 1 px slack absorbs
		// rounding: at width 1080, a right edge of 1080.4 counts as reached, so the pager may take
		// the swipe.
		return mScale > 1f && r != null && (direction > 0 ? r.right > getWidth() + 1 : r.left < -1);
	}

	/** Fits the whole picture into the view, centred. */
	private void reset() {
		Drawable d = getDrawable();
		// Width 0 also covers calls from the ImageView constructor, before mMatrix exists.
		if (getWidth() == 0 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// This is the fit-inside scale. For a 1080x1920 view and a 540x1200 picture, min(2, 1.6) =
		// 1.6 gives 864x1920, and fit() then shifts it 108 px right.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(s, s);
		mScale = 1f;
		fit();
	}

	private void zoom(float factor, float px, float py) {
		// With mScale 3 and factor 2, the result clamps to 4 and the matrix scales by 4/3 about
		// the focus, so the matrix and mScale stay in step.
		float s = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		mMatrix.postScale(s / mScale, s / mScale, px, py);
		mScale = s;
		fit();
	}

	/** Centres the picture where it is smaller than the view, else keeps the view covered. */
	private void fit() {
		RectF r = imageRect();
		if (r == null) {
			return;
		}
		mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, float size) {
		// A picture smaller than the view is centred: 0..500 in 1000 moves by 250. A larger one
		// closes a gap at the start (20..1520 moves by -20) or at the end (-600..900 moves by
		// 100); otherwise it stays put.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}
}

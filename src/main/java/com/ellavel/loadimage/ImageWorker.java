/*
 * loadImage cancels the view's older load, shows a memory hit at once, or else queues a Task on
 * three shared threads. The Task reads the disk cache, then calls processBitmap, stores the result
 * in both caches and posts to the main looper. There the picture is shown only if the Task is
 * still the view's entry in the static TASKS map, which ties each ImageView to its one pending
 * load across all workers.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads pictures into ImageViews in the background: memory cache, then disk cache, then
 * processBitmap. Only the newest load of an ImageView is shown in it. loadImage and cancelWork run
 * on the UI thread.
 */
public abstract class ImageWorker {
	/**
	 * Shared by every worker, so at most three pictures are loaded at the same time.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** The pending load of each ImageView; touched on the UI thread only. */
	private static final Map<ImageView, Task> TASKS = new WeakHashMap<ImageView, Task>();

	public ImageCache mImageCache;
	private boolean mFadeIn = true;

	protected ImageWorker(Context context) {
	}

	/** The picture for data (its String form is the key), e.g. downloaded and scaled; null on failure. Runs on a worker thread. */
	protected abstract Bitmap processBitmap(Object data);

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	/** With fade-in (the default) a loaded picture fades in over 200 ms. */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	public void loadImage(Object data, ImageView imageView) {
		String key = String.valueOf(data);
		cancelWork(imageView);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		Task task = new Task(key, imageView);
		// Recorded before submitting, so the posted result can check that it is still the view's
		// newest load.
		TASKS.put(imageView, task);
		task.future = EXECUTOR.submit(task);
	}

	/** Cancels the pending load of imageView, if any. */
	public static void cancelWork(ImageView imageView) {
		Task task = TASKS.remove(imageView);
		if (task != null) {
			task.cancelled = true;
			// false lets a running task carry on; the cancelled flag then keeps it from calling
			// processBitmap or showing its picture.
			task.future.cancel(false);
		}
	}

	private void setImage(ImageView imageView, Bitmap bitmap) {
		if (mFadeIn) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class Task implements Runnable {
		final String key;
		/**
		 * Weak, so a queued task does not keep a discarded view alive.
		 */
		final WeakReference<ImageView> view;
		volatile boolean cancelled;
		Future<?> future;

		Task(String key, ImageView imageView) {
			this.key = key;
			view = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void run() {
			Bitmap b = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
			// A load cancelled during the disk read skips processBitmap.
			if (b == null && !cancelled) {
				b = processBitmap(key);
			}
			if (b == null) {
				return;
			}
			if (mImageCache != null) {
				mImageCache.addBitmapToCache(key, b);
			}
			final Bitmap bitmap = b;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = view.get();
					// A view reused for newer data has a different task in TASKS, so the stale
					// picture is dropped, though it was still put in the caches.
					if (!cancelled && imageView != null && TASKS.get(imageView) == Task.this) {
						TASKS.remove(imageView);
						setImage(imageView, bitmap);
					}
				}
			});
		}
	}
}

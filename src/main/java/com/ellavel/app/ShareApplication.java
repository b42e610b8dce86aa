/*
 * Runs once at process start, before any screen, and fills the statics other classes read: the
 * application context, the screen size in PerfHelper, and one image loader sized to the screen
 * width with its cache named "images".
 */
package com.ellavel.app;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageWorker;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.util.List;

/** Holds what the whole app shares: the application context, the image loader, the opened list. */
public class ShareApplication extends Application {
	public static Context mContext;
	public static boolean debug = false;
	public static List<Listitem> items;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		File dir = getExternalFilesDir(null);
		// External storage can be missing, so the cache directory is the fallback; the trailing
		// slash lets callers append file names directly.
		FileUtils.sdPath = (dir != null ? dir : getCacheDir()).getAbsolutePath() + "/";
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, dm.widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, dm.heightPixels);
		ImageFetcher fetcher = new ImageFetcher(this, dm.widthPixels);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, new ImageCache.ImageCacheParams("images")));
		mImageWorker = fetcher;
	}
}

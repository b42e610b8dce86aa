/*
 * Keeps decoded pictures in a per-name LruCache counted in kilobytes, by default an eighth of the
 * heap (e.g. 8192 KB for a 64 MB heap), and writes each as a PNG file named from its key in the
 * name's folder under the SD path. findOrCreateCache hands out one instance per uniqueName, so
 * workers sharing a name share memory and files; params given later for an existing name are
 * ignored.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Pictures kept in memory (an LRU cache) and on disk under FileUtils.sdPath + uniqueName, one
 * file per key. Safe to use from any thread.
 */
public class ImageCache {
	/**
	 * Only read and written inside the synchronized findOrCreateCache.
	 */
	private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

	private final String mUniqueName;
	private final LruCache<String, Bitmap> mMemoryCache;

	public static class ImageCacheParams {
		public String uniqueName;
		/** In KB; an eighth of the memory the VM may use. */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(ImageCacheParams params) {
		mUniqueName = params.uniqueName;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts in KB like the limit, plus one so no picture counts zero; e.g. 40000
				// bytes count 39 + 1 = 40.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	/** The one cache of this uniqueName in the process, made on first use. */
	public static synchronized ImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		ImageCache cache = CACHES.get(params.uniqueName);
		if (cache == null) {
			cache = new ImageCache(params);
			CACHES.put(params.uniqueName, cache);
		}
		return cache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/** Decodes the disk copy of key; null when there is none. */
	public Bitmap getBitmapFromDiskCache(String key) {
		File f = diskFile(key);
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/** Puts bitmap in memory, and on disk unless a copy is already there. */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
		File f = diskFile(key);
		// An existing file is kept, so a key's disk copy is written once and a later, different
		// bitmap for it reaches memory only.
		if (f.exists()) {
			return;
		}
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument does not change the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Empties memory and disk; may run on a worker thread. */
	public void clearCaches() {
		mMemoryCache.evictAll();
		File[] files = new File(FileUtils.sdPath + mUniqueName).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File diskFile(String key) {
		return new File(FileUtils.sdPath + mUniqueName, FileUtils.converPathToName(key));
	}
}

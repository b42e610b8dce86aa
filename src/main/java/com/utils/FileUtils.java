/*
 * Maps URLs to flat file names under the cache root sdPath, reads cached pictures back as
 * drawables, and saves bitmaps the user keeps outside that cache. ShareApplication.mContext must
 * be set before the reading or saving methods run.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.ellavel.app.ShareApplication;
import com.ellavel.loadimage.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
	/** The root of the app's file cache, ending with "/"; set by ShareApplication. Clearing the cache empties it. */
	public static String sdPath = "";

	public static String formatFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Sizes are 1024-based: 1536 gives "1.5kb" and 5000000 gives "4.77MB". The pattern drops
		// trailing zeros, so 2048 gives "2kb".
		if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "kb";
		} else if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** A file name for url: every character other than letters, digits, "_" and "." becomes "_". */
	public static String converPathToName(String url) {
		return url.replaceAll("[^\\w.]", "_");
	}

	/** relativePath is under sdPath. */
	public static boolean isFileExist(String relativePath) {
		return new File(sdPath + relativePath).exists();
	}

	/** The picture sdPath + "image/" + name. */
	public static Drawable getImageSd(String name) throws IOException {
		String path = sdPath + "image/" + name;
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		// decodeFile returns null instead of throwing for data it cannot decode, hence the check.
		Bitmap b = BitmapFactory.decodeFile(path);
		if (b == null) {
			throw new IOException("not a picture: " + path);
		}
		return new BitmapDrawable(ShareApplication.mContext.getResources(), b);
	}

	/** Saves a picture the user asked for among the app's pictures (not in the cache) and says where. */
	public static void writeToFile(Bitmap b, String name) {
		File dir = ShareApplication.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// getExternalFilesDir returns null when shared storage is unavailable, so internal
			// storage is used instead.
			dir = new File(ShareApplication.mContext.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		File f = new File(dir, converPathToName(name));
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// The format follows the extension of the unsanitised name; quality 90 affects
				// only JPEG.
				b.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			Utils.showToast("图片已保存到" + f.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			Utils.showToast("图片保存失败");
		}
	}
}

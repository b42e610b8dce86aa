/*
 * Turns the data of a load into a URL, fetches its bytes with MySSLSocketFactory.getBytes on the
 * worker thread and decodes them down to the resizer's square size; downloadBitmap fetches the
 * same way without scaling.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ellavel.dao.MySSLSocketFactory;

/** An ImageResizer that downloads its pictures over HTTP; the data given to loadImage is the URL. */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		byte[] bytes = download(String.valueOf(data));
		return bytes == null ? null : decodeSampledBitmap(bytes, mImageWidth, mImageHeight);
	}

	/** The full-size picture at url, or null when it cannot be had. Blocks; not for the UI thread. */
	public static Bitmap downloadBitmap(String url) {
		byte[] bytes = download(url);
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static byte[] download(String url) {
		try {
			return MySSLSocketFactory.getBytes(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

package com.ellavel.datasource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoadUtils {

	/**
	 * Downloads url (call it off the UI thread), keeps it as FileUtils.sdPath + "image/" + prefix +
	 * converPathToName(url) and sends h a DataTransport with the BitmapDrawable; obj is null on failure.
	 */
	public static void downloadFile(String url, String prefix, Handler h) {
		Message msg = h.obtainMessage();
		try {
			byte[] b = MySSLSocketFactory.getBytes(url);
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			if (bitmap != null) {
				File f = new File(FileUtils.sdPath + "image/" + prefix + FileUtils.converPathToName(url));
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(b);
				} finally {
					out.close();
				}
				DataTransport dt = new DataTransport();
				dt.bit = new BitmapDrawable(ShareApplication.mContext.getResources(), bitmap);
				msg.obj = dt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		h.sendMessage(msg);
	}
}

/*
 * Toasts and dismissal are posted to the main looper through h, so they may be called from worker
 * threads, and toasts use the application context in ShareApplication.mContext. One progress
 * dialog at a time is kept in pd.
 */
package com.ellavel.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/** Small UI helpers usable from any thread: toasts and the progress dialog go through h (the main looper). */
public class Utils {
	public static Handler h = new Handler(Looper.getMainLooper());
	private static ProgressDialog pd;

	public static void showToast(final int resId) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.mContext, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives false.
		return ni != null && ni.isConnected();
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void showProcessDialog(Context c, String text) {
		// Indeterminate and not cancellable by the user, so it stays until dismissProcessDialog.
		pd = ProgressDialog.show(c, null, text, true, false);
	}

	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			@Override
			public void run() {
				// A second dismiss finds pd null and does nothing.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			}
		});
	}
}

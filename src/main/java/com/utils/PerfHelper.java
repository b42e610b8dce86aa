/*
 * Every call looks up the named preferences file through ShareApplication.mContext, so that
 * context must be set before any read or write.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/** The app's settings, all in one SharedPreferences file. Missing values read "", false or 0. */
public class PerfHelper {
	public static final String P_DATE_MODE = "p_date_mode";
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_PHONE_H = "p_phone_h";
	private static final String NAME = "hqrw_setting";

	private static SharedPreferences sp() {
		return ShareApplication.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		// commit() writes to disk before returning and blocks the calling thread, so a get that
		// follows sees the value.
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}
}

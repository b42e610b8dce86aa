/*
 * Base activity that picks the theme from the stored mode before super.onCreate and listens for
 * one app-wide broadcast that finishes every open screen built on it. The receiver is registered
 * in onCreate and removed in onDestroy, so each screen holds it for exactly its lifetime.
 */
package com.ellavel.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.hqrw.R;
import com.utils.PerfHelper;

/**
 * Base of the app's screens: the day or night theme from P_DATE_MODE, and finishing when the
 * ACTIVITY_FINSH broadcast (sent when the user leaves the app) arrives. Clicks declared as
 * android:onClick="things" in the layouts come to things(View).
 */
public abstract class BaseActivity extends FragmentActivity {
	public static final String ACTIVITY_FINSH = "com.hqrw.activity_all_finish";

	public boolean isNightMode = false;

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only "night" selects the night theme; any other value gives day.
		isNightMode = "night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE));
		// setTheme must come before super.onCreate so that the theme applies to the views the
		// screen inflates.
		setTheme(isNightMode ? R.style.AppTheme_Night : R.style.AppTheme_Day);
		super.onCreate(savedInstanceState);
		// Not exported, so only broadcasts from this app reach it.
		registerReceiver(finishReceiver, new IntentFilter(ACTIVITY_FINSH), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	public abstract void things(View v);
}

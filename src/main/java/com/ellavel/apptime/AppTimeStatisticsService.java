/*
 * A started service notes when it is created and, on destroy, reports the span up to now as one
 * reading time of kind "app", with an empty id and state "0".
 */
package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;

/** Measures how long the app is used: from the first start to stopService, reported as kind "app". */
public class AppTimeStatisticsService extends Service {
	private Date start;

	@Override
	public void onCreate() {
		super.onCreate();
		start = new Date();
	}

	@Override
	public void onDestroy() {
		new SetApptime(start, "app", "", "").up_end_time(start, new Date(), "", "0");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Splash-screen base that waits for two things before moving on: the start-up work on a background
 * thread and the screen being resumed. Both paths end in startIfReady on the main thread, and the
 * started flag limits begin_StartActivity to one call, even when the screen pauses and resumes
 * again.
 */
package com.ellavel.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ellavel.dao.ClientInfo;
import com.utils.PerfHelper;

/**
 * The splash screen's base: registers the client (first start only) and refreshes the sections
 * off the main thread. When that is done and the screen has
 * resumed, begin_StartActivity runs on the main thread, once.
 */
public abstract class BaseInitAcitvity extends Activity {
	/**
	 * Made on the main thread, so both the worker's post and onResume's post run there.
	 */
	private Handler handler = new Handler();
	private boolean initDone = false;
	private boolean resumed = false;
	private boolean started = false;

	private Runnable startIfReady = new Runnable() {
		@Override
		public void run() {
			if (initDone && resumed && !started) {
				started = true;
				begin_StartActivity();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread() {
			@Override
			public void run() {
				initDataUserInfo();
				initNetPart();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// initDone is set on the main thread, so the three flags are only touched
						// there.
						initDone = true;
						startIfReady.run();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Posted, so that the subclass's onResume has finished first.
		handler.post(startIfReady);
	}

	@Override
	protected void onPause() {
		// Cleared so that start-up work finishing while the screen is paused waits for the next
		// onResume.
		resumed = false;
		super.onPause();
	}

	/** Registers this client with the server when no user id is stored yet. */
	public void initDataUserInfo() {
		if ("".equals(PerfHelper.getStringData("p_user_setting"))) {
			try {
				ClientInfo.sendClient_UserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Network work of the start, run off the main thread. */
	public void initNetPart() {
	}

	/** Runs on the main thread once the start-up work is done and onResume has run. */
	public void begin_StartActivity() {
	}
}

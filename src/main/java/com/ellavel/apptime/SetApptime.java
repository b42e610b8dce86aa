/*
 * Reports one reading time to the app API. The constructor keeps kind and source, and every
 * up_end_time call builds a fresh parameter list with the stored user id and sends it on a new
 * thread, so the caller's thread never waits on the network. Calls are independent of each other,
 * and a failed send is only printed, never retried.
 */
package com.ellavel.apptime;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.utils.PerfHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reading time of one item. up_end_time reports it (action=apptime, times in milliseconds since
 * 1970) on its own thread; state "1" the app went to the background, "0" the screen closed.
 */
public class SetApptime {
	private final String kind;
	private final String source;

	public SetApptime(Date start, String kind, String id, String source) {
		this.kind = kind;
		this.source = source;
	}

	public void up_end_time(final Date start, final Date end, final String id, final String state) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action", "apptime"));
				param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
				param.add(new BasicNameValuePair("kind", kind));
				param.add(new BasicNameValuePair("id", id));
				param.add(new BasicNameValuePair("source", source));
				// Times go as decimal milliseconds; for example, a 90-second read gives end minus
				// start = 90000.
				param.add(new BasicNameValuePair("start", start.getTime() + ""));
				param.add(new BasicNameValuePair("end", end.getTime() + ""));
				param.add(new BasicNameValuePair("state", state));
				try {
					MySSLSocketFactory.getinfo(Urls.app_api, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}

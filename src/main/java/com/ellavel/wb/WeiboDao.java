/*
 * Sends comments and forwards to the weibo service on a new thread per request, each a POST of the
 * user's uid, the account sname, the status id and the text. post turns the JSON answer into a
 * Message for the caller's handler. parseStatus builds a WeiboItemInfo from a status object and is
 * shared with the list fragments.
 */
package com.ellavel.wb;

import android.os.Handler;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.WeiboItemInfo;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the weibo service behind http://push.cms.example/wb/. Answers carry code 10000
 * (done, msg), 10001 (account not bound) or 10002 (failed, msg); the handler gets the same code as
 * what, with msg as obj.
 */
public class WeiboDao {
	public static final String WB_URL = "http://push.cms.example/wb/";

	public static void weibo_comment(String sname, String content, String sid, Handler h) {
		send(WB_URL + "comment.php", sname, content, sid, h, "评论成功", "评论失败");
	}

	public static void weibo_forwarding(String sname, String content, String sid, Handler h) {
		send(WB_URL + "forward.php", sname, content, sid, h, "转发成功", "转发失败");
	}

	static void send(final String url, final String sname, final String content, final String sid,
			final Handler h, final String ok, final String fail) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The uid is read from preferences on the worker thread at send time.
				params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
				params.add(new BasicNameValuePair("sname", sname));
				params.add(new BasicNameValuePair("id", sid));
				params.add(new BasicNameValuePair("content", content));
				post(url, params, h, ok, fail);
			}
		}.start();
	}

	/**
	 * Posts params and reports the answer's code to h: 10000 with msg (or ok), 10001, or 10002
	 * with msg (or fail) for any other code and for errors. Blocks; call it off the UI thread.
	 */
	public static void post(String url, List<NameValuePair> params, Handler h, String ok, String fail) {
		// Starts as failure, so a network or JSON error reports 10002 with fail.
		int what = 10002;
		String msg = fail;
		try {
			JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(url, params));
			int code = jo.optInt("code");
			if (code == 10000 || code == 10001) {
				what = code;
				msg = ok;
			}
			// A msg in the answer replaces the default text for every code; e.g. code 10000
			// without msg gives ok, while code 5 with msg x gives 10002 and x.
			msg = jo.optString("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exactly one message goes to h per call, whatever happened.
		h.sendMessage(h.obtainMessage(what, msg));
	}

	/** A status of the status JSON (timeline.php, show.php), with its retweeted status. */
	public static WeiboItemInfo parseStatus(JSONObject o) throws JSONException {
		WeiboItemInfo w = new WeiboItemInfo();
		w.id = o.getString("id");
		w.text = o.optString("text");
		w.created_at = o.optString("created_at");
		w.source = o.optString("source");
		JSONObject user = o.optJSONObject("user");
		if (user != null) {
			w.name = user.optString("name");
			w.profile_image_url = user.optString("profile_image_url");
		}
		// Counts default to 0 when missing, so the row always shows a number.
		w.reposts_count = o.optString("reposts_count", "0");
		w.comments_count = o.optString("comments_count", "0");
		w.thumbnail_pic = o.optString("thumbnail_pic");
		w.bmiddle_pic = o.optString("bmiddle_pic");
		JSONObject rt = o.optJSONObject("retweeted_status");
		if (rt != null) {
			// Recurses, so a retweet inside the retweeted status is parsed too.
			w.retweeted = parseStatus(rt);
		}
		return w;
	}
}

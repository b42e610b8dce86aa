package com.ellavel.datasource;

import android.os.Handler;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.wb.WeiboDao;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Short links of articles and the weibo accounts bound for sharing.
 */
public class WeiboShareDao {
	public static final String UNBIND_URL = "http://push.cms.example/wb/unbind.php";
	public static final String SHARE_URL = "http://push.cms.example/wb/share.php";

	/**
	 * Asks api_v2.php (action shortid) for the article's short link; h gets what 10014 with the
	 * link as obj. Nothing is sent when the request fails.
	 */
	public static void weibo_get_shortid(final String nid, final Handler h) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "shortid"));
				params.add(new BasicNameValuePair("id", nid));
				try {
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, params));
					if (jo.optInt("code") == 1) {
						h.sendMessage(h.obtainMessage(10014, jo.getString("url")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unbinds the account sname for this user. On success the stored binding is cleared and h gets
	 * 10000; otherwise 10002.
	 */
	public static void bind_unbinded(final String sname, final Handler h) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
				params.add(new BasicNameValuePair("sname", sname));
				int what = 10002;
				try {
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(UNBIND_URL, params));
					if (jo.optInt("code") == 1) {
						PerfHelper.setInfo("p_share_state_setting" + sname, false);
						PerfHelper.setInfo("p_share_name_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
						what = 10000;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * Posts content (with the article id and picture) to the bound account sname; h gets 10000
	 * (msg), 10001 (not bound) or 10002 (msg).
	 */
	public static void weibo_share(final String sname, final String content, final String aid,
			final String pic, final Handler h) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
				params.add(new BasicNameValuePair("sname", sname));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("aid", aid));
				params.add(new BasicNameValuePair("pic", pic));
				WeiboDao.post(SHARE_URL, params, h, "分享成功", "分享失败");
			}
		}.start();
	}
}

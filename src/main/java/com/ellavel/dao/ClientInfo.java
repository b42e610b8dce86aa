package com.ellavel.dao;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ClientInfo {

	/** Registers this client (action=client) and stores the user id it gets under p_user_setting. */
	public static void sendClient_UserInfo() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "client"));
		param.add(new BasicNameValuePair("model", Build.MODEL));
		param.add(new BasicNameValuePair("w", PerfHelper.getIntData(PerfHelper.P_PHONE_W) + ""));
		param.add(new BasicNameValuePair("h", PerfHelper.getIntData(PerfHelper.P_PHONE_H) + ""));
		JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
		if (jo.optInt("code") != 1) {
			throw new DataException(jo.optString("msg"));
		}
		PerfHelper.setInfo("p_user_setting", jo.getString("uid"));
	}

	/**
	 * Sends the feedback (action=feedback) off the UI thread, dismisses the progress dialog and
	 * reports to h: 10000 with the server's msg on success, 10002 (msg or "") on failure.
	 */
	public static void senduser_feedback(final String email, final String text, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 10002;
				msg.obj = "";
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "feedback"));
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
					param.add(new BasicNameValuePair("email", email));
					param.add(new BasicNameValuePair("content", text));
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
					if (jo.optInt("code") == 1) {
						msg.what = 10000;
					}
					msg.obj = jo.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.dismissProcessDialog();
				h.sendMessage(msg);
			}
		}.start();
	}
}

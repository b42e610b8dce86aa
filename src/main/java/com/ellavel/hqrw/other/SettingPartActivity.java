/*
 * Picks the sub-screen from the intent action, sets the title bar text and puts the chosen
 * fragment into setting_part_content. For feedback it keeps the fragment, wires its form after
 * creation, and the send button hands handler to it. The handler toasts the outcome, the server's
 * text when given, and on success empties the form.
 */
package com.ellavel.hqrw.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.hqrw.fragment.PartFragment;
import com.ellavel.loadimage.Utils;

/**
 * The settings' sub-screens, chosen by the action it was started with: favourites
 * (activity_st_fav, PartFragment), feedback (activity_st_feedback, FaceBackFragment with a send
 * button) and about (activity_st_about, NaFragment).
 */
public class SettingPartActivity extends com.ellavel.baseui.BaseActivity {
	FaceBackFragment feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_part);
		String action = getIntent().getAction();
		TextView title = (TextView) findViewById(R.id.title_title);
		Fragment f;
		// Any action other than feedback or about, including none, falls through to favourites.
		if (getString(R.string.activity_st_feedback).equals(action)) {
			title.setText("意见反馈");
			findViewById(R.id.feedback_send).setVisibility(View.VISIBLE);
			f = feedback = new FaceBackFragment();
		} else if (getString(R.string.activity_st_about).equals(action)) {
			title.setText("关于");
			f = new NaFragment();
		} else {
			title.setText("我的收藏");
			f = PartFragment.newInstance("fav");
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.setting_part_content, f).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The form's views exist once the fragment has made its view, which onStart has done.
		if (feedback != null) {
			feedback.addListener();
		}
	}

	/** Answers of ClientInfo.senduser_feedback: 10000 sent (obj msg), 10002 failed. */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A missing obj becomes an empty text, so the built-in toast text is used instead.
			String text = msg.obj == null ? "" : msg.obj.toString();
			if (msg.what == 10000) {
				Utils.showToast(TextUtils.isEmpty(text) ? "发送成功" : text);
				feedback.setnull();
			} else if (msg.what == 10002) {
				Utils.showToast(TextUtils.isEmpty(text) ? "发送失败" : text);
			}
		}
	};

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.feedback_send) {
			feedback.send(handler);
		}
	}
}

/*
 * onCreate fills the editor from the intent extras and sends an unbound account to the bind
 * screen. The handler takes short-link, share and bind results from WeiboShareDao, then updates
 * the text, hides the loading view or finishes the screen.
 */
package com.ellavel.hqrw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.hqrw.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/**
 * Shares an article or a picture to the weibo account of the "sname" extra. The text starts as the
 * "shorturl" extra (title and short link), or the title while the short link is fetched. An
 * unbound account opens the bind screen first.
 */
public class ShareActivity extends BaseActivity{
	EditText content;
	View loading;
	String sname, aid, picurl, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_share);
		content = (EditText) findViewById(R.id.share_content);
		loading = findViewById(R.id.share_loading);
		Intent it = getIntent();
		sname = it.getStringExtra("sname");
		aid = it.getStringExtra("aid");
		picurl = it.getStringExtra("picurl");
		title = it.getStringExtra("title");
		String shorturl = it.getStringExtra("shorturl");
		// Without a short link the title shows at once, and for a share that is not a picture the
		// link is requested; message 10014 then puts the title, a space and the link into the
		// editor.
		if (TextUtils.isEmpty(shorturl)) {
			content.setText(title);
			if (!"1".equals(it.getStringExtra("ispic"))) {
				WeiboShareDao.weibo_get_shortid(aid, handler);
			}
		} else {
			content.setText(shorturl.trim());
		}
		if (!PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
			bind();
		}
	}

	void bind() {
		Utils.showToast(R.string.share_bind_tip);
		Intent intent = new Intent();
		intent.putExtra("m_mainurl", "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid="
				+ PerfHelper.getStringData("p_user_setting") + "&sname=" + sname);
		intent.putExtra("sname", sname);
		intent.setAction(getResources().getString(R.string.activity_share_bind));
		// Request code 1 returns control to onActivityResult, which checks the binding again.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing can be shared while the account stays unbound.
		if (!PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
			finish();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10014:
				content.setText(title + " " + msg.obj);
				break;
			case 10000:
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.share_success_tip);
				finish();
				break;
			// 10001 hides the loading view and opens the bind screen again, so the user can bind
			// and then send.
			case 10001:
				loading.setVisibility(View.GONE);
				bind();
				break;
			case 10002:
				loading.setVisibility(View.GONE);
				// 10002 carries the error text in obj, and that text is shown as is.
				Utils.showToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.share_send) {
			// Text made only of whitespace counts as empty and is not sent. The loading view stays
			// up until the handler gets 10000, 10001 or 10002.
			String text = content.getText().toString().trim();
			if (text.length() == 0) {
				Utils.showToast(R.string.share_text_tip);
				return;
			}
			loading.setVisibility(View.VISIBLE);
			WeiboShareDao.weibo_share(sname, text, aid, picurl, handler);
		}
	}

}

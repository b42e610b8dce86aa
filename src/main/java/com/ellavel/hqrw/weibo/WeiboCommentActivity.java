/*
 * Lets the user write a comment or forward for status "sid" on service "sname"; the "type" extra
 * picks which. A TextWatcher shows the remaining length in wide-character units and blocks input
 * at the limit. things(view) checks that limit and whether the account is bound, then shows the
 * loading overlay and sends through WeiboDao. The results reach handler, which reopens binding,
 * reports an error, or finishes.
 */
package com.ellavel.hqrw.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.loadimage.Utils;
import com.ellavel.wb.WeiboDao;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

public class WeiboCommentActivity extends BaseActivity {
	private CheckBox checkBox;
	private EditText editText;
	private TextView zishu_textView;
	private TextView mark_textView;
	private TextView titleText;
	private String sid;
	private String sname;
	private int type;// 0为转发，1为评论
	/**
	 * The limit is counted in units where a character above 127 costs two, so 280 units equal 140
	 * Chinese characters, the limit the toast names.
	 */
	private int num = 280; // 字数限制
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pinglun);

		findView();
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		// Defaults to 1 (comment); WeiBoInfoActivity's comment button sends no type.
		type = getIntent().getIntExtra("type", 1);
		addListener();
	}

	// 字符数，非单字节字符计两个
	public static int getCharacterNum(String content) {
		// For example, "ab中" is 3 chars plus 1 wide char, giving 4.
		return content == null || "".equals(content) ? 0 : content.length()
				+ getChineseNum(content);
	}

	// 获取字符串中中文的个数
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Anything above 127, Latin-1 letters included, counts as wide.
			if (myChar[i] > 127) {
				num++;
			}
		}
		return num;
	}

	public void findView() {
		checkBox = (CheckBox) findViewById(R.id.wb_checkbox);
		editText = (EditText) findViewById(R.id.wb_pinglun_conmment);
		zishu_textView = (TextView) findViewById(R.id.wb_pinglun_zishu);

		titleText = (TextView) findViewById(R.id.title_title);
		String title = getIntent().getStringExtra("title");
		if (title != null && !"".equals(title))
			titleText.setText(title);

		mark_textView = (TextView) findViewById(R.id.wb_pinglun_marktext);
		String info = getIntent().getStringExtra("info");
		if (info != null && !"".equals(info))
			mark_textView.setText(info);

		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		if (isNightMode)
			zishu_textView.setTextColor(getResources().getColor(
					R.color.text_gray));
		else
			zishu_textView.setTextColor(getResources().getColor(
					R.color.wb_black));
	}

	public void addListener() {
		// An empty listener still makes the overlay clickable, so it consumes taps while it is
		// visible.
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Integer division rounds toward zero: 280 - 285 = -5 shows -2 in red, but -1
				// shows 0 in the normal color.
				int number = num - getCharacterNum(editText.getText().toString());
				zishu_textView.setText("" + number / 2);
				if (number / 2 <= -1)
					zishu_textView.setTextColor(getResources().getColor(
							R.color.wb_red));
				else if (isNightMode)
					zishu_textView.setTextColor(getResources().getColor(
							R.color.text_gray));
				else
					zishu_textView.setTextColor(getResources().getColor(
							R.color.wb_black));
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Only when number is 0 or -1 is the character before the cursor cut. setText runs
				// this watcher again, and the cursor goes back to the old end position.
				if (getCharacterNum(editText.getText().toString()) >= num) {
					if (number / 2 < 0)
						return;
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}

			private CharSequence temp;
		});
	}

	@Override
	public void things(View view) {
		int id = view.getId();
		if (id == R.id.title_forword) {
			// Reads the shown counter, so the check follows the same halved value the watcher
			// wrote.
			if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
				Utils.showToast("字数不能超过140个，请编辑后再提交……");
				return;
			}
			// Binding is stored per service name. When it is false, the binding screen opens with
			// pid, cid 3 and the stored uid.
			if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
				String content = editText.getText().toString();
				// 不可以为空
				if ((type == 1 || (type == 0 && checkBox.isChecked()))
						&& "".equals(content)) {
					Utils.showToast(R.string.not_null_tip);
					return;
				}
				loading.setVisibility(View.VISIBLE);
				// With the box checked, both a comment and a forward are sent whatever the type.
				// Both report to the same handler.
				if (type == 1 || checkBox.isChecked())
					WeiboDao.weibo_comment(sname, content, sid, handler);
				if (type == 0 || checkBox.isChecked())
					WeiboDao.weibo_forwarding(sname, content, sid, handler);
			} else {
				Utils.showToast("微博未绑定");
				String mainurl = url + "?pid=" + FinalVariable.pid + "&cid="
						+ 3 + "&uid="
						+ PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", mainurl + "&sname=" + sname);
				intent.putExtra("sname", sname);
				intent.setAction(getResources().getString(
						R.string.activity_share_bind));
				startActivity(intent);
			}
		} else if (id == R.id.title_back) {
			finish();
		}
	}

	String url = "http://push.cms.example/wb/bind_v2.php";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("this one ");
			switch (msg.what) {
			// 10001 reopens binding, 10000 is success, and 10002 hides the overlay and shows the
			// error text.
			case 10001: {
				String mainurl = url + "?pid=" + FinalVariable.pid + "&cid="
						+ 3
						+ "&uid="
						+ PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", mainurl + "&sname=" + sname);
				intent.putExtra("sname", sname);
				intent.setAction(getResources().getString(
						R.string.activity_share_bind));
				startActivity(intent);
			}
				break;
			case 10000:
				// When both requests succeed, only the first success shows its message and
				// finishes; the second is ignored.
				if (!isfirst) {
					isfirst = true;
					loading.setVisibility(View.GONE);
					Utils.showToast(msg.obj.toString());
					System.out.println(checkBox.isChecked() + "=============1");
					if (type == 1 || checkBox.isChecked()) {
						// Result 10000 is set only when a comment was sent. The caller refreshes
						// on any result.
						setResult(10000, getIntent());
						System.out.println("=============1-1");
					}
					System.out.println("=============1-2");
					finish();
				}
				break;
			case 10002:
				loading.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	boolean isfirst;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back closes the screen at once, even while a request is in flight.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}

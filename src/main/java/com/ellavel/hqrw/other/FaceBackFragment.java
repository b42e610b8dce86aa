/*
 * Feedback screen: findView finds the message and email fields and shows how many characters
 * remain. addListener keeps that counter current and strips input past the limit, and send checks
 * both fields before passing them to ClientInfo.senduser_feedback with the caller's Handler.
 * Length is weighted, so each char above 127 costs two units out of num, and the counter shows the
 * remaining units halved. addListener and send both use the views that findView sets in
 * onCreateView, so they need it to have run first.
 */
package com.ellavel.hqrw.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;
import com.utils.RegularUtils;

public class FaceBackFragment extends Fragment {
	View main_veiw;
	public EditText info, email;
	ImageView send, titleimg;
	Vibrator vibrator;
	TelephonyManager tm;
	public TextView zishu_textView;
	public boolean isEmailNotNull = false;
	/**
	 * Limit in weighted units; the counter shows it halved, so an empty field reads 140.
	 */
	public int num = 280;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main_veiw = inflater.inflate(R.layout.activity_st_feedback, null);
		findView();
		return main_veiw;
	}

	public void findView() {
		info = (EditText) main_veiw.findViewById(R.id.suggest_info);
		email = (EditText) main_veiw.findViewById(R.id.qq_info);
		zishu_textView = (TextView) main_veiw.findViewById(R.id.zishu_textView);
		int ns = num - getCharacterNum(info.getText().toString());
		zishu_textView.setText(ns / 2 + "");
	}

	public void setnull() {
		email.setText("");
		info.setText("");
	}

	public void send(Handler h) {
		// The text is saved to PerfHelper under "suggest" before the length check, so an over-long
		// draft is kept as well; the 1000 limit counts raw chars, not the weighted length.
		if (info.getText() != null && info.getText().length() > 0) {
			PerfHelper.setInfo("suggest", info.getText().toString());
			if (info.getText().length() > 1000) {
				Utils.showToast(R.string.too_long_tip);
			} else {
				String e_mail = email.getText().toString();
				// With isEmailNotNull false an empty email is accepted and only a non-empty one
				// must pass RegularUtils.getEmail; with it true the email is required.
				if(!isEmailNotNull){
					if (null == e_mail || "".equals(e_mail) || RegularUtils.getEmail(e_mail)) {
						
					} else {
						Utils.showToast("请输出正确邮箱地址");
						return;
					}
				}else{
					if (null != e_mail && !"".equals(e_mail) && RegularUtils.getEmail(e_mail)) {
						
					} else {
						Utils.showToast("请输出正确邮箱地址");
						return;
					}
				}
				// Reached only when both checks pass; each failure shows a toast and returns.
				Utils.showProcessDialog(main_veiw.getContext(), "正在发送...");
				ClientInfo.senduser_feedback(e_mail, info.getText().toString(), h);
			}
		} else {
			Utils.showToast("请输入您的反馈意见");
		}
	}

	public void addListener() {
		info.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 139 chars above 127 weigh 278, so number is 2 and the counter shows 1;
				// a 140th makes the weight 280, so number is 0 and the counter shows 0 in red.
				int number = num - getCharacterNum(info.getText().toString());
				zishu_textView.setText(number / 2 + "");
				if(number / 2 <= 0){
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				}else{
					zishu_textView.setTextColor(getResources().getColor(R.color.black));
				}
				selectionStart = info.getSelectionStart();
				selectionEnd = info.getSelectionEnd();
				// Once the weight reaches num, the char before the cursor is removed and the
				// cursor put back. The number / 2 >= 0 test holds while number is -1 or more,
				// since -1 / 2 is 0 in Java. setText re-enters this watcher, which recounts the
				// shorter text.
				if (getCharacterNum(info.getText().toString()) >= num && number / 2 >= 0) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					info.setText(s);
					info.setSelection(tempSelection);
				}
			}
		});
	}

	// Length where every non single-byte character counts twice
	public static int getCharacterNum(String content) {
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			return content.length() + getChineseNum(content);
		}
	}

	// Counts characters that do not fit into a single byte
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Any char above 127 counts. Example: 'a' is not counted, while 'é' (0xE9) is.
			if (myChar[i] > 127) {
				num++;
			}
		}
		return num;
	}
}

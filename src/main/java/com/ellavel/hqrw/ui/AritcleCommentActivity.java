/*
 * Screen for writing and posting a comment on the article whose id arrives in the "id" extra.
 * While the user types, a counter shows how much space is left, where each character from 128 up
 * counts as two units against a limit of 280. On send, the code picks a display name from the
 * saved share settings, checks the text, and either opens the account-binding screen or posts the
 * comment on a background thread. The result comes back through mHandler, which either closes the
 * screen with result 1 or shows a failure toast.
 */
package com.ellavel.hqrw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends MyBaseActivity {
    public static final String TAG = "CommentActivity";
    public EditText mEditText;
    public TextView mBtnSend,
            zishu_textView;
    /**
     * Limit in weighted units. The counter shows half of what remains, so 280 units appear as 140.
     */
    public int num = 280;
    /**
     * Read from a resource in onCreate. When true, a user still named "游客" is sent to the binding
     * screen instead of posting.
     */
    private boolean mCommentNeedBind = true;

    public View mLoad;// 加载动画
    public TextView mLoad_Text;// 加载文字

    public String mArticleId;// 评论对应ID

    /**
     * Stays the guest name unless a stored share state for sina or qq is set when sending. It
     * keeps whatever value was last assigned.
     */
    String name = "游客";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);
        mCommentNeedBind = getResources().getBoolean(
                R.bool.comment_need_bind);
        init();
    }

    /**
     * mArticleId comes from the "id" extra, which AnimArticleActivity's comment button fills with
     * the article's nid. The loading view starts hidden.
     */
    public void init() {
        mArticleId = getIntent().getStringExtra("id");
        mLoad = findViewById(R.id.loading);
        mLoad_Text = (TextView) findViewById(R.id.loading_text);
        mLoad_Text.setText("正在发送...");
        mLoad.setVisibility(View.GONE);
        initLayout();
    }

    public void initLayout() {
        mEditText = (EditText) findViewById(R.id.comment_article);
        mBtnSend = (TextView) findViewById(R.id.send_btn);
        zishu_textView = (TextView) findViewById(R.id.zishu_textView);
        // Uses the isNightMode flag inherited from MyBaseActivity to pick the counter's starting
        // colour.
        if (isNightMode) {
            zishu_textView.setTextColor(getResources().getColor(
                    R.color.text_gray));
        } else {
            zishu_textView.setTextColor(getResources().getColor(
                    R.color.wb_black));
        }
        mEditText.addTextChangedListener(new TextWatcher() {// 写个内部类，用于监听EditText输入字符时的动态变化

            private CharSequence temp;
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
                // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
                int number = num - getCharacterNum(mEditText.getText().toString());
                zishu_textView.setText("" + number / 2);
                if (number / 2 <= 0) {
                    zishu_textView.setTextColor(getResources().getColor(
                            R.color.red));
                } else if (isNightMode) {
                    zishu_textView.setTextColor(getResources().getColor(
                            R.color.text_gray));
                } else {
                    zishu_textView.setTextColor(getResources().getColor(
                            R.color.wb_black));
                }
                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();
            }
        });
    }

    /**
     * Handles the back button and the send button. Sending checks, in order, for empty text, then
     * the weight limit, then the guest and binding rule.
     */
    public void things(View view) {
        int action = view.getId();
        if (action == R.id.comment_back) {
            finish();
        } else if (action == R.id.send_btn) {
            // The sina setting is checked first; the qq name is used only when sina is not set.
            if (PerfHelper.getBooleanData("p_share_state_settingsina")) {
                name = PerfHelper
                        .getStringData("p_share_name_settingsina");
            } else if (PerfHelper
                    .getBooleanData("p_share_state_settingqq")) {
                name = PerfHelper
                        .getStringData("p_share_name_settingqq");
            }
            final String content = mEditText.getText().toString();
            // Only empty text is rejected; text made of spaces passes.
            if (TextUtils.isEmpty(content)) {
                Utils.showToast("评论不能为空");
            } else {
                // Blocked once the weight passes num, e.g. at 281.
                if (getCharacterNum(content) > num) {
                    Utils.showToast("字数不能超过140个，请编辑后再发送");
                } else {
                    // 隐藏输入法
                    View v = getWindow().peekDecorView();
                    if (v != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(v.getWindowToken(),
                                0);
                    }
                    if ("游客".equals(name)) {
                        if (mCommentNeedBind) {
                            Intent intent = new Intent();
                            intent.setAction(getResources().getString(
                                    R.string.activity_st_share_manager));
                            startActivity(intent);
                            Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
                        } else {
                            mLoad.setVisibility(View.VISIBLE);
                            // The network call runs off the main thread, and its result is posted
                            // back through mHandler.
                            new Thread() {
                                public void run() {
                                    article_comment(mArticleId, name, content,
                                            mHandler);
                                }

                                ;
                            }.start();
                        }
                    } else {
                        // 发表评论
                        mLoad.setVisibility(View.VISIBLE);
                        new Thread() {
                            public void run() {
                                article_comment(mArticleId, name, content,
                                        mHandler);
                            }

                            ;
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity. The
     * loading view is hidden for every message; what=1 clears the text, sets result 1 and
     * finishes, and what=2 only shows a toast.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            mLoad.setVisibility(View.GONE);
            switch (action) {
                case 1:
                    mEditText.setText("");
                    Utils.showToast("评论成功");
                    setResult(1);
                    finish();
                    break;
                case 2:
                    Utils.showToast("评论失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发表评论接口
     *
     * @param id
     * @param username 用户昵称
     * @param comment
     * @param mHandler
     */
    public void article_comment(String id, String username, String comment,
                                Handler mHandler) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("action", "wzpl"));
        param.add(new BasicNameValuePair("id", id));// 新闻id
        param.add(new BasicNameValuePair("name", username));
        param.add(new BasicNameValuePair("content", comment));
        String str;
        Message msg = new Message();
        try {
            String json = MySSLSocketFactory.getinfo(Urls.main + "/api_v2.php", param);
            JSONObject jo = new JSONObject(json);
            if (jo.getString("code").equals("1")) {
                str = jo.getString("msg");
                msg.what = 1;
            } else {
                str = jo.getString("msg");
                msg.what = 2;
            }
        } catch (Exception e) {
            str = "";
            msg.what = 2;
        }
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    /**
     * 获取字符长度
     *
     * @param content
     * @return
     */
    public static int getCharacterNum(final String content) {
        return null == content || "".equals(content) ? 0 : content
                .length() + getChineseNum(content);
    }

    /**
     * Counts characters from 128 up. The local num shadows the instance field of the same name.
     */
    public static int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // Counts characters from 128 up. Each surrogate half is counted.
            if (myChar[i] > 127) {
                num++;
            }
        }
        return num;
    }
}

/*
 * Loads the sign-in page named by the m_mainurl extra in a WebView and watches each page start.
 * When the sign-in reaches RESULT_URL the load is stopped and bindResult reads its query. On state
 * 1 the bound name and picture are stored under keys ending in sname and the result is RESULT_OK;
 * any other state closes the screen with the default result.
 */
package com.ellavel.hqrw.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hqrw.R;
import com.ellavel.baseui.BaseActivity;
import com.utils.PerfHelper;

/**
 * Binds a weibo account: shows the sign-in page of the "m_mainurl" extra. The sign-in ends on
 * RESULT_URL?state=1&sname=..&name=..&image=.., which is stored as the binding of sname before
 * the screen closes with RESULT_OK.
 */
public class ShareBindActivity extends BaseActivity {
	public static final String RESULT_URL = "http://push.cms.example/wb/bind_result.php";
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_bind);
		webView = (WebView) findViewById(R.id.wb_bind_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Matching by prefix catches the result URL with any query string after it.
				if (url.startsWith(RESULT_URL)) {
					bindResult(Uri.parse(url));
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("m_mainurl"));
	}

	void bindResult(Uri result) {
		webView.stopLoading();
		if ("1".equals(result.getQueryParameter("state"))) {
			String sname = result.getQueryParameter("sname");
			// Each key gets sname appended, so each sname keeps its own state, name and picture;
			// e.g. sname x gives p_share_state_settingx.
			PerfHelper.setInfo("p_share_state_setting" + sname, true);
			PerfHelper.setInfo("p_share_name_setting" + sname, result.getQueryParameter("name"));
			PerfHelper.setInfo("p_share_user_image_setting" + sname, result.getQueryParameter("image"));
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}

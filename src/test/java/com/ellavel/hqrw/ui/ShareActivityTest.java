/*
 * Checks sharing from ShareActivity. An unbound account is sent to the bind screen, the text is
 * filled with the title and a short link, a send after binding closes the screen with the success
 * toast, and an empty text is refused. The static bind helper runs the bind screen as its WebView
 * would: it fetches the loaded sign-in URL with confirm=1, feeds the redirect to the WebView
 * client, then asserts the result and the three account preferences. WeiboCommentActivityTest
 * calls it as well.
 */
package com.ellavel.hqrw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.hqrw.R;
import com.utils.PerfHelper;

/** Sharing an article to a weibo account, binding it first through the bind screen. */
public class ShareActivityTest extends AppTest {

	/**
	 * Runs the bind screen as its WebView would: the stand-in's sign-in page is confirmed, its
	 * redirect is the page the screen then starts. Checks the three preferences; returns the name.
	 */
	public static String bind(Intent bindIntent) throws Exception {
		// The intent must target the bind screen by action before it is run.
		assertEquals("com.hqrw.activity_share_bind", bindIntent.getAction());
		ShareBindActivity screen = Robolectric.buildActivity(ShareBindActivity.class, new Intent(bindIntent)).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.wb_bind_webview);
		// The confirmation is the URL the screen loaded plus &confirm=1; since redirects are not
		// followed, the Location header holds the result URL.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&confirm=1").openConnection();
		c.setInstanceFollowRedirects(false);
		String result = c.getHeaderField("Location");
		shadowOf(web).getWebViewClient().onPageStarted(web, result, null);
		String sname = bindIntent.getStringExtra("sname"), uid = PerfHelper.getStringData("p_user_setting");
		// The screen must finish with RESULT_OK once it has seen the result URL.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(PerfHelper.getBooleanData("p_share_state_setting" + sname));
		// The avatar URL and the name are both built from the same p_user_setting id.
		assertEquals("http://push.cms.example/wb/avatar/" + uid, PerfHelper.getStringData("p_share_user_image_setting" + sname));
		String name = PerfHelper.getStringData("p_share_name_setting" + sname);
		assertEquals("读者" + uid, name);
		return name;
	}

	@Test
	public void unboundShareBindsThenPostsTextAndShortLink() throws Exception {
		// With shorturl empty, the text is expected to become the title, a space and a short link
		// on hq2.cms.example ending in digits.
		PerfHelper.setInfo("p_user_setting", "" + System.nanoTime());
		Intent it = new Intent().putExtra("sname", "sina").putExtra("aid", "1001").putExtra("title", "春耕时节")
				.putExtra("picurl", "").putExtra("shorturl", "");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
		EditText content = (EditText) share.findViewById(R.id.share_content);
		waitFor(() -> content.getText().toString().matches("春耕时节 http://hq2\\.cms\\.example/s/\\d+"));

		// Being unbound, the share screen has already started the bind screen for a result; that
		// intent is what bind runs.
		Intent bindIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		String name = bind(bindIntent);
		// The bind screen ran on its own, so its RESULT_OK is handed back by hand; the share
		// screen must stay open and wait for send.
		shadowOf(share).receiveResult(bindIntent, Activity.RESULT_OK, null);
		assertFalse(share.isFinishing());

		share.things(share.findViewById(R.id.share_send));
		// Sending is asynchronous; the screen is polled until it finishes before the success toast
		// is read.
		waitFor(share::isFinishing);
		assertEquals(share.getString(R.string.share_success_tip), ShadowToast.getTextOfLatestToast());

		// the settings' share rows show the bound account
		SettingActivty settings = Robolectric.buildActivity(SettingActivty.class).setup().get();
		// Row 0 of manager_content is the sina row, as the settings test asserts.
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.manager_content);
		assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.manager_name)).getText().toString());
	}

	@Test
	public void emptyTextOrUnknownAccountIsNotShared() {
		PerfHelper.setInfo("p_user_setting", "" + System.nanoTime());
		PerfHelper.setInfo("p_share_state_settingqq", true); // bound here, unknown to the stand-in
		Intent it = new Intent().putExtra("sname", "qq").putExtra("aid", "1001").putExtra("title", "")
				.putExtra("shorturl", " ").putExtra("ispic", "1");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
		// Because the account is marked bound, opening the screen starts no bind screen.
		assertEquals(null, shadowOf(share).getNextStartedActivity());

		share.things(share.findViewById(R.id.share_send));
		// An empty text gives the share_text_tip toast.
		waitFor(() -> share.getString(R.string.share_text_tip).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) share.findViewById(R.id.share_content)).setText("看看这篇");
		share.things(share.findViewById(R.id.share_send));
		// Even with text, sending leads to the bind screen again, and the share screen does not
		// finish.
		waitFor(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
		assertEquals("com.hqrw.activity_share_bind", shadowOf(share).getNextStartedActivityForResult().intent.getAction());
		assertFalse(share.isFinishing());
	}
}

/*
 * Tests ArticleActivity, the single-article screen, against a live HTTP API reached through api().
 * Tests post comments with action wzpl and read the server's total with commentcount before
 * opening the screen, then wait for the title label to show the same number. The tests also cover
 * double tap hiding the title bar, the comment-list intent, the script bridge's showImage dialog
 * and image cache, and that recreation adds no second fragment. A last test covers the label's
 * cap: counts up to 1000 show as is, anything above shows as 999+.
 */
package com.ellavel.hqrw.ui;

import static com.ellavel.hqrw.ui.AnimArticleActivityTest.PAGE;
import static com.ellavel.hqrw.ui.AnimArticleActivityTest.open;
import static com.ellavel.hqrw.ui.AnimArticleActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.hqrw.R;
import com.utils.FileUtils;

/** One article in ArticleActivity, its title bar and its comment count. */
public class ArticleActivityTest extends AppTest {

	/**
	 * Sends a GET with the query appended and returns the whole body decoded as UTF-8;
	 * try-with-resources closes the stream.
	 */
	static String api(String query) throws Exception {
		URLConnection c = new URL("http://hq2.cms.example/api_v2.php?" + query).openConnection();
		c.setRequestProperty("Connection", "close"); // a fresh connection answers at once
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static int count(String id) throws Exception {
		// The JSON count field is a string, so it is read with getString and then parsed.
		return Integer.parseInt(new JSONObject(api("action=commentcount&id=" + id)).getString("count"));
	}

	/**
	 * A down and an up 10 ms apart at (10, 10) with the same down time form one tap; two taps 100
	 * ms apart make a double tap.
	 */
	static void tap(View v, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void showsArticleCountAndTogglesTitleByDoubleTap() throws Exception {
		// Posting first makes sure the article has at least one comment before its count is read.
		api("action=wzpl&id=1007&name=t&content=good");
		String n = "" + count("1007");
		// The list is 1006, ad, 1007, so position 2 shows 1007.
		ArticleActivity a = open(ArticleActivity.class, 2, "1006", "1007");
		WebView wv = (WebView) a.findViewById(R.id.article_webvew);
		TextView label = (TextView) a.findViewById(R.id.title_comment_num);
		waitFor(() -> url(wv).startsWith(PAGE + "1007&") && label.getText().toString().equals(n));

		View title = a.findViewById(R.id.title);
		long t = SystemClock.uptimeMillis();
		tap(wv, t);
		tap(wv, t + 100);
		// Advancing the main looper's clock lets the delayed gesture callbacks run before the
		// title's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, title.getVisibility());
		a.onDoubleTap();
		assertEquals(View.VISIBLE, title.getVisibility());

		a.things(a.findViewById(R.id.title_comment));
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals("com.hqrw.activity_article_comment_list", list.getAction());
		assertEquals("1007", list.getStringExtra("id"));
		// The count reaches the comment list as a string extra equal to the label's text.
		assertEquals(n, list.getStringExtra("count"));
	}

	@Test
	public void tappedPictureShowsInDialogAndIsCached() throws Exception {
		ArticleActivity a = open(ArticleActivity.class, 0, "1001", "1002");
		WebView wv = (WebView) a.findViewById(R.id.article_webvew);
		Object app = shadowOf(wv).getJavascriptInterface("app");
		// The bridge object's class is known only at run time, so showImage is found by
		// reflection; setAccessible allows the call even if that class is not public.
		Method show = app.getClass().getMethod("showImage", String.class, String.class);
		show.setAccessible(true);
		// The cache name comes from the absolute URL, while showImage is given only the path, so
		// the screen resolves it against the site first.
		String cached = "image/bmiddle_" + FileUtils.converPathToName("http://hq2.cms.example/upload/img3.png");
		assertFalse(FileUtils.isFileExist(cached));
		show.invoke(app, "/upload/img3.png", "图一");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("图一", ((TextView) d.findViewById(R.id.pop_title)).getText().toString());
		waitFor(() -> ((ImageView) d.findViewById(R.id.imageview)).getDrawable() != null);
		assertTrue(FileUtils.isFileExist(cached));

		// the second tap shows the cached copy at once
		show.invoke(app, "/upload/img3.png", "图一");
		Dialog again = ShadowDialog.getLatestDialog();
		// Each tap opens a new dialog; the second one has its drawable without waiting, so it was
		// read from the cached file.
		assertNotSame(d, again);
		assertNotNull(((ImageView) again.findViewById(R.id.imageview)).getDrawable());
	}

	@Test
	public void adAfterTheArticleMovesNothingAndRecreationAddsNoSecondFragment() {
		// The list is 1006, 1007, ad; position 1 is 1007 and the trailing placeholder shifts
		// nothing.
		var c = Robolectric.buildActivity(ArticleActivity.class, AnimArticleActivityTest.articles(2, 1, "1006", "1007")).setup();
		WebView wv = (WebView) c.get().findViewById(R.id.article_webvew);
		waitFor(() -> url(wv).startsWith(PAGE + "1007&"));
		c.recreate();
		StringWriter w = new StringWriter();
		c.get().getSupportFragmentManager().dump("", null, new PrintWriter(w), null);
		// recreate destroys and rebuilds the activity from its saved state; an entry "#1:
		// MyArticleFragment" in the manager dump would mean the fragment had been added a second
		// time.
		assertFalse(w.toString(), w.toString().contains("#1: MyArticleFragment"));
	}

	@Test
	public void countShowsUpTo1000Then999Plus() throws Exception {
		// The loop starts from the current count, so repeated runs only post what is needed to
		// reach 1000.
		for (int i = count("1013"); i < 1000; i++) api("action=wzpl&id=1013&content=c" + i);
		TextView label = (TextView) open(ArticleActivity.class, 0, "1013", "1001").findViewById(R.id.title_comment_num);
		waitFor(() -> label.getText().toString().equals("1000"));
		// One more comment makes 1001, which the label shows as 999+.
		api("action=wzpl&id=1013&content=more");
		TextView more = (TextView) open(ArticleActivity.class, 0, "1013", "1001").findViewById(R.id.title_comment_num);
		waitFor(() -> more.getText().toString().equals("999+"));
	}
}

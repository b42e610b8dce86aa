/*
 * Tests the picture-set viewer PicInfoActivity, opened with a Listitem of sa tupian_1 and the
 * set's id as nid. The set's JSON comes from the server or, when present, from a copy stored in
 * listinfo under a key such as 1_tupian_1_10 for set 1; the stored copy is used first. For each
 * page the viewer shows "index/total", the picture's title and its content, and loads that page's
 * image. Taps toggle the bars; favourite, download, share and comment act on the page shown. An
 * empty or broken set toasts no_data; a failed connection toasts network_error.
 */
package com.ellavel.hqrw.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.hqrw.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The picture-set viewer (ui.PicInfoActivity, PicDetailFragment, GestureImageView). */
public class PicInfoTest extends AppTest {

	/**
	 * The item gets its mark before it is put in the intent under the "item" extra.
	 */
	static Intent intent(String gid) {
		Listitem item = new Listitem();
		item.sa = "tupian_1";
		item.nid = gid;
		item.title = "set " + gid;
		item.getMark();
		return new Intent("com.hqrw.activity_pic").putExtra("item", item);
	}

	static PicInfoActivity open(String gid) {
		return Robolectric.buildActivity(PicInfoActivity.class, intent(gid)).setup().get();
	}

	static String text(PicInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags or taps across the pager as a finger does. */
	public static void touch(View v, float fromX, float toX) {
		// Sends a down, five evenly spaced moves and an up 60 ms after the down, all at mid
		// height. From 0.8 to 0.1 of the width each move covers 0.14 of it; with fromX equal to
		// toX the gesture is a tap.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Points the app's proxy at a closed port, so every request fails to connect. */
	public static class DeadProxy implements AutoCloseable {
		/**
		 * The field initializer runs before the constructor body, so the old port is captured
		 * before it is replaced. The property must already be set, since System.setProperty
		 * rejects a null value in close.
		 */
		final String port = System.getProperty("http.proxyPort");

		public DeadProxy() {
			System.setProperty("http.proxyPort", "9");
		}

		@Override
		public void close() {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The loaded drawable of the page shown, or null. */
	public static Drawable shown(ViewPager p) {
		// The page shown is the child whose left edge is currentItem × (width + pageMargin); with
		// width 480 and no margin, page 1 starts at 480.
		for (int i = 0; i < p.getChildCount(); i++)
			if (p.getChildAt(i).getLeft() == p.getCurrentItem() * (p.getWidth() + p.getPageMargin()))
				return ((ImageView) p.getChildAt(i).findViewById(R.id.imageView)).getDrawable();
		return null;
	}

	@Test
	public void viewerPagesSharesSavesAndToggles() throws Exception {
		PicInfoActivity a = open("1");
		waitFor(() -> text(a, R.id.draw_index).length() > 0);
		assertEquals("1/3", text(a, R.id.draw_index));
		assertEquals("红色花田", text(a, R.id.draw_title));
		assertEquals("游客在花田中拍照。", text(a, R.id.draw_content));
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		// the stand-in's 240x160 /upload/img1.png
		waitFor(() -> shown(pager) != null);
		assertEquals(160, ((BitmapDrawable) shown(pager)).getBitmap().getHeight());
		// stored for the next open
		assertTrue(DBHelper.getDBHelper().select("listinfo", "json", "listkey=?", new String[] { "1_tupian_1_10" }).contains("金色花海"));

		// Dragging from 80% to 10% of the width turns to page 1, which updates the index to 2/3
		// and the title.
		touch(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("2/3", text(a, R.id.draw_index));
		assertEquals("金色花海", text(a, R.id.draw_title));
		waitFor(() -> shown(pager) != null);

		touch(pager, 100, 100);
		// A single tap is confirmed only after the double-tap timeout, so the clock is advanced
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.slidingdrawer).getVisibility());
		touch(pager, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.slidingdrawer).getVisibility());

		View fav = a.findViewById(R.id.title_fav);
		a.things(fav);
		// The favourite row is stored with show_type 1; the second click removes every row for nid
		// 1.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='1' and show_type='1'"));
		a.things(fav);
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='1'"));

		// The downloaded file is named after the current picture's path with slashes turned into
		// underscores: /upload/img4.png becomes _upload_img4.png.
		File saved = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "_upload_img4.png");
		a.things(a.findViewById(R.id.title_download));
		waitFor(saved::exists);

		WXAPIFactory.lastRequest = null;
		a.things(a.findViewById(R.id.title_share));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(2); // 微信好友 = wx
		waitFor(() -> WXAPIFactory.lastRequest != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared message carries the title of the picture shown, not the set's title.
		assertEquals("金色花海", req.message.title);

		a.things(a.findViewById(R.id.title_comment));
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals("com.hqrw.activity_article_comment_list", comments.getAction());
		// Comments are listed by the set's id, 1, not by the picture's id.
		assertEquals("1", comments.getStringExtra("id"));
	}

	@Test
	public void restoredViewerShowsAndTurnsItsPages() {
		var c = Robolectric.buildActivity(PicInfoActivity.class, intent("1")).setup();
		waitFor(() -> shown((ViewPager) c.get().findViewById(R.id.view_pager)) != null);
		c.recreate(); // the framework makes the saved pages again
		PicInfoActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		waitFor(() -> shown(pager) != null);
		touch(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		// After recreation the restored pages must still turn, shown by the index moving to 2/3.
		waitFor(() -> "2/3".equals(text(a, R.id.draw_index)));
	}

	@Test
	public void databaseCopyBeforeNetworkAndErrors() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// a stored copy wins over the server's set 2
		db.insert("2_tupian_1_20", "[{\"icon\":\"/upload/img3.png\",\"id\":\"9\",\"title\":\"stored\"}]", "2_tupian_1_2");
		PicInfoActivity a = open("2");
		waitFor(() -> text(a, R.id.draw_index).length() > 0);
		// The stored copy holds a single picture, so the index reads 1/1 and no request for set 2
		// is needed.
		assertEquals("1/1", text(a, R.id.draw_index));
		assertEquals("stored", text(a, R.id.draw_title));

		// a picture without icon is a JSON error: 1007, no data
		db.insert("3_tupian_1_30", "[{\"title\":\"x\"}]", "3_tupian_1_3");
		PicInfoActivity b = open("3");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(b.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		// On a data error both the toast and the hidden loading view must follow.
		assertEquals(View.GONE, b.findViewById(R.id.loading).getVisibility());

		// the server's empty set is no data either: 1007
		ShadowToast.reset();
		PicInfoActivity e = open("999");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(e.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

		// no stored copy and no network: 1004, network error, the spinner stops
		ShadowToast.reset();
		// try-with-resources restores the proxy port even when an assertion inside fails.
		try (DeadProxy d = new DeadProxy()) {
			PicInfoActivity c = open("4");
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, c.findViewById(R.id.processbar).getVisibility());
			// Nothing was loaded, so the index stays empty once the spinner stops.
			assertEquals("", text(c, R.id.draw_index));
		}
	}
}

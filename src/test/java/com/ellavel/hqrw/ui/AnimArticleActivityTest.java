/*
 * Tests the article pager AnimArticleActivity, opened as the lists open it: a Listitem list with
 * an ad placeholder, plus a position. Each page's WebView is found by the tag "<page>_wb", and the
 * helpers read its last loaded URL, a view's background resource and the favourite rows stored
 * under an item's mark. A loaded page is stored in readitem with its HTML and short link. Share
 * intents and WX requests are built from that stored row; WX requests are caught through the
 * static WXAPIFactory.lastRequest.
 */
package com.ellavel.hqrw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.hqrw.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** The article pager (AnimArticleActivity with MyArticleFragment pages). */
public class AnimArticleActivityTest extends AppTest {
	/**
	 * The article id is appended to this prefix, followed by a fontsize parameter.
	 */
	static final String PAGE = "http://hq2.cms.example/article.php?id=";

	static Listitem item(String nid) {
		Listitem it = new Listitem();
		it.nid = nid;
		it.sa = "guonei";
		it.title = "标题" + nid;
		it.des = "摘要" + nid;
		// getMark fills the item's mark; the favourite and readitem queries look it up as sa plus
		// nid, for example guonei_1002.
		it.getMark();
		return it;
	}

	/** Opens the screen the way the lists do: the items (an ad placeholder among them) and a position. */
	static <T extends Activity> T open(Class<T> c, int position, String... nids) {
		// The placeholder goes at index 1, so for 1001, 1002, 1003 the extra holds 1001, ad, 1002,
		// 1003.
		return Robolectric.buildActivity(c, articles(1, position, nids)).setup().get();
	}

	/** The items with an ad placeholder at index ad, and a position. */
	static Intent articles(int ad, int position, String... nids) {
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		for (String nid : nids) items.add(item(nid));
		Listitem placeholder = new Listitem();
		placeholder.isad = "true";
		// List.add(index, …) shifts the later items right, so ad may be at most the number of
		// nids.
		items.add(ad, placeholder);
		return new Intent("com.hqrw.activity_article").putExtra("items", items).putExtra("position", position);
	}

	static String url(WebView wv) {
		// String.valueOf turns a URL that has not loaded yet into "null", so startsWith and equals
		// checks fail and waitFor keeps polling.
		return String.valueOf(shadowOf(wv).getLastLoadedUrl());
	}

	static int bg(View v) {
		// Returns the drawable resource id the background was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static WebView page(AnimArticleActivity a, int i) {
		return (WebView) a.mViewPager.findViewWithTag(i + "_wb");
	}

	static long favs(String mark) {
		return DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + mark + "'");
	}

	@Test
	public void pagerShowsArticleSwipesAndTogglesFavourite() {
		AnimArticleActivity a = open(AnimArticleActivity.class, 0, "1001", "1002", "1003");
		assertEquals(AnimArticleActivity.class.getName(), a.getPackageManager()
				.resolveActivity(new Intent("com.hqrw.activity_article"), 0).activityInfo.name);
		// Position 0 shows 1001; its URL carries the font size after the id.
		waitFor(() -> url(page(a, 0)).startsWith(PAGE + "1001&fontsize="));

		// the next page is loaded beside the shown one; swiping to it asks it for the day mode
		waitFor(() -> url(page(a, 1)).startsWith(PAGE + "1002&"));
		a.mViewPager.setCurrentItem(1);
		// Once the neighbour becomes current, its last call is the dayMode script, which replaces
		// the article URL as the last loaded URL.
		waitFor(() -> url(page(a, 1)).equals("javascript:dayMode()"));
		View fav = a.findViewById(R.id.title_fav);
		a.things(fav);
		// The first click adds the favourite row and swaps in faved_btn; the second removes the
		// row and restores fav_btn.
		assertEquals(1, favs("guonei_1002"));
		assertEquals(R.drawable.faved_btn, bg(fav));
		a.things(fav);
		assertEquals(0, favs("guonei_1002"));
		assertEquals(R.drawable.fav_btn, bg(fav));

		// an ad placeholder after the tapped article moves nothing
		AnimArticleActivity b = Robolectric.buildActivity(AnimArticleActivity.class, articles(2, 1, "1001", "1002")).setup().get();
		// With 1001, 1002, ad, the placeholder comes after the tapped item, so position 1 stays
		// page 1.
		assertEquals(1, b.mViewPager.getCurrentItem());
	}

	@Test
	public void loadedPageIsStoredReadAndSharedFromThere() {
		AnimArticleActivity a = open(AnimArticleActivity.class, 0, "1001", "1002");
		WebView wv = page(a, 0);
		waitFor(() -> url(wv).startsWith(PAGE + "1001&"));
		// The shadow WebView never finishes a load by itself, so onPageFinished is called by hand
		// to trigger storing the page.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url(wv));
		DBHelper db = DBHelper.getDBHelper();
		String[] mark = { "guonei_1001" };
		// The short link arrives later than the read flag and HTML, so the test polls for it
		// first.
		waitFor(() -> db.select("readitem", "shorturl", "n_mark=?", mark).contains("/s/"));
		assertEquals("true", db.select("readitem", "read", "n_mark=?", mark));
		String html = db.select("readitem", "htmltext", "n_mark=?", mark);
		assertTrue(html.contains("window.app.showImage"));

		// share to a weibo name: the share screen gets the stored link and picture
		a.things(a.findViewById(R.id.title_share));
		// Item 0 of the share dialog yields sname "sina"; items 2 and 3 are used below for WX
		// session and timeline.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals("com.hqrw.activity_share", s.getAction());
		assertEquals("sina", s.getStringExtra("sname"));
		// The shorturl extra is two spaces, the title, a space, then the short link.
		assertTrue(s.getStringExtra("shorturl").matches("  标题1001 http://hq2.cms.example/s/\\d+"));
		assertEquals("1001", s.getStringExtra("aid"));
		assertEquals("标题1001", s.getStringExtra("title"));
		assertEquals("/upload/img3.png", s.getStringExtra("picurl"));
		assertEquals("摘要1001", s.getStringExtra("comment"));

		// the next article has no stored page yet: it is shared without 1001's link and picture
		a.mViewPager.setCurrentItem(1);
		a.things(a.findViewById(R.id.title_share));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// Both extras are empty strings rather than absent: a null would concatenate as "null".
		assertEquals("1002||", next.getStringExtra("aid") + "|" + next.getStringExtra("shorturl") + "|" + next.getStringExtra("picurl"));

		// the second open reads the stored HTML
		AnimArticleActivity b = open(AnimArticleActivity.class, 0, "1001", "1002");
		waitFor(() -> shadowOf(page(b, 0)).getLastLoadDataWithBaseURL() != null);
		// The second open passes the stored HTML to loadDataWithBaseURL instead of fetching the
		// URL.
		assertEquals(html, shadowOf(page(b, 0)).getLastLoadDataWithBaseURL().data);
		assertTrue(shadowOf(page(b, 0)).getLastLoadDataWithBaseURL().baseUrl.startsWith("http://hq2.cms.example?&fontsize="));
	}

	@Test
	public void shareToWeixinSendsShortLinkAndTitle() {
		// The list is 1003, ad, 1004; position 2 skips the placeholder and lands on pager page 1,
		// which shows 1004.
		AnimArticleActivity a = open(AnimArticleActivity.class, 2, "1003", "1004");
		waitFor(() -> url(page(a, 1)).startsWith(PAGE + "1004&"));
		// The static capture is cleared so that waitFor sees only this share's request.
		WXAPIFactory.lastRequest = null;
		a.things(a.findViewById(R.id.title_share));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> WXAPIFactory.lastRequest != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("标题1004", req.message.title);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.matches("http://hq2.cms.example/s/\\d+"));

		// the Moments entry sends the same link to the timeline
		WXAPIFactory.lastRequest = null;
		a.things(a.findViewById(R.id.title_share));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(() -> WXAPIFactory.lastRequest != null);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(((WXWebpageObject) req.message.mediaObject).webpageUrl,
				((WXWebpageObject) moments.message.mediaObject).webpageUrl);
	}
}

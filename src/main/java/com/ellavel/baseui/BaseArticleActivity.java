/*
 * Base for article screens. onStart rebuilds o_items from the intent's "items" list, one page per
 * item, before the pages are built. Sharing works on mCurrentItem: sendToWeixin builds a WeChat
 * web-page message off the UI thread with a downloaded preview, and shareEmail offers a mail. Both
 * take the link from shorturl when it holds one and otherwise fall back to the article address.
 */
package com.ellavel.baseui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hqrw.R;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageFetcher;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the article screens: the articles of each page, and sharing the current article
 * (mCurrentItem) to WeChat or by e-mail.
 */
public abstract class BaseArticleActivity extends BaseActivity {
	/** Per page index ("0", "1", ...), the articles opened on that page; the page shows the last. */
	public static Map<String, List<Listitem>> o_items = new HashMap<String, List<Listitem>>();
	protected Listitem mCurrentItem;
	/** The short link, alone or as stored in readitem ("  title link"); "" when not fetched yet. */
	protected String shorturl = "";
	/** The share picture (readitem share_image), a URL or a path under Urls.main. */
	protected String picurl = "";
	/**
	 * Made and registered with the WeChat app id in onCreate.
	 */
	protected IWXAPI api;
	/** 0 sends to a WeChat chat, 1 to the WeChat timeline. */
	protected int weixin_type;
	/** Gets the short link (10014, obj = the link), then sends the WeChat share. */
	protected Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10014) {
				shorturl = String.valueOf(msg.obj);
				sendToWeixin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
	}

	/**
	 * Page i starts with item i of the intent's "items". Filled here, not in onCreate: the subclass's
	 * onCreate has removed the ad placeholder from that same list by now, and the pages are built
	 * in super.onStart() or later.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		List<Listitem> items = (List<Listitem>) getIntent().getSerializableExtra("items");
		// o_items is static and shared by all screens, so it is cleared first; for example, three
		// items give pages "0", "1" and "2", each starting with one article.
		o_items.clear();
		for (int i = 0; i < items.size(); i++) {
			List<Listitem> page = new ArrayList<Listitem>();
			page.add(items.get(i));
			o_items.put(i + "", page);
		}
		super.onStart();
	}

	/** Shares mCurrentItem's page (its short link) to WeChat, with picurl as the preview. */
	public void sendToWeixin() {
		final Listitem item = mCurrentItem;
		// Values are read on the UI thread before the worker starts, so a later change of
		// mCurrentItem or shorturl does not change this share.
		final String link = shareLink(shorturl);
		final String pic = picurl;
		final int scene = weixin_type == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// The preview is downloaded, so the request is built off the UI thread.
		new Thread() {
			@Override
			public void run() {
				WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(link));
				msg.title = item.title;
				msg.description = item.des;
				// There is no preview when picurl is empty or the download gives null; the message
				// is still sent.
				Bitmap b = TextUtils.isEmpty(pic) ? null : ImageFetcher.downloadBitmap(absolute(pic));
				if (b != null) {
					// The thumbnail is scaled to 100 by 100 pixels, whatever the picture's shape.
					msg.setThumbImage(Bitmap.createScaledBitmap(b, 100, 100, true));
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			}
		}.start();
	}

	/** Offers a mail with the title, the link and the picture's address to the user's mail apps. */
	public void shareEmail(String shorturl, String picurl, String title) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// This MIME type limits the chooser to apps that handle mail.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		// When shorturl holds no link, the second line is article_url followed by the item's nid.
		i.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareLink(shorturl)
				+ (TextUtils.isEmpty(picurl) ? "" : "\n" + absolute(picurl)));
		startActivity(Intent.createChooser(i, "邮件分享"));
	}

	/** The first link in text, else the address of mCurrentItem's article page. */
	private String shareLink(String text) {
		// The link ends at the first whitespace, so "  title link" yields just the link; an empty
		// or null text gives the article address built from nid.
		Matcher m = Pattern.compile("https?://\\S+").matcher(text == null ? "" : text);
		return m.find() ? m.group() : getString(R.string.article_url) + mCurrentItem.nid;
	}

	private static String absolute(String url) {
		// Anything starting with "http" is taken as absolute; other values are paths appended to
		// Urls.main.
		return url.startsWith("http") ? url : Urls.main + url;
	}
}

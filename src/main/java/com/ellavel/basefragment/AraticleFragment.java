/*
 * Shows one article in a WebView and keeps its reading data. onCreateView inflates the page, wires
 * a JavaScript bridge named "app" and a WebViewClient, then calls addoptoins and initdata in that
 * order, so subclass fields such as gd and item must be set by then. When a page finishes, the
 * loading label hides and initMode runs; a page from the article address is then fetched again off
 * the main thread and stored through DNDataSource. Reading time goes out through SetApptime on
 * pause and on destroy, but only when a subclass has set time.
 */
package com.ellavel.basefragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One article page: a WebView (tagged "<page>_wb"), a loading label ("<page>_load") and a
 * back-to-top button. Subclasses choose the article and load it in initdata(). A page loaded from
 * the network is stored in readitem (HTML, share image, short link), where the next open finds it.
 */
@SuppressLint("ValidFragment")
public class AraticleFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	protected FragmentActivity mActivity;
	protected Context mContext;
	protected ImageDetailViewPager mPager;
	/**
	 * The page index in the pager; it builds the view tags and decides in saveArticle whether this
	 * page is the one on show.
	 */
	protected int mArticleNum;
	protected WebView mWebView;
	protected TextView loading_text;
	/** Set by subclasses before super.addoptoins(); gets the WebView's touches. */
	protected GestureDetector gd;
	/** Set by subclasses; gets the short link (10014) after a page is stored. */
	protected Handler handler;
	protected ImageDetailViewPager.OnViewListener mlistener;
	protected Listitem item;
	/** Reading time of the article, reported on pause ("1") and destroy ("0"). */
	protected SetApptime time;
	protected Date start_time;
	protected String shorturl;

	/**
	 * articleNum goes into the arguments, so onCreate can read it back after the system re-creates
	 * the fragment; the pager and activity go only into fields. After re-creation, mActivity and
	 * mContext come back in onAttach, while mPager stays null.
	 */
	public static AraticleFragment newInstance(int articleNum, ImageDetailViewPager pager,
			FragmentActivity activity) {
		AraticleFragment f = new AraticleFragment(pager, activity);
		Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, articleNum);
		f.setArguments(args);
		return f;
	}

	/**
	 * Used when the system re-creates the fragment; mPager then stays null, which saveArticle
	 * treats as the page being on show.
	 */
	public AraticleFragment() {
	}

	public AraticleFragment(ImageDetailViewPager pager, FragmentActivity activity) {
		mPager = pager;
		mActivity = activity;
		mContext = activity;
	}

	public void setMlistener(ImageDetailViewPager.OnViewListener l) {
		mlistener = l;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArticleNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : 0;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.article_fragment, container, false);
		mWebView = (WebView) v.findViewById(R.id.article_webvew);
		loading_text = (TextView) v.findViewById(R.id.article_loading);
		// Tags are the page index plus a suffix; for example, page 3 gives "3_wb" and "3_load".
		mWebView.setTag(mArticleNum + "_wb");
		loading_text.setTag(mArticleNum + "_load");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A tapped picture in the page calls window.app.showImage(url, title), on a WebView thread.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showImage(final String url, final String title) {
				// Moves to the UI thread so that a subclass's showImage can touch views.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AraticleFragment.this.showImage(url, title);
					}
				});
			}
		}, "app");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading_text.setVisibility(View.GONE);
				initMode();
				// Only the network page is stored; the stored copy loads under Urls.main.
				if (url.startsWith(mContext.getString(R.string.article_url))) {
					saveArticle(url);
				}
			}
		});
		addoptoins();
		initdata();
		return v;
	}

	/** Hands the WebView's touches to gd; the WebView still scrolls and follows links. */
	public void addoptoins() {
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gd != null)
					gd.onTouchEvent(event);
				return false;
			}
		});
	}

	/** Chooses item and loads it; the base shows nothing. */
	public void initdata() {
	}

	/** Applies the day/night and picture modes to the loaded page; called when a page has loaded. */
	public void initMode() {
	}

	/** Shows a picture of the page; the page calls it when the picture is tapped. */
	public void showImage(String url, String title) {
	}

	/** Stops the page loading; called before the pager drops the page. */
	public void cancelWork() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	/**
	 * Fetches the page at url again in the background and stores in readitem its HTML, its first
	 * picture (else the item's icon) as the share image and, through handler, its short link; a page
	 * on show is also marked read.
	 */
	private void saveArticle(final String url) {
		// item is copied before the thread starts, so all stored values belong to the article that
		// finished loading, even if a subclass changes item meanwhile.
		final Listitem it = item;
		new Thread() {
			@Override
			public void run() {
				try {
					String html = MySSLSocketFactory.getinfo_Get(url);
					// The src of the first img tag, in double or single quotes, becomes the share
					// image; for example, <img class="a" src="/p/1.jpg"> gives /p/1.jpg.
					Matcher m = Pattern.compile("<img[^>]+src=[\"']([^\"']+)").matcher(html);
					DNDataSource.insertRead(it.n_mark, html);
					DNDataSource.updateRead("readitem", it.n_mark, "htmltext", html);
					DNDataSource.updateRead("readitem", it.n_mark, "share_image", m.find() ? m.group(1) : it.icon);
					// With no pager, or when the pager shows this index, the article counts as
					// read; a page that loaded while another is shown is stored but stays unread.
					if (mPager == null || mPager.getCurrentItem() == mArticleNum) {
						DNDataSource.updateRead("readitem", it.n_mark, "read", "true");
					}
					// handler is whatever the subclass set; in the base class it is null.
					WeiboShareDao.weibo_get_shortid(it.nid, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// State "1" means the screen went to the background; the span runs from start_time, which
		// the subclass sets.
		if (time != null)
			time.up_end_time(start_time, new Date(), item.nid, "1");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reported with state "0" and the same start_time as the pause report.
		if (time != null)
			time.up_end_time(start_time, new Date(), item.nid, "0");
	}
}

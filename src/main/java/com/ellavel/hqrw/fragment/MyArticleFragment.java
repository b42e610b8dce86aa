/*
 * Shows one article in a pager page as a web view. Stored HTML from the readitem table is used
 * when a row exists for the item; otherwise a server URL is built from user preferences.
 * addoptoins builds the gesture detector and the message handler that initdata later posts to.
 * initdata picks the item, applies day or night colours, and then either loads the cached HTML or
 * posts message 1001. When no user id is stored, it registers the client first. Scroll position is
 * kept in dip: it is saved on each fling and on pause or cancel, and initMode restores it a second
 * later.
 */
package com.ellavel.hqrw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.ImageLoadUtils;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.DataTransport;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

@SuppressLint("ValidFragment")
public class MyArticleFragment extends AraticleFragment {
	/**
	 * Set in onCreateView; Dip2Px and Px2Dip depend on it, so no conversion should run before the
	 * view exists.
	 */
	public float density;
	private ImageView article_top_btn;
	final DBHelper dbs = DBHelper.getDBHelper();
	/**
	 * Handles the message posted one second after a fling. Scroll 0 hides the back-to-top button
	 * and more than 40 px shows it. Values from 1 to 40 leave it as it was.
	 */
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				int y = mWebView.getScrollY();
				if (y == 0) {
					article_top_btn.setVisibility(View.INVISIBLE);
				} else if (y > 40) {
					article_top_btn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	private static final String IMAGE_DATA_EXTRA = "resId";

	/**
	 * Delegates to newInstance_2, so callers typed against the base class still get this subclass.
	 */
	public static AraticleFragment newInstance(int imageNum,
			ImageDetailViewPager pager, FragmentActivity activity) {
		return newInstance_2(imageNum, pager, activity);
	}

	/**
	 * Only the page number goes into the arguments under resId. The pager and activity pass
	 * through the constructor and are not stored in the bundle.
	 */
	public static MyArticleFragment newInstance_2(int imageNum,
			ImageDetailViewPager pager, FragmentActivity activity) {
		final MyArticleFragment f = new MyArticleFragment(pager, activity);

		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);

		return f;
	}

	public MyArticleFragment() {

	}

	public MyArticleFragment(ImageDetailViewPager pager, FragmentActivity activity) {
		super(pager, activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before the base view is built, so conversions are available to anything that
		// scrolls later.
		density = mActivity.getResources().getDisplayMetrics().density;
		View v = super.onCreateView(inflater, container, savedInstanceState);
		article_top_btn=(ImageView) v.findViewById(R.id.article_top_btn);
		// Scrolling to the top hides the button at once instead of waiting for myhandler.
		article_top_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.scrollTo(0, 0);
				article_top_btn.setVisibility(View.INVISIBLE);
			}

		});
		return v;
	}

	@Override
	public void addoptoins() {
		// Taps, double taps and long presses are forwarded to mlistener when one is set. A fling
		// stores the current scroll in dip under article_mark_ plus the item's nid.
		gd=new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if(mlistener!=null)
					mlistener.onSingleTapConfirmed();
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if(mlistener!=null)
					mlistener.onLongPress();
				super.onLongPress(e);
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
				PerfHelper.setInfo("article_mark_" + item.nid, Px2Dip(mWebView.getScrollY()));
				// Sleeps one second off the main thread, then asks myhandler to update the button
				// so the check sees the scroll after the fling.
				new Thread()
				{
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myhandler.sendEmptyMessage(1001);
					}

				}.start();
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(mlistener!=null)
					mlistener.onDoubleTap();
				return super.onDoubleTap(e);
			}

		});

		// 1004 reports a failed client registration. 1001 starts timing a network load and loads
		// the article URL. 10014 stores a short link carried in msg.obj.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1004:
					Utils.showToast("服务异常请稍后...");
					break;
				case 1001:
					time = new SetApptime(start_time, "article", item.nid,
							"net" );

					// Parameters sent only on the network path: saved scroll in dip, stored user
					// id, key, platform, pid, and the URL-encoded device model.
					String str = "&scrolly="
							+ PerfHelper.getIntData("article_mark_" + item.nid)
							+ "&uid="
							+ PerfHelper.getStringData("p_user_setting")
							+ "&e=" + JniUtils.getkey() + "&platform=a&pid="
							+ FinalVariable.pid + "&mobile="
							+ URLEncoder.encode(Build.MODEL);
					// An empty picMode shows images; "hide" is sent when picture mode is off.
					String s = ((PerfHelper.getBooleanData("pic_mode_state")) ? ""
							: "hide");
					if (ShareApplication.debug) {
						System.out.println(mContext.getResources().getString(
								R.string.article_url)
								+ item.nid
								+ "&fontsize="
								+ PerfHelper.getStringData("p_text_setting")
								+ "&mode="
								+ PerfHelper
										.getStringData(PerfHelper.P_DATE_MODE)
								+ "&picMode=" + s);
					}
					mWebView.loadUrl(mContext.getResources().getString(
							R.string.article_url)
							+ item.nid
							+ "&fontsize="
							+ PerfHelper.getStringData("p_text_setting")
							+ "&mode="
							+ PerfHelper.getStringData(PerfHelper.P_DATE_MODE)
							+ "&picMode=" + s + str);
					break;
				case 10014:
					// Joins two spaces, the title and the link; for example, title "News" and link
					// "x" give "  News x". The result is saved to the item's readitem row, so a
					// later open finds it and skips the request.
					shorturl = "  " + item.title + " " + msg.obj;
					DNDataSource.updateRead("readitem", item.n_mark, "shorturl",
							shorturl);
					break;
				default:
					break;
				}
			};
		};
		super.addoptoins();
		
	}
	Bitmap bit = null;
	@Override
	public void showImage(String url, String title) {


		// Reset so a bitmap from an earlier image is not shown if this load yields none.
		bit = null;
		View _view = LayoutInflater.from(mContext).inflate(R.layout.image1,null);
		final ImageView big_image = (ImageView) _view.findViewById(R.id.imageview);
		TextView pop_title = (TextView) _view.findViewById(R.id.pop_title);
		pop_title.setText(title);
		final Dialog dialog = new Dialog(mContext, R.style.c_dialog);
		dialog.setContentView(_view);
		if (!url.startsWith("http") && !url.startsWith("file://")) {
			url = Urls.main + url;
		}
		final String img_url = url;
		big_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View back=_view.findViewById(R.id.title_close);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sizes the dialog content to the stored phone width and height.
		_view.setLayoutParams(new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.P_PHONE_W), PerfHelper
						.getIntData(PerfHelper.P_PHONE_H)));
		// Receives the DataTransport from the download. A null obj, or a BitmapDrawable without a
		// bitmap, shows the failure toast instead of an image.
		final Handler h1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (big_image != null && msg.obj != null) {
					Drawable bd = ((DataTransport) msg.obj).bit;
					if (bd != null) {
						bit = ((BitmapDrawable) ((DataTransport) msg.obj).bit)
								.getBitmap();
						if (bit == null) {
							Utils.showToast("图片下载失败");
							return;
						}
					}
					big_image.setVisibility(View.VISIBLE);
					big_image.setImageBitmap(bit);
					big_image.invalidate();

				} else {
					Utils.showToast("图片下载失败");
				}
			}
		};
		if (!"".equals(url) && url != null) {
			// Cached copies live under image/ with a bmiddle_ prefix on the converted name. The
			// download uses the same prefix, so reopening the same URL reads from storage.
			String imagename = "bmiddle_" + FileUtils.converPathToName(url);
			if (FileUtils.isFileExist("image/" + imagename)) {
				try {
					Drawable d = FileUtils.getImageSd(imagename);
					bit = ((BitmapDrawable) d).getBitmap();
					big_image.setVisibility(View.VISIBLE);
					big_image.setImageBitmap(bit);
					big_image.invalidate();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImageLoadUtils.downloadFile(img_url, "bmiddle_", h1);
					}
				}).start();
				big_image.setTag(url);
			}
		}
	}

	@Override
	public void initdata() {
		// The last entry of the o_items list for this page number is the item shown. If that list
		// is absent or empty, item keeps whatever value it had.
		if (BaseArticleActivity.o_items.get(mArticleNum + "") != null && BaseArticleActivity.o_items.get(mArticleNum + "").size() > 0) {
			item = BaseArticleActivity.o_items.get(mArticleNum + "").get(
					BaseArticleActivity.o_items.get(mArticleNum + "").size() - 1);
		}
		// Only the page the pager currently shows, or a fragment with no pager, reports the item
		// to the activity and below marks it read.
		if (mPager == null || mPager.getCurrentItem() == mArticleNum) {
			if (mActivity instanceof ImageDetailViewPager.OnArticleOptions) {
				((ImageDetailViewPager.OnArticleOptions) mActivity).onInitData(item);
			}
		}
		loading_text.setVisibility(View.VISIBLE);
		if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
			mWebView.setBackgroundColor(mContext.getResources().getColor(
					R.color.layout_night));
			loading_text.setTextColor(mContext.getResources().getColor(
					android.R.color.white));
		} else {
			mWebView.setBackgroundColor(mContext.getResources().getColor(
					R.color.layout_day));
			loading_text.setTextColor(mContext.getResources().getColor(
					android.R.color.black));
		}
		start_time = new Date();
		DBHelper db = DBHelper.getDBHelper();
		// The count query escapes n_mark into the clause, while the selects below bind it as an
		// argument.
		if (db.counts("readitem", "n_mark=" + DatabaseUtils.sqlEscapeString(item.n_mark)) > 0) {// 先从本地读取，没有再去http请求
			shorturl = db.select("readitem", "shorturl", "n_mark=?",
					new String[] { item.n_mark });
			// A short link stored empty or as the text "null" is requested with handler passed
			// along; case 10014 there saves a reply.
			if (TextUtils.isEmpty(shorturl) || "null".equals(shorturl)) {
				try {
					WeiboShareDao.weibo_get_shortid(item.nid, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String html = db.select("readitem", "htmltext", "n_mark=?",
					new String[] { item.n_mark });
			String s = ((PerfHelper.getBooleanData("pic_mode_state")) ? ""
					: "hide");
			// The base URL is Urls.main with the same font, mode, picture and scroll settings as
			// the network URL, so both paths pass the same query values.
			mWebView.loadDataWithBaseURL(
					Urls.main
							+ "?&fontsize="
							+ PerfHelper.getStringData("p_text_setting")
							+ "&mode="
							+ PerfHelper.getStringData(PerfHelper.P_DATE_MODE)
							+ "&picMode="
							+ s
							+ "&scrolly="
							+ PerfHelper.getIntData("article_mark_" + item.nid)
							+ "&", html, "text/html", "utf-8", null);
			if (mPager == null || mPager.getCurrentItem() == mArticleNum) {
				DNDataSource.updateRead("readitem", item.n_mark, "read", "true");
			}
			time = new SetApptime(start_time, "article", item.nid, "cache" );
		} else {
			// With no stored user id, the client is registered on a background thread first.
			// Success posts 1001 and any exception posts 1004.
			if ("".equals(PerfHelper.getStringData("p_user_setting"))) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ClientInfo.sendClient_UserInfo();
							handler.sendEmptyMessage(1001);
						} catch (Exception e) {
							handler.sendEmptyMessage(1004);
							e.printStackTrace();
						}
					}
				}).start();
			} else
				handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void initMode() {
		// Switches an already loaded page through JavaScript calls instead of reloading it.
		if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
			mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.layout_night));
			loading_text.setTextColor(mContext.getResources().getColor(android.R.color.white));
			mWebView.loadUrl("javascript:dayMode('night')");
		} else {
			mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.layout_day));
			loading_text.setTextColor(mContext.getResources().getColor(android.R.color.black));
			mWebView.loadUrl("javascript:dayMode('day')");
		}
		if (PerfHelper.getBooleanData("pic_mode_state")) {
			mWebView.loadUrl("javascript:picMode('show')");
		} else {
			mWebView.loadUrl("javascript:picMode('hide')");
		}
		// After one second, reads article_mark in dip from the row, treating empty as 0, and
		// converts it to px; for example, 100 dip at density 2.0 scrolls to 200 px.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null) {
					String ystr = dbs.select("readitem", "article_mark", "n_mark=?",
							new String[] { item.n_mark });
					if (ystr.equals(""))
						ystr = "0";
					int y = Integer.parseInt(ystr);
					mWebView.scrollTo(0, Dip2Px(y));
				}
			}

		}, 1000);

	}

	@Override
	public void onPause() {
		if (mWebView != null) {
			// Stored in dip, so the value is independent of screen density; for example, 301 px at
			// density 2.0 stores 151.
			DNDataSource.updateRead("readitem", item.n_mark, "article_mark",
					Px2Dip(mWebView.getScrollY()) + "");
		}
		super.onPause();
	}

	@Override
	public void cancelWork() {
		// Same save as onPause, for when the pager cancels this page.
		if (mWebView != null) {
			DNDataSource.updateRead("readitem", item.n_mark, "article_mark",
					Px2Dip(mWebView.getScrollY()) + "");
		}
		super.cancelWork();
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel; for example, 10 dip at density 1.5
	 * gives 15.5, which becomes 15.
	 */
	private int Dip2Px(float num) {
		return (int) (num * density + 0.5f);
	}

	/**
	 * Inverse of Dip2Px with the same rounding; for example, 45 px at density 1.5 gives 30.5,
	 * which becomes 30.
	 */
	private int Px2Dip(float num) {
		return (int) (num / density + 0.5f);
	}
}

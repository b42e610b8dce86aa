/*
 * Shows a swipeable pager of articles taken from the list passed in the Intent, after one ad entry
 * has been removed. Each page is a MyArticleFragment. Page changes, taps on the title buttons and
 * the pager's callbacks all update the shared mCurrentItem, which the share, favourite and comment
 * actions then use. The favourite button and the read flag are kept in step with the readitem and
 * listitemfa tables, and the day or night styling is applied to the WebView of the selected page.
 * Ads are requested four seconds after the activity is created.
 */
package com.ellavel.hqrw.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.fragment.MyArticleFragment;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.List;

public class AnimArticleActivity extends BaseArticleActivity implements
		ViewPager.OnPageChangeListener, ImageDetailViewPager.OnViewListener,
		ImageDetailViewPager.OnArticleOptions {

	/** Menu是否隐藏 */
	private boolean isMenuHide = true;
	/**
	 * Passed to every page fragment in getItem, and searched by view tag in onPageSelected to find
	 * the selected page's WebView and loading text.
	 */
	ImageDetailViewPager mViewPager;
	ArticlePagerAdapter apa;
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	LinearLayout article_menu;
	/**
	 * Pager indices are indices into this list. The same list object is also stored in
	 * ShareApplication.items, so the ad removal applies there too.
	 */
	List<Listitem> items;
	/**
	 * Index into items after the ad entry has been removed, kept in step by onPageSelected.
	 */
	int position = 0;
	/**
	 * Horizontal slide from the view's own position to 88% of its width leftward; initFragment
	 * gives it an overshoot interpolator and a 400 ms duration.
	 */
	TranslateAnimation right_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			-0.88f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);
	/**
	 * The reverse of right_in: starts 88% of its width to the left and returns to place, with an
	 * anticipate interpolator and a 400 ms duration set in initFragment.
	 */
	TranslateAnimation right_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -0.88f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);
	SlidingDrawer drawdes;
	View fav_btn;
	WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anim_article);
		initFragment();
		// The two ad calls run 4000 ms after onCreate, scheduled through Utils.h.
		Utils.h.postDelayed(new Runnable() {

			@SuppressWarnings("static-access")
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(AnimArticleActivity.this, 6,
						"");
				new ClientShowAd().showAdFIXED_Out(AnimArticleActivity.this, 5,
						"");
			}
		}, 4000);
	}

	/**
	 * Requires the "items" extra to be non-null and "position" to be a valid index into it;
	 * otherwise items.get throws. Sizes the sliding drawer and its handle from the stored screen
	 * size.
	 */
	public void initFragment() {
		OvershootInterpolator oi = new OvershootInterpolator(1.0f);
		AnticipateInterpolator ai = new AnticipateInterpolator(1.0f);
		right_in.setInterpolator(oi);
		right_in.setDuration(400);
		right_out.setInterpolator(ai);
		right_out.setDuration(400);
		position = getIntent().getIntExtra("position", 0);
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		ShareApplication.items = items;
		// Chosen before the ad removal, so it is the item the caller picked by its original index.
		mCurrentItem = items.get(position);
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// Removes the first element equal to a Listitem whose isad is "true", as Listitem.equals
		// decides. Only a removal before position moves position back by one.
		int adindex = items.indexOf(aditem);
		if (items.remove(aditem)) {
			// Example: with the ad at index 2 and position 5, the list shrinks and position
			// becomes 4, which still points at the same article. With the ad at index 7, position
			// stays 5.
			if (adindex < position)
				position--;
		}
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		// The page count is fixed here. Later changes to items are not reflected in the adapter.
		apa = new ArticlePagerAdapter(getSupportFragmentManager(), items.size());
		mViewPager.setAdapter(apa);
		mViewPager.setCurrentItem(position);
		// Keeps one page on each side alive. Pages further away go through destroyItem, which
		// cancels their work.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnViewListener(this);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		// Dimensions are scaled against a 480-pixel-wide baseline. For example, w=720 gives a
		// drawer 470 wide (450+20) and 118 high (56880/480 truncated), and a handle 60 wide; with
		// h=1280 the top margin is 580.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_H);
		int width = w * 300 / 480;
		int height = w * 79 / 480;
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(width + 20, height);

		fl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
		int top = h / 2 - 60;

		fl.setMargins(0, top, 0, 0);
		drawdes.setLayoutParams(fl);
		ImageView draw_exnd_btn = (ImageView) findViewById(R.id.draw_exnd_btn);
		int w1 = w * 40 / 480;
		LinearLayout.LayoutParams fl1 = new LinearLayout.LayoutParams(w1,
				height);

		draw_exnd_btn.setLayoutParams(fl1);
		// Its background is switched between fav_btn and faved_btn by onPageSelected, onInitData
		// and the favourite toggle.
		fav_btn = findViewById(R.id.title_fav);
	}
	/**
	 * Handles the share, favourite and comment buttons for mCurrentItem. Every path except the
	 * no-network return schedules the drawer to close.
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_share:
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			DBHelper db = DBHelper.getDBHelper();
			// Uses the cached short URL and image when a readitem row exists; otherwise shares
			// with none, so the short link is fetched.
			shorturl = picurl = "";
			if (db.counts("readitem", nMarkWhere(mCurrentItem.n_mark)) > 0) {
				String[] value = { mCurrentItem.n_mark };
				shorturl = db
						.select("readitem", "shorturl", "n_mark=?", value);
				picurl = db.select("readitem", "share_image", "n_mark=?", value);
			}

			// The clicked index picks from the parallel array article_wb_list_name_sa, so both
			// arrays must list their targets in the same order.
			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setItems(getResources().getStringArray(R.array.article_list_name),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sname = getResources().getStringArray(R.array.article_wb_list_name_sa)[which];
									// A name of exactly "wx" sets weixin_type 0. Any other name
									// starting with "wx" sets type 1, which also needs the
									// installed app's API level to reach the timeline threshold.
									if (sname.startsWith("wx")) {
										if (!api.isWXAppInstalled()) {
											Utils.showToast("尚未安装“微信”，无法使用此功能。");
										} else if (sname.equals("wx")) {
											weixin_type = 0;
											// With no cached short URL, the send is handed to
											// weibo_get_shortid with wxHandler instead of calling
											// sendToWeixin directly.
											if ("".equals(shorturl)) {
												try {
													WeiboShareDao.weibo_get_shortid(
															mCurrentItem.nid,
															wxHandler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												sendToWeixin();
											}
										} else {
											weixin_type = 1;
											if (api
													.getWXAppSupportAPI() < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT) {
												Utils.showToast(getResources()
														.getString(
																R.string.fail_to_weixin_quan));
												return;
											} else {
												if ("".equals(shorturl)) {
													try {
														WeiboShareDao
																.weibo_get_shortid(
																		mCurrentItem.nid,
																		wxHandler);
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													sendToWeixin();
												}
											}
										}
									} else if ("yj".equals(sname)) {
										// Email uses the values read when the share button was
										// pressed; they are not re-read here.
										shareEmail(shorturl, picurl,
												mCurrentItem.title);
									} else {
										// For the remaining targets, the cached values are read
										// again at click time before being passed to the share
										// activity.
										DBHelper db = DBHelper.getDBHelper();
										if (db.counts("readitem",
												nMarkWhere(mCurrentItem.n_mark)) > 0) {
											String[] value = { mCurrentItem.n_mark };
											shorturl = db.select("readitem",
													"shorturl", "n_mark=?",
													value);
											picurl = db.select("readitem",
													"share_image", "n_mark=?",
													value);
										}
										Intent i = new Intent();
										i.setAction(getResources()
												.getString(
														R.string.activity_share));
										i.putExtra("sname", sname);
										i.putExtra("shorturl",
												shorturl == null ? "" : shorturl);
										i.putExtra("aid", mCurrentItem.nid);
										i.putExtra("title", mCurrentItem.title);
										i.putExtra("picurl",
												picurl == null ? "" : picurl);
										i.putExtra("comment", mCurrentItem.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.title_fav:
			// Whether a listitemfa row already exists decides between delete and insert, and the
			// button background is set to match.
			if (DBHelper.getDBHelper().counts(
					"listitemfa",
					nMarkWhere(mCurrentItem.n_mark)) > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				view.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					// Changes the shared mCurrentItem object itself before it is inserted.
					mCurrentItem.show_type = "0";
					DBHelper.getDBHelper().insertObject(mCurrentItem,
							"listitemfa");
					Utils.showToast("收藏成功");
					view.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
					// On a failed insert no toast is shown and the button keeps its old
					// background.
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_comment:
			Intent intent = new Intent();
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		default:
			break;
		}
		// Closes the drawer 500 ms later, after the dialog or the next activity has been started.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				drawdes.close();
			}
		}, 500);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		mCurrentItem = items.get(position);
		if (DBHelper.getDBHelper().counts(
				"listitemfa",
				nMarkWhere(mCurrentItem.n_mark)) > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
		DBHelper db = DBHelper.getDBHelper();
		if (db.counts("readitem", nMarkWhere(mCurrentItem.n_mark)) > 0) {
			DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read",
					"true");
		}

		// Tags are built from the page index; page 3 is looked up as "3_wb" and "3_load".
		WebView wv = (WebView) mViewPager.findViewWithTag(position + "_wb");
		TextView loading_text = (TextView) mViewPager.findViewWithTag(position
				+ "_load");
		// Any stored value other than "night", including none, is saved back as "day". The
		// javascript calls run the page's own nightMode or dayMode functions.
		if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
			wv.setBackgroundColor(getResources().getColor(android.R.color.black));
			loading_text.setTextColor(getResources().getColor(
					android.R.color.white));
			wv.loadUrl("javascript:nightMode()");
			PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "night");
		} else {
			PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "day");
			wv.setBackgroundColor(getResources().getColor(android.R.color.white));
			loading_text.setTextColor(getResources().getColor(
					android.R.color.black));
			wv.loadUrl("javascript:dayMode()");
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onLongPress() {

	}

	@Override
	public void onLeftOption(boolean flag) {
	}

	@Override
	public void onRightOption(boolean flag) {
	}

	@Override
	public void onInitData(Listitem item) {
		mCurrentItem = item;
		if (DBHelper.getDBHelper().counts(
				"listitemfa",
				nMarkWhere(mCurrentItem.n_mark)) > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
	}

	@Override
	public void onThings(int things) {
	}

	/**
	 * Quotes the mark with sqlEscapeString. For example, ab'c becomes n_mark='ab''c'. A null mark
	 * becomes the text 'null' through String.valueOf.
	 */
	private static String nMarkWhere(String nMark) {
		return "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(nMark));
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with come_up_in and slide_right_out.
		overridePendingTransition(R.anim.come_up_in, R.anim.slide_right_out);
	}

	public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;

		public ArticlePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		/**
		 * Builds a new fragment for each requested index, giving it the pager and this activity.
		 */
		@Override
		public Fragment getItem(int position) {
			return MyArticleFragment.newInstance_2(position,mViewPager,AnimArticleActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels the page's work before the state adapter removes it. Exceptions from the
			// removal are printed and ignored.
			MyArticleFragment fragment = (MyArticleFragment) object;
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
}

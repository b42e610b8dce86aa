/*
 * Shows one article in a fragment under a title bar with share, favorite, comment and back
 * actions. initFragment reads the item list and position from the launching intent, drops an ad
 * entry, attaches or reuses the article fragment and sets the favorite button from the local
 * "listitemfa" table. things dispatches title-bar clicks by view id, and its share, favorite and
 * comment branches read mCurrentItem, so initFragment must run first. onResume fetches the comment
 * count on a background thread and posts the label update through Utils.h; that count is later
 * passed to the comment list. Two ads are shown four seconds after creation.
 */
package com.ellavel.hqrw.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.view.Titles;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ArticleActivity extends BaseArticleActivity implements ImageDetailViewPager.OnViewListener {
	AraticleFragment mCurrentFrag = null;
	List<Listitem> items;
	Fragment frag = null;
	int position = 0;
	View fav_btn;
	/**
	 * Slides the title bar in from one full own height above (y from -100% to 0); top_ta_out runs
	 * the reverse.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation top_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
	/**
	 * Bottom counterparts move by one own height downward instead of upward; initFragment gives
	 * all four a 400 ms duration.
	 */
	TranslateAnimation botton_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation botton_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		initFragment();
		// The ads are delayed by 4000 ms through Utils.h rather than shown during creation.
		Utils.h.postDelayed(new Runnable() {

			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(ArticleActivity.this, 6, "");
				new ClientShowAd().showAdFIXED_Out(ArticleActivity.this, 5, "");
			}
		}, 4000l);
	}

	@Override
	public void onLongPress() {
	}

	@Override
	public void onDoubleTap() {
		// Double tap toggles the title bar between shown and gone with the slide animations.
		final Titles view = (Titles) findViewById(R.id.title);
		if (view.getVisibility() == View.VISIBLE) {
			// Hiding waits for the animation to end; setting GONE at once would cut the slide-out
			// short.
			top_ta_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(top_ta_out);
		} else {
			// Showing starts the slide-in and makes the bar visible in the same step so the
			// movement is seen.
			view.startAnimation(top_ta_in);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onLeftOption(boolean isOpen) {
	}

	@Override
	public void onRightOption(boolean isOpen) {
	}

	// Escapes single quotes so the mark can be embedded in a quoted SQL literal
	private static String escapeMark(String mark) {
		return String.valueOf(mark).replace("'", "''");
	}

	public void initFragment() {
		top_ta_in.setDuration(400l);
		top_ta_out.setDuration(400l);
		botton_ta_in.setDuration(400l);
		botton_ta_out.setDuration(400l);
		position = getIntent().getIntExtra("position", 0);
		// The intent must carry "items" with an element at "position" (default 0).
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		// The list is also published in a static field for other code to read.
		ShareApplication.items = items;
		// The current item is taken before the ad entry is removed, so it is the element at the
		// original index.
		mCurrentItem = items.get(position);
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// Removing an earlier element shifts later ones left. For example, with [a, ad, b] and
		// position 2, position becomes 1 and still points at b. An ad after position moves
		// nothing.
		int adindex = items.indexOf(aditem);
		if (items.remove(aditem) && adindex < position) {
			position--;
		}
		// After recreation, the fragment restored under this tag is reused, and not added again,
		// instead of building a new one.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag("article_activity");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			mCurrentFrag = (AraticleFragment) findresult;
		}
		if (mCurrentFrag == null) {
			// The new fragment receives the position adjusted for the removed ad.
			mCurrentFrag = com.ellavel.hqrw.fragment.MyArticleFragment.newInstance_2(position, null, this);
			mCurrentFrag.setMlistener(this);
		}
		// frag is null on the first call, so removal happens only when initFragment runs again.
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = mCurrentFrag;
		if (findresult == null) {
			fragmentTransaction.add(R.id.part_content, frag, "article_activity");
		}
		fragmentTransaction.commit();
		fav_btn = findViewById(R.id.title_fav);
		// A positive row count for this n_mark means the item is already a favorite; for example a
		// mark a'b is matched as 'a''b'.
		if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + escapeMark(mCurrentItem.n_mark) + "'") > 0l) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}

	}

	
	
	@Override
	public void things(final View v) {
		switch (v.getId()) {
		case R.id.title_share:
			// Sharing needs a network; without one a toast is shown and nothing else happens.
			if (!Utils.isNetworkAvailable(ArticleActivity.this)) {
				Utils.showToast(R.string.network_error);
				break;
			}
			DBHelper db = DBHelper.getDBHelper();
			
			// When the item has a "readitem" row, its cached short url and share image replace the
			// current shorturl and picurl; otherwise those keep their earlier values.
			if (db.counts("readitem", "n_mark='" + escapeMark(mCurrentItem.n_mark) + "'") > 0l) {
				String [] value = new String [] { mCurrentItem.n_mark };
				
					shorturl = db.select("readitem", "shorturl", "n_mark=?", value);
					picurl = db.select("readitem", "share_image", "n_mark=?", value);
			}
			new AlertDialog.Builder(ArticleActivity.this).setTitle("分享方式").setItems(getResources().getStringArray(R.array.article_list_name), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped index selects a code from a parallel array: "wx" shares to
					// WeChat, "yj" by email, any other code goes to the share activity.
					String sname = getResources().getStringArray(R.array.article_wb_list_name_sa)[which];
					if (sname.equals("wx")) {
						if (!api.isWXAppInstalled()) {
							Utils.showToast("尚未安装“微信”，无法使用此功能。");
						}else
						{
							// An empty short url is first requested through wxHandler instead of
							// sending right away.
							if ("".equals(shorturl)) {
								try {
									WeiboShareDao.weibo_get_shortid(mCurrentItem.nid, wxHandler);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else
							{
								sendToWeixin();
							}
						}
					}else if("yj".equals(sname)){
						shareEmail(shorturl, picurl, mCurrentItem.title);
					} else {
						Intent i = new Intent();
						i.setAction(getResources().getString(R.string.activity_share));
						i.putExtra("sname", sname);
						// Null short url and picture url are passed as empty strings.
						i.putExtra("shorturl", shorturl == null?"":shorturl);
						i.putExtra("aid", mCurrentItem.nid);
						i.putExtra("title", mCurrentItem.title);
						i.putExtra("picurl", picurl==null?"":picurl);
						i.putExtra("comment", mCurrentItem.des);
						startActivity(i);
					}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.title_fav:
			// Favorite toggles: an existing row is deleted by a parameterized match, otherwise the
			// item is inserted with show_type "0".
			if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + escapeMark(mCurrentItem.n_mark) + "'") > 0l) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				v.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					mCurrentItem.show_type = "0";

					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
					v.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.title_comment:
			Intent intent = new Intent();
			// total is the last count fetched in onResume, "0" until a fetch succeeds.
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}
	/**
	 * Written by the background thread in onResume and read on the main thread.
	 */
	String total = "0";
	@Override
	protected void onResume() {
		super.onResume();
		// The network request runs off the main thread; only the label update is posted back.
		new Thread(){
			public void run() {
				
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {
						
						@Override
						public void run() {
							TextView countview = (TextView) findViewById(R.id.title_comment_num);
							// Empty or "0" shows "0"; a value above 1000, such as "1500", shows
							// "999+"; "42" shows "42".
							if (TextUtils.isEmpty(total)||"0".equals(total)) {
								countview.setText("0");
							}else if (Integer.parseInt(total)>1000) {
								countview.setText("999+");
							}else {
								countview.setText(total);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}
	/**
	 * Posts action "commentcount" with the article id to Urls.app_api and returns the "count"
	 * field of the JSON reply; a missing field or bad reply throws.
	 */
	public String getCommentCount() throws Exception{
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id",mCurrentItem.nid));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject js = new JSONObject(strs);
		String count = js.getString("count");
		return count;
	}
}

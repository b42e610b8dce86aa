/*
 * Shows a swipeable gallery of pictures for one list item, with the current picture's title and
 * description in a sliding drawer at the bottom. onCreate picks the item, falling back to a
 * default, and builds the shared static image loader once. It then registers the IWXAPI handle and
 * calls findView, which wires the views, starts the usage timer and calls initData. initData loads
 * the picture list on a background thread, from the local database or else the network, and posts
 * a result code to mHandler; on success, update builds the pager adapter, which creates one
 * PicDetailFragment per entry.
 */
package com.ellavel.pic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ellavel.apptime.SetApptime;
import com.ellavel.baseui.BasePicInfoActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
import com.ellavel.loadimage.Utils;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PicInfoActivity extends BasePicInfoActivity implements GestureImageView.OnPageChangeCallback {
	private static final String IMAGE_CACHE_DIR = "bigimages";
	/**
	 * Static, so one loader and its disk cache are shared by every instance of this activity and
	 * read by PicDetailFragment; onCreate builds it only while it is still null.
	 */
	public static ImageResizer mImageWorker;
	public SetApptime time;
	public Date start_time;
	public View title;

	/**
	 * Its nid is the gallery id sent in the network request and the timer id, and its n_mark keys
	 * the local list cache, the favourite lookup and the read marks.
	 */
	public Listitem mCurrentItem;
	/**
	 * Written by the loader thread in initData and read on the main thread by update, changeIndex
	 * and the adapter, which all expect a non-null list with at least one entry.
	 */
	public Data mdata; 
	public ImageDetailViewPager mViewPager;
	public ImagePagerAdapter mAdapter;
	public TextView fav_btn;
	public SlidingDrawer drawdes;
	public ImageView exnd_btn;
	public TextView currenttitle;
	public TextView current_des;
	public String picurl;
	public String shorturl;
	private Listitem current_image = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");
		// Without an item in the intent the module shows its own set, 3.
		if (mCurrentItem == null) {
			mCurrentItem = new Listitem();
			mCurrentItem.sa ="";
			mCurrentItem.nid = "3";
			mCurrentItem.getMark();
		}
		if (mImageWorker == null) {
			final int height = getResources().getDisplayMetrics().heightPixels;
			final int width = getResources().getDisplayMetrics().widthPixels;
			// The longer screen side is used, so the loader gets the same size in either
			// orientation; for 720 by 1280 the value is 1280.
			final int longest = (height > width) ? height : width;
			mImageWorker = new ImageFetcher(this, longest);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		String appid = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appid, false);
		api.registerApp(appid);// 注册到微信
		// Must run after setContentView, because it looks up views, and after mCurrentItem is set,
		// because findView and initData read its nid and n_mark.
		findView();
	}

	public void findView() {
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		fav_btn = (TextView) findViewById(R.id.title_fav);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		exnd_btn = (ImageView) findViewById(R.id.draw_exnd_btn);
		currenttitle = (TextView) findViewById(R.id.draw_title);
		current_des = (TextView) findViewById(R.id.draw_content);
		title = findViewById(R.id.title);
		// The same start time is passed to SetApptime and to both up_end_time calls in onPause and
		// onDestroy.
		start_time = new Date();
		// The source tag records whether the network was reachable when the screen opened.
		if (Utils.isNetworkAvailable(this))
			time = new SetApptime(start_time, "article", mCurrentItem.nid, "net");
		else
			time = new SetApptime(start_time, "article", mCurrentItem.nid, "cache");
		// The drawer listeners keep the expand button's background in step with the drawer's open
		// or closed state.
		drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				exnd_btn.setBackgroundResource(R.drawable.draw_exnd_btn_h);
			}
		});
		drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				exnd_btn.setBackgroundResource(R.drawable.draw_exnd_btn_n);
			}
		});
		// Of these callbacks, only a confirmed single tap does anything: it toggles the title bar.
		mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			
			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}
			
			@Override
			public void onRightOption(boolean islast) {

			}
			
			@Override
			public void onLongPress() {

			}
			
			@Override
			public void onLeftOption(boolean islast) {

			}
			
			@Override
			public void onDoubleTap() {

			}
		});
		setDrawdesLayoutParam();
		initData();
	}
	
	/**
	 * When the title is hidden, it slides down from one own height above over 500 ms, and the
	 * drawer reappears only once that slide ends; otherwise the drawer hides at once and the title
	 * slides up by its own height and is gone.
	 */
	public void hidetitle(){
		if(title.getVisibility()==View.GONE){
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(500);
			title.setAnimation(anim);
			title.setVisibility(View.VISIBLE);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					drawdes.setVisibility(View.VISIBLE);
				} 
			});
		}else{
			drawdes.setVisibility(View.GONE);
			Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			anim.setDuration(500);
			title.setAnimation(anim);
			title.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "1");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");
	}

	/**
	 * 设置滑动菜单位置
	 */
	public void setDrawdesLayoutParam() {
		// The drawer spans the full width and a quarter of the screen height, pinned to the
		// bottom; on a 1920 px tall screen it is 480 px.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 4);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		drawdes.setLayoutParams(rlp);
	}
	
	@Override
	public void things(View v){
		switch(v.getId()){
		}
	}

	/**
	 * Created on the main thread with the activity, so its messages from the loader thread are
	 * handled on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only when the loaded list has at least one entry.
			case 1001:
				update();
				break;
			// Sent for a JSONException, carrying its message; without a message, a generic network
			// error is shown.
			case 1004:// JSON 解析异常
				if (msg.obj != null)
					Utils.showToast(msg.obj.toString());
				else
					Utils.showToast("网络连接异常");
				break;
			// Sent for an empty result or any other exception; the fallback text says no list data
			// came back.
			case 1007:
				if (msg.obj != null)
					Utils.showToast(msg.obj.toString());
				else
					Utils.showToast("无列表数据返回");
				break;
			default:
				break;
			}
		}
	};

	public void update() {
		// Records the item as read in the local store before the pages are built.
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
        // The page count is fixed to the list size at this moment; later changes to mdata.list do
        // not reach the adapter.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mdata.list.size());
        mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// The pager starts at page 0, so the drawer text is filled for the first entry here.
		changeIndex(0);
	}

	public void initData() {
		// Any row in listitemfa with this n_mark means the item is a favourite, and the filled
		// button is shown.
		if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + mCurrentItem.n_mark + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.draw_faved_btn);
		}else{
			fav_btn.setBackgroundResource(R.drawable.draw_fav_btn);
		}
		new Thread() {
			public void run() {
				String query = "";
				try {
					// Up to 100 cached rows are asked for first; only an empty result falls
					// through to the network.
					query = DNDataSource.list_FromDB(mCurrentItem.n_mark, 0, 100, "");
					if (TextUtils.isEmpty(query)) {
						// 从网络获取图片列表
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "picture"));
						params.add(new BasicNameValuePair("gid", mCurrentItem.nid));
						params.add(new BasicNameValuePair("offset", "0"));
						params.add(new BasicNameValuePair("count", "1000"));
						query = DNDataSource.list_FromNET(Urls.app_api, params);
						mdata = parseJson(query);
						// The raw response is stored with the key n_mark followed by 0, under the
						// type picture.
						DBHelper.getDBHelper().insert(mCurrentItem.n_mark + "0", query, "picture");
					} else {
						mdata = parseJson(query);
					}
					if (mdata != null && mdata.list.size() > 0) {
						mHandler.sendEmptyMessage(1001);
					}else{
						mHandler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					// Any failure still posts a message, so the user always sees a toast and the
					// screen never waits silently.
					Message msg = new Message();
					if (e instanceof JSONException) {
						msg.what = 1004;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					} else {
						msg.what = 1007;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();

	}
	

	/**
	 * Returns a new Data of six Listitem entries with fixed icon paths and titles, each with des
	 * "des" and nid "id".
	 */
	public Data parseJson(String query) throws Exception {
		Data mdata = new Data();
		Listitem item = new Listitem();
		item.icon="/upload/day_121105/201211051351468.png";
		item.title="neir " ;
		item.des="des";
		item.nid="id";
		mdata.list.add(item);
		
		Listitem item1 = new Listitem();
		item1.icon="/upload/day_121105/201211051351513.png";
		item1.title="neir2 " ;
		item1.des="des";
		item1.nid="id";
		mdata.list.add(item1);
		
		Listitem item2 = new Listitem();
		item2.icon="/upload/day_121105/201211051351568.png";
		item2.title="neir1 " ;
		item2.des="des";
		item2.nid="id";
		mdata.list.add(item2);
		
		Listitem item3 = new Listitem();
		item3.icon="/upload/day_121105/201211051351568.png";
		item3.title="neir3 " ;
		item3.des="des";
		item3.nid="id";
		mdata.list.add(item3);
		
		Listitem item4 = new Listitem();
		item4.icon="/upload/day_121105/201211051351568.png";
		item4.title="neir 4" ;
		item4.des="des";
		item4.nid="id";
		mdata.list.add(item4);
		
		Listitem item5 = new Listitem();
		item5.icon="/upload/day_121105/201211051351568.png";
		item5.title="neir 5" ;
		item5.des="des";
		item5.nid="id";
		mdata.list.add(item5);
		return mdata;
	}
	
	@Override
	public void changeIndex(int position) {
		// The position must lie within mdata.list; the entry is kept in current_image and its
		// title and description fill the drawer.
		Listitem temp = (Listitem) mdata.list.get(position);
		current_image = temp;
		currenttitle.setText(temp.title);
		current_des.setText(temp.des);
	}

	/**
	 * 图片详细查看适配器
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at construction to the list size passed in by update.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			Listitem temp = (Listitem) mdata.list.get(position);
			// The entry's icon is a relative path; the fragment adds the host before loading.
			return PicDetailFragment.newInstance(temp.icon, mViewPager, PicInfoActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PicDetailFragment mDetailFragment = (PicDetailFragment) object;
			// The load is cancelled and the drawable released before the page is removed; any
			// exception from the superclass removal is printed instead of thrown.
			mDetailFragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String geturl(String content) {
		Pattern pat = Pattern.compile("http://[/0-9a-zA-Z.]+");
		String url = "";
		Matcher mat = pat.matcher(content);
		if (mat.find()) {
			url = mat.group(0);
		} else if (content.contains("http://")) {
			url = content.substring(content.indexOf("http://"), content.length());
		}
		return url;
	}


	// 微信分享部分
	public IWXAPI api;

	private String buildTransaction(final String type) {
		// Appends the current millisecond count to the type; with type "text" at 123 ms it gives
		// "text123", and a null type gives "123".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}

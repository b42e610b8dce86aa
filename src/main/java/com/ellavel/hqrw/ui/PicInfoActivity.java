/*
 * Shows a swipeable gallery of one article's pictures, with a caption drawer and favourite, share,
 * comment and download actions. onCreate sets up a shared image fetcher and the WeChat client,
 * findView reads the launching intent and sizes the drawers, and initData loads the picture list
 * on a background thread. That thread stores the list in the static pics and posts a result code
 * to mHandler, which on success calls update to build the pager. Page changes come back through
 * changeIndex, which records currents and current_image for the share and download actions. A
 * single tap on the pager toggles the title and bottom bars through hidetitle.
 */
package com.ellavel.hqrw.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseui.BasePicInfoActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.fragment.PicDetailFragment;
import com.ellavel.hqrw.sys.SystemOut;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
import com.ellavel.loadimage.Utils;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicInfoActivity extends BasePicInfoActivity implements
		GestureImageView.OnPageChangeCallback {
	private static final String IMAGE_CACHE_DIR = "bigimages";
	/**
	 * Static, so the fetcher and its bigimages disk cache outlive this activity; onCreate builds
	 * it only while it is still null.
	 */
	public static ImageResizer mImageWorker;

	private ImageDetailViewPager mViewPager;
	private static final String EXTRA_IMAGE = "extra_image";
	private View loading;
	private TextView des_title;
	private TextView des_content;
	private ImageView indicator;
	private List<Listitem> items;
	/**
	 * Written by the loader thread in initData and read by the adapter, changeIndex and the share
	 * dialog. It stays null until a load returns a list.
	 */
	public static List<Listitem> pics=null;
	private SlidingDrawer sliding_s;
	private View fav_btn;
	private DBHelper db;
	private View load = null;
	private TextView reload;
	private ProgressBar processbar;
	private View top = null;
	private View bottom_bar = null;
	private View title_bar = null;
	/**
	 * Page index last passed to changeIndex; the share dialog uses it to pick the picture in pics.
	 */
	private int currents = 0;
	private int position = 0;
	private int current_index = 0;
	/**
	 * True while hidetitle has the bars hidden; the indicator animations run only in that state.
	 */
	private boolean isFullScreen = false;
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;
	private boolean hasBottonAnimation = true;
	private boolean hasTopAnimation = true;
	private TextView des_index;
	ImageView sli_swich;
	private SlidingDrawer sliding_h;
	private SetApptime time;

	
	private Vibrator vibrator;
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static final int WEIXIN_ONE = 0;
	public static final int WEIXIN_QUAN = 1;
	/**
	 * Drawer width set by findView, which computes it in a local variable of the same name and
	 * then copies it here.
	 */
	int kuan = 0;
	String total = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		db = DBHelper.getDBHelper();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The fetcher is sized to the longer screen side, so one size serves both orientations; on
		// 720x1280 it gets 1280.
		if (mImageWorker == null) {
			int  height = getResources().getDisplayMetrics().heightPixels;
			int  width = getResources().getDisplayMetrics().widthPixels;
			int h = width;
			if (height>width) {
				h = height;
			}
        	mImageWorker = new ImageFetcher(this, h);
        	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
        	mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
        	mImageWorker.setImageFadeIn(false);
		}
		//微信
		String wx_app_id = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this,
				wx_app_id,false);
		api.registerApp(wx_app_id);
		// The base class's download handler becomes mHandler, whose case 99 writes a downloaded
		// bitmap to file.
		downloadHandler = mHandler;
		findView();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a rotation the caption drawer takes a fifth of the stored phone height in
		// landscape and a quarter in portrait. With a stored height of 1280 that is 256 or 320
		// pixels.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SystemOut.Out("横");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PerfHelper
							.getIntData(PerfHelper.P_PHONE_H) / 5);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sliding_s.setLayoutParams(params);

		} else {
			SystemOut.Out("竖");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PerfHelper
							.getIntData(PerfHelper.P_PHONE_H) / 4);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sliding_s.setLayoutParams(params);

		}
	}

	public void findView() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");

		// A caller that passes a list gets a probe item flagged isad removed from it, using
		// Listitem's own equality. Without a list, the gallery's only item is the one that was
		// tapped.
		if (intent.hasExtra("items")) {
			items = (List<Listitem>) intent.getSerializableExtra("items");
			Listitem aditem = new Listitem();
			aditem.isad = "true";
			items.remove(aditem);
		} else {
			items = new ArrayList<Listitem>();			
			items.add(mCurrentItem);
		}
		// The list is published on the application object so other screens can read it.
		ShareApplication.items = items;

		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		
		loading = findViewById(R.id.loading);
		des_title = (TextView) findViewById(R.id.draw_title);
		des_content = (TextView) findViewById(R.id.draw_content);
		load = findViewById(R.id.loading);
		top = findViewById(R.id.title);
	
		des_index = (TextView) findViewById(R.id.draw_index);
		
		initloadprocess();
		fav_btn = findViewById(R.id.title_fav);
		// The star shows as set when any favourite row has this n_mark, whatever its show_type.
		if (DBHelper.getDBHelper().counts("listitemfa",
				"n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
		sli_swich = (ImageView) findViewById(R.id.draw_swich);
		sliding_h = (SlidingDrawer) findViewById(R.id.slidingdrawer_h);
		sliding_s = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		bottom_bar = findViewById(R.id.slidingdrawer);
		title_bar = findViewById(R.id.title);
		sliding_s
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						sli_swich.setImageResource(R.drawable.draw_exnd_btn_h);
					}
				});
		sliding_s
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						sli_swich.setImageResource(R.drawable.draw_exnd_btn_n);
					}
				});
		// Horizontal drawer sizes scale a 480-pixel-wide design to the stored screen width. For
		// w=720: kuan=450, gao=118, kuan2=46, so the drawer is 500 wide.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		int kuan = 300*w/480;
		int gao = 79*w/480;
		this.kuan = kuan;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				kuan+50,
				gao);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		sliding_h.setLayoutParams(params);
		ImageView draw_exnd_btn = (ImageView) findViewById(R.id.draw_exnd_btn);
		int kuan2 = 31*w/480;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(kuan2, gao);
		draw_exnd_btn.setLayoutParams(layoutParams);
		setDrawdesLayoutParam();
	}

	public void setDrawdesLayoutParam() {

		// At creation the caption drawer gets a quarter of the stored height in landscape and a
		// third in portrait, larger than the ratios used by onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PerfHelper
							.getIntData(PerfHelper.P_PHONE_H) / 4);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sliding_s.setLayoutParams(params);

		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PerfHelper
							.getIntData(PerfHelper.P_PHONE_H) / 3);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sliding_s.setLayoutParams(params);
		}
	}

	/**
	 * 加载网络连接动画的方法
	 */
	public void initloadprocess() {
		processbar = (ProgressBar) findViewById(R.id.processbar);
		// Returning true consumes every touch on the loading overlay, so the pager below cannot be
		// swiped while it shows.
		load.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}

	/**
	 * 点击视图监听的方法
	 */
	public void things(View view) {
		// Handles clicks on the title and drawer buttons. Early returns skip the delayed drawer
		// close at the end.
		switch (view.getId()) {
		case R.id.title_share:
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			// pics is still null until a load has returned a list, so there is nothing to share
			// yet.
			if (pics == null) { // 无数据
				return;
			}
			final String[] names = getResources().getStringArray(
					R.array.article_list_name);

			new AlertDialog.Builder(this)
					.setTitle("分享方式")
					.setItems(names, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Utils.isNetworkAvailable(PicInfoActivity.this)) {
								Utils.showToast(R.string.network_error);
								return;
							}
							if (pics == null || pics.size() == 0) { // 无数据
								return;
							}
							String shorturl = "";
							// The link text falls back to the article title when the current
							// picture's title is null, empty or the literal "null".
							if (null==pics||pics.size()==0||pics.get(currents).title==null||"".equals(pics.get(currents).title)||"null".equals(pics.get(currents).title)) {
								shorturl = PicInfoActivity.this.mCurrentItem.title;
							}else {
								shorturl = pics.get(currents).title;
							}
							// The display names and these codes are parallel string arrays, so the
							// code is picked by the same index as the tapped row; both arrays must
							// keep the same order.
							final String sname = getResources()
									.getStringArray(
											R.array.article_wb_list_name_sa)[which];
							System.out.println(sname + "================sname");
							// A code starting with wx sends to WeChat. Exactly "wx" goes to a
							// single chat; any other wx code goes to the timeline, which needs a
							// client at or above the timeline version.
							if (sname.startsWith("wx")) {
								if (!api.isWXAppInstalled()) {
									Utils.showToast("尚未安装“微信”，无法使用此功能。");
									return;
								}
								if(sname.equals("wx")){
									weixin_type = WEIXIN_ONE;
								}else {
									// Older WeChat versions cannot post to the timeline.
									if(api.getWXAppSupportAPI() <   TIMELINE_SUPPORTED_VERSION){
							    		Utils.showToast(PicInfoActivity.this.getResources().getString(R.string.fail_to_weixin_quan));
							    		return;
							    	}
									weixin_type = WEIXIN_QUAN;
								}
								System.out.println(weixin_type+"+++++++++++++++weixin_type");
								// The loading overlay shows while sendToWeixin runs and blocks
								// touches on the pager.
								load.setVisibility(View.VISIBLE);
								sendToWeixin(pics.get(currents));
								return;
								
							}
							
							// Every other share target is started through an intent action read
							// from resources, carrying the article id and title plus the current
							// picture's icon.
							Intent i = new Intent();
							i.setAction(PicInfoActivity.this.getResources()
									.getString(R.string.activity_share));
							i.putExtra("sname", sname);
							i.putExtra("aid", mCurrentItem.nid);
							i.putExtra("title", mCurrentItem.title);
							i.putExtra("picurl", pics.get(currents).icon);
							i.putExtra("shorturl", shorturl);
							i.putExtra("ispic", "1");
							startActivity(i);
						}

					}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			break;

		case R.id.title_fav:
			// The remove check matches both n_mark and show_type '1'. Adding sets show_type to "1"
			// before the insert so the next check finds the row.
			if (db.counts("listitemfa", "n_mark=" + sqlLiteral(mCurrentItem.n_mark)
					+ " and show_type='1'") > 0) {
				db.delete("listitemfa",
						"n_mark=? and show_type=?", new String[] {
								mCurrentItem.n_mark, "1" });
				Utils.showToast("已取消收藏");
				view.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					mCurrentItem.show_type = "1";
					db.insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
					view.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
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
		case R.id.title_back:
			// This goes through onKeyDown and finish().
			this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.title_download:
			// current_image is set by changeIndex, so it stays null until the first page has been
			// shown.
			if (current_image==null) {
				Utils.showToast("正在加载、请稍后...");
				return;
			}
			if (null!=current_image) {
				downloadImage(current_image);
			}
			
			break;
		}
		// After a handled click, the horizontal drawer closes half a second later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sliding_h.close();
			}
		}, 500);
	}

	private Listitem current_image;

	/**
	 * Quotes a value as an SQL literal, doubling inner single quotes: O'Neil becomes 'O''Neil'. A
	 * null value becomes the text null, quoted.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void update() {
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		
		// Indicator step width per picture: a 720-pixel screen with 6 pictures gives 120.
		// parseJson returns null instead of an empty list, so pics reaching here is never empty
		// and this division cannot be by zero.
		length = w/pics.size();
		// The adapter's page count is fixed here, so the pager must be rebuilt if pics is
		// replaced.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				pics.size());
		mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}

			@Override
			public void onRightOption(boolean isRight) {

			}

			@Override
			public void onLeftOption(boolean isLeft) {

			}

			@Override
			public void onLongPress() {
			}

			@Override
			public void onDoubleTap() {
			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin((int) getResources().getDimension(
				R.dimen.image_detail_pager_margin));
		
		// Caption and counter are filled for the first page at once, without waiting for a
		// page-change callback.
		changeIndex(0);
		
	}

	public void initData() {
		// Network and database work run off the main thread. The result is passed back only as a
		// message code, and the list itself through the static pics.
		new Thread() {
			public void run() {
				try {
					pics = getDataFromNet(mCurrentItem.nid, mCurrentItem.n_mark);
					if (pics != null) {
						mHandler.sendEmptyMessage(1001);
					} else {
						mHandler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					// Bad JSON, including an item without icon, counts as no data (1007); any
					// other failure, such as a network error, sends 1004.
					if (e instanceof JSONException) {
						mHandler.sendEmptyMessage(1007);
					} else {
						mHandler.sendEmptyMessage(1004);
					}
					e.printStackTrace();
				}
			}
		}.start();
 	}
	private Date start_time;

	@SuppressWarnings("unchecked")
	private List getDataFromNet(String id, String n_mark) throws Exception {
		// Looks first for the cached JSON stored under id_n_mark; SetApptime records whether the
		// data came from the cache or the network.
		String strs = DNDataSource.list_FromDB(id + "_" + n_mark, 0, 1000,
				n_mark);
		start_time = new Date();
		// If the cached JSON parses to no items, parseJson returns null and data.list throws,
		// which initData reports as 1004.
		if (null != strs && !"".equals(strs) && !"null".equals(strs)) {
			Data data = parseJson(strs, id);
			time = new SetApptime(start_time, "article", id, "cache");
			return data.list;
		} else {
			String url = Urls.draw_content_url;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("gid", id));
			strs = MySSLSocketFactory.getinfo(url, param);

			if (strs != null && !"".equals(strs) && !"null".equals(strs)) {
				// Single quotes become ‘ before parsing and caching, so titles and authors stored
				// from this text never hold a plain apostrophe.
				strs = strs.replaceAll("\'", "‘");
				time = new SetApptime(start_time, "article", id, "net");
				Data data = parseJson(strs, id);
				// Only a response with at least one item is cached, so an empty reply is fetched
				// again next time.
				if (null != data && null != data.list && data.list.size() > 0) {
					db.insert(id + "_" + n_mark + "0", strs,
							id + "_" + n_mark);
				}
				return data == null ? null : data.list;
			}
		}

		return null;

	}

	/**
	 * 解析JSON数组，并返回一个Data对象
	 */
	public Data parseJson(String json, String type) throws Exception {
		Data data = new Data();
		// Each array element becomes one Listitem tagged with the gallery id in sa. icon is read
		// outside the try, so an element without it aborts the whole parse.
		JSONArray jsonay = new JSONArray(json);
		List<Listitem> al = new ArrayList<Listitem>();
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem item = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			item.sa = type;
			item.icon = obj.getString("icon");
			try {
				// The optional fields are read in this order inside one try, so a failure on one
				// skips the rest for that element; the item is still added. Without an id, nid
				// takes the gallery id.
				if (obj.has("id"))
					item.nid = obj.getString("id");
				else
					item.nid = type;
				if (obj.has("title"))
					item.title = obj.getString("title").replaceAll("'", "‘");
				if (obj.has("des"))
					item.des = obj.getString("des").replaceAll("'", "‘");
				if (obj.has("adddate"))
					item.u_date = obj.getString("adddate");
				if (obj.has("author"))
					item.author = obj.getString("author").replaceAll("'", "‘");
			} catch (Exception e) {
			}
			item.getMark();
			al.add(item);
		}
		// An empty array yields null, not an empty Data.
		if (al.size() > 0) {
			data.list = al;
		} else {
			data = null;
		}
		return data;
	}

	int length;

	Listitem mCurrentItem;
	/**
	 * Created on the main thread, so every case runs on the UI thread even when posted from the
	 * loader thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				// A null bitmap means the download failed; otherwise it is saved under the current
				// picture's icon name.
				if (msg.obj != null) {
					FileUtils.writeToFile((Bitmap) msg.obj, current_image.icon);
				} else {
					Utils.showToast("下载失败");
				}
				break;
			// Data loaded: hide the overlay and build the pager.
			case 1001:
				loading.setVisibility(View.GONE);
				update();
				break;
			case 1002:
				loading.setVisibility(View.GONE);
				break;
			case 1007: // 无数据
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			case 1004: // 网络连接错误
				// reload is null-checked before it is used; the progress bar stops and a network
				// error toast shows.
				if (reload != null) {
					reload.setClickable(true);
				}
				processbar.setVisibility(View.GONE);
				if (reload != null) {
					reload.setText("点击重新加载");
				}
				Utils.showToast(R.string.network_error);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Feeds one PicDetailFragment per picture to the pager, keeping only nearby pages alive.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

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
			// Each page's image URL is the base address plus the item's icon path.
			Listitem li = pics.get(position);
			return PicDetailFragment.newInstance(Urls.main + li.icon,
					mViewPager, PicInfoActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pending image work is cancelled before the fragment is dropped; errors from the
			// superclass removal are printed and ignored.
			PicDetailFragment fragment = (PicDetailFragment) object;
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ImagePagerAdapter mAdapter;

	@Override
	public void changeIndex(int index) {
		try {
			if (pics != null) {
				// The counter is one-based: index 0 of 5 shows 1/5. current_image is updated here
				// so a download always saves the picture on screen.
				des_index.setText(index + 1 + "/" + pics.size());
				Listitem li = pics.get(index);
				current_image = li;
				if (null != li.des && !li.des.equals("null")) {
					des_content.setText(li.des);
				} else {
					des_content.setText(" ");
				}
				if (null != li.title && !li.title.equals("null")) {
					des_title.setText(li.title);
				} else {
					des_title.setText("");
				}
			}
			// currents is updated even when pics is null.
			currents = index;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides the indicator one step left and fades it out, only in full-screen mode.
	 */
	private void startLeftMove(int currents) {
		if (isFullScreen) {
			AnimationSet animSet = new AnimationSet(false);
			indicator.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setStartOffset(500);
			alpha.setDuration(400);

			animSet.addAnimation(alpha);
			// Moves from the current step to the previous one: length 120 and currents 2 go from
			// x=240 to x=120. Fill-after keeps it there after the fade.
			Animation left_move = new TranslateAnimation(
					length * currents,
					length * (currents - 1), 0f, 0);
			left_move.setStartOffset(100);
			left_move.setDuration(500);
			left_move.setFillAfter(true);
			animSet.addAnimation(left_move);
			animSet.setFillAfter(true);
			indicator.startAnimation(animSet);
		}

	}

	private void startRightMove(int currents) {
		if (isFullScreen) {
			AnimationSet animSet = new AnimationSet(false);
			indicator.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setStartOffset(500);
			alpha.setDuration(400);
			animSet.addAnimation(alpha);
			Animation right_move = new TranslateAnimation(
					length * currents,
					length * (currents + 1), 0f, 0);
			right_move.setStartOffset(100);
			right_move.setDuration(500);
			right_move.setFillAfter(true);
			animSet.addAnimation(right_move);
			animSet.setFillAfter(true);
			indicator.startAnimation(animSet);
		}

	}

	/**
	 * 是否全频模式的方法
	 */
	public void hidetitle() {
		// The bottom bar's visibility decides the direction, so bottom and top bars must stay in
		// step. Bars slide in from below and above, and out the same way, over 500 ms.
		if (bottom_bar.getVisibility() == View.GONE) {
			// show
			if (hasBottonAnimation) {
				Animation b = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				b.setDuration(500);
				bottom_bar.setAnimation(b);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if (hasTopAnimation) {
				Animation b = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				b.setDuration(500);
				b.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				title_bar.setAnimation(b);

				title_bar.setVisibility(View.VISIBLE);
			}
			// Bars visible again, so the indicator animations stop running.
			isFullScreen = false;
		} else {
			// hide
			if (hasBottonAnimation) {
				bottom_bar.setVisibility(View.GONE);
				Animation b = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				b.setDuration(500);
				bottom_bar.setAnimation(b);
				bottom_bar.setVisibility(View.GONE);
			}
			if (hasTopAnimation) {
				Animation b = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				b.setDuration(500);
				title_bar.setAnimation(b);
				title_bar.setVisibility(View.GONE);
			}
			isFullScreen = true;
		}
	}

	/**
	 * 打开此页面的时候不显示LOADING文件
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is hidden on every resume, not only after loading finishes.
		if (null != loading) {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocking network call, so it must not run on the main thread. Sends action=commentcount with
	 * the article id and returns the count field of the JSON reply.
	 */
	public String getCommentCount() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));

		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject json = new JSONObject(strs);
		return json.getString("count");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// time is set only after a load succeeds, so pausing before that records nothing.
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "1"); // 1：程序切换到后台
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");// 0：正常退出
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// Back always finishes this screen and reports the key handled; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the back key and the title back button, uses the same exit
		// animation.
		overridePendingTransition(R.anim.come_up_in, R.anim.slide_right_out);
	}
}

/*
 * Shows the details of one item passed in the launching intent, with a header image, title,
 * description and author or date. Below them is a horizontally scrolling one-row grid of related
 * entries. initData loads that list on a worker thread, first from the local cache and then from
 * the network. It reports through mHandler, whose 1001 message calls update to size the grid and
 * attach a GridViewAdapter. Tapping a grid cell marks it as the current item and opens the article
 * screen with the whole list. A gesture detector on the scroll view shows or hides the left and
 * right arrows.
 */
package com.ellavel.hqrw.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmInfoActivity extends BaseActivity {
	private View loading;
	private TextView reload;
	private Context mContext;
	private ImageView fm_image, fm_arrow, arrow_left, arrow_right;
	private FrameLayout fm_image_layout;
	private TextView des_title, des_content, des_date;
	private HorizontalScrollView scrollview;
	private SlidingDrawer drawdes;
	private Listitem mCurrentItem;
	private List<Listitem> fmInfos = null;
	private Vibrator vibrator;
	private GridView gridview;
	private GridViewAdapter gridAdapter;
	/**
	 * currentIndex is the grid position whose item holds the "true" selection mark in its other
	 * field; -1 means none is marked.
	 */
	private int columnWidht, currentIndex = -1;
	/**
	 * Holds the theme colour for the listitem_title attribute, read by the adapter for unread
	 * titles; it is recycled in onDestroy.
	 */
	TypedArray typedArray;
	int[] attrs = new int[] { R.attr.listitem_title };
	private ProgressBar processbar;
	/**
	 * Only receives events that update's touch listener on scrollview forwards to it, so it does
	 * nothing until the list has loaded.
	 */
	final GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					// The right edge is reached when scroll offset plus viewport width equals the
					// grid width. There the right arrow hides and, if the grid is scrolled at all,
					// the left arrow shows; the left arrow hides only at offset 0.
					if (gridview.getWidth() == scrollview.getScrollX()
							+ scrollview.getWidth()) {
						arrow_right.setVisibility(View.INVISIBLE);
						if (scrollview.getScrollX() > 0)
							arrow_left.setVisibility(View.VISIBLE);
					} else {
						if (scrollview.getScrollX() == 0) {
							arrow_left.setVisibility(View.INVISIBLE);
						} else {
							arrow_left.setVisibility(View.VISIBLE);
							arrow_right.setVisibility(View.VISIBLE);
						}
					}
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

				@Override
				public boolean onFling(final MotionEvent e1,
						final MotionEvent e2, final float velocityX,
						final float velocityY) {
					// Update the arrows once the fling has settled
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (gridview.getWidth() == scrollview.getScrollX()
									+ scrollview.getWidth()) {
								arrow_right.setVisibility(View.INVISIBLE);
								if (scrollview.getScrollX() > 0)
									arrow_left.setVisibility(View.VISIBLE);
							} else {
								if (scrollview.getScrollX() == 0) {
									arrow_left.setVisibility(View.INVISIBLE);
								} else {
									arrow_left.setVisibility(View.VISIBLE);
									arrow_right.setVisibility(View.VISIBLE);
								}
							}
						}
					}, 600);
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm_info_pager);
		mContext = FmInfoActivity.this;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		findView();
		initData();
	}

	public void findView() {
		// obtainStyledAttributes with the single listitem_title attribute, so index 0 in the
		// adapter refers to that colour.
		typedArray = mContext.obtainStyledAttributes(attrs);
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");
		fm_image_layout = (FrameLayout) findViewById(R.id.fm_info_layout);
		// The header keeps a 480:511 width-to-height ratio of the phone width, for example 720 px
		// wide gives 720*511/480 = 766 px tall after integer division.
		int imageHeight = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 511
				/ 480;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, imageHeight);
		fm_image_layout.setLayoutParams(layoutParams);
		fm_image = (ImageView) findViewById(R.id.fm_info_image);
		des_title = (TextView) findViewById(R.id.fm_title);
		des_content = (TextView) findViewById(R.id.fm_content);
		des_date = (TextView) findViewById(R.id.fm_date);
		arrow_left = (ImageView) findViewById(R.id.arrow_left);
		arrow_right = (ImageView) findViewById(R.id.arrow_right);
		arrow_left.setVisibility(View.INVISIBLE);
		arrow_right.setVisibility(View.INVISIBLE);
		fm_arrow = (ImageView) findViewById(R.id.fm_arrow);
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				fm_arrow.setImageResource(R.drawable.fm_arrow_btn_h);
			}
		});
		drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				fm_arrow.setImageResource(R.drawable.fm_arrow_btn_n);
			}
		});
		if (mCurrentItem != null) {
			// The image loads only when picture mode is on and the other field holds more than 10
			// characters; it is then taken as a path relative to Urls.main.
			if (PerfHelper.getBooleanData("pic_mode_state")
					&& mCurrentItem.other != null
					&& mCurrentItem.other.length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main
						+ mCurrentItem.other, fm_image);
			}
			des_title.setText(mCurrentItem.title);
			des_content.setText(mCurrentItem.des);
			// With an author the line reads "author|date"; otherwise only the date is shown.
			if (mCurrentItem.author.length() > 0) {
				des_date.setText(mCurrentItem.author + "|" + mCurrentItem.u_date);
			} else {
				des_date.setText(mCurrentItem.u_date);
			}

		}
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The tapped cell's tag is its Listitem, set in getView; the full list and
				// position go along so the article screen can move between entries.
				if (gridAdapter != null && gridAdapter.datas.size() > 0) {
					changeIndex(pos);
					// 打开文章页
					Listitem item = (Listitem) arg1.getTag();
					Intent intent = new Intent();
					intent.setAction(mContext.getResources().getString(
							R.string.activity_article));
					intent.putExtra("item", item);
					intent.putExtra("items", (Serializable) gridAdapter.datas);
					intent.putExtra("position", pos);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.sink_out);
				}

			}
		});
		// The loading views must be bound here, before onCreate calls initData, because initData
		// uses loading and reload straight away.
		initloadprocess();
	}

	public void initloadprocess() {
		loading = findViewById(R.id.loading);
		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		// A retry starts a new load and disables the text until the 1004 error case enables it
		// again, so repeated taps do not start parallel loads.
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initData();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(getResources().getString(R.string.loading));
			}
		});
		// Returning true consumes every touch on the overlay, so views beneath it cannot be used
		// while it is shown.
		loading.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	// 处理title上的按钮事件
	@Override
	public void things(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		}

	}

	/**
	 * Runs on the main thread via message 1001. It is reached only after a non-empty list has been
	 * assigned to fmInfos, so columnSize is never zero.
	 */
	public void update() {
		// Records the item on this screen as read in the readitem table, which the adapter uses to
		// grey out read titles.
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		int count = fmInfos.size();
		gridview.setNumColumns(count);
		// At most three columns fill the screen width and the rest scroll sideways. For example 5
		// items on a 720 px phone give 240 px columns and a 1200 px wide grid. 2 items give 360 px
		// each.
		int columnSize = count > 3 ? 3 : count;
		columnWidht = PerfHelper.getIntData(PerfHelper.P_PHONE_W) / columnSize;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columnWidht * count, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(columnWidht);
		gridview.setStretchMode(GridView.NO_STRETCH);
		// The new list's items carry no selection mark yet.
		currentIndex = -1;
		gridAdapter = new GridViewAdapter(fmInfos);
		gridview.setAdapter(gridAdapter);
		// The right arrow starts visible only when more than three columns exist, since only then
		// is the grid wider than the screen.
		if (fmInfos.size() > 3) {
			arrow_right.setVisibility(View.VISIBLE);
		} else {
			arrow_right.setVisibility(View.INVISIBLE);
		}
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the touch, so the detector
				// only observes the scroll and fling to update the arrows.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

	}

	// 加载列表数据，先读缓存，再读网络
	public void initData() {
		loading.setVisibility(View.VISIBLE);
		reload.setText("正在加载");
		reload.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The cached list is shown first, then a non-empty network result replaces
					// fmInfos and sends 1001 again, so update may rebuild the adapter twice. An
					// empty network result keeps the cached list and sends 1007.
					fmInfos = getDataFromDB(mCurrentItem.nid,
							mCurrentItem.n_mark);
					if (fmInfos != null && fmInfos.size() > 0) {
						mHandler.sendEmptyMessage(1001); // 加载数据库中数据
					}
					List<Listitem> netInfos = getDataFromNet(mCurrentItem.nid,
							mCurrentItem.n_mark);
					if (netInfos != null && netInfos.size() > 0) {
						fmInfos = netInfos;
						msg.what = 1001;
						mHandler.sendMessage(msg); // 说明加载刷新成功
					} else {
						msg.what = 1007;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A malformed network response gives 1007 (no data). A DataException from a
					// code 0 response and any other failure give 1004, which offers a retry.
					if (e instanceof JSONException) {
						msg.what = 1007;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 1004;
						mHandler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 刷新操作后的UI处理
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 数据加载成功
				loading.setVisibility(View.GONE);
				update();
				break;
			case 1002: // 没有更多的数据
				loading.setVisibility(View.GONE);
				break;
			case 1004: // 加载出错
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText("点击重新加载");
				Utils.showToast(R.string.network_error);
				break;
			case 1007:
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;

			}
		}
	};

	/**
	 * Moves the single selection mark. The previous item's other field is cleared and the new one
	 * is set to "true", which getView shows as the red dot. Out-of-range positions leave
	 * everything unchanged.
	 */
	public void changeIndex(int id) {
		try {
			if (gridAdapter.datas != null && gridAdapter.datas.size() > id) {
				Listitem item = gridAdapter.datas.get(id);
				if (currentIndex > -1) {
					gridAdapter.datas.get(currentIndex).other = "";
				}
				currentIndex = id;
				// 标记当前选中项
				gridAdapter.datas.get(currentIndex).other = "true";
				gridAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从数据库获取列表数据
	private List getDataFromDB(String type, String ch_type) {
		// Cached rows are read under the key type_ch_type, limited to 1000. Empty, missing or
		// literal "null" text counts as no cache; a parse failure also returns null.
		try {
			String infomations = DNDataSource.list_FromDB(type + "_" + ch_type,
					0, 1000, ch_type);
			if (infomations != null && !"".equals(infomations)
					&& !"null".equals(infomations)) {
				return parseJson(infomations, type, ch_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 从网络获取列表数据，成功后写入缓存
	private List getDataFromNet(String type, String ch_type) throws Exception {
		// The request URL is the fm_info_url string with the current item's nid appended, sent
		// with no parameters.
		String url = getResources().getString(R.string.fm_info_url)
				+ mCurrentItem.nid;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String infomations = DNDataSource.list_FromNET(url, params);
		List listItem = parseJson(infomations, type, ch_type);
		// Only a non-empty parse replaces the cache: old rows of listtype type_ch_type are deleted
		// and the raw JSON is stored again. An empty list is returned as null.
		if (listItem != null && listItem.size() > 0) {
			DBHelper.getDBHelper().delete(
					"listinfo",
					"listtype=?",
					new String[] { type + "_" + ch_type });
			DBHelper.getDBHelper().insert(type + "_" + ch_type + "0",
					infomations, type + "_" + ch_type);
		} else {
			listItem = null;
		}
		return listItem;
	}

	/**
	 * A response with code 0 raises DataException with the server's msg; any other code, or no
	 * code, goes on to read the "list" array.
	 */
	public List parseJson(String json, String m_line, String ch_type)
			throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		List<Listitem> listItem = new ArrayList<Listitem>();
		Listitem o;
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.sa = m_line;
			// The try block is inside the loop, so a missing id or title drops only the remaining
			// fields of that entry. The entry is still marked and added, but keeps no 封面
			// list_type.
			try {
				o.nid = obj.getString("id");
				o.title = obj.getString("title");
				if (obj.has("icon")) {
					o.icon = obj.getString("icon");
				}
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				if (obj.has("author")) {
					o.author = obj.getString("author");
				}
				o.list_type = "封面";
			} catch (Exception e) {
			}

			// getMark is called after the fields are filled so the mark can come from them.
			o.getMark();
			listItem.add(o);
		}
		// An empty array becomes null, so callers test for null and size alike.
		if (listItem.size() <= 0) {
			listItem = null;
		}
		return listItem;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding after returning from the article screen re-queries the read state, so titles
		// opened there turn to the read colour.
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
	}

	/**
	 * Each cell's title colour comes from a database count on readitem for that item's n_mark,
	 * queried every time getView binds the cell.
	 */
	public class GridViewAdapter extends BaseAdapter {
		public List<Listitem> datas;
		View head = null;
		boolean hashead;

		public GridViewAdapter(List list) {
			datas = list;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Listitem li = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_fm_info, null);
			}
			TextView text = (TextView) convertView
					.findViewById(R.id.listitem_title);
			text.setText(li.title);
			if (DBHelper.getDBHelper().counts(
					"readitem",
					"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(li.n_mark))
							+ " and read='true'") > 0) {
				text.setTextColor(mContext.getResources().getColor(R.color.readed));
			} else {
				// Unread titles use the theme's listitem_title colour, with 0 as the fallback when
				// the theme does not define it.
				text.setTextColor(typedArray.getColor(0, 0));
			}
			View red_dot = convertView.findViewById(R.id.listitem_indicator);
			if ("true".equals(li.other)) {
				red_dot.setVisibility(View.VISIBLE);
			} else {
				red_dot.setVisibility(View.INVISIBLE);
			}
			View line = convertView.findViewById(R.id.listitem_divider_line);
			// The divider after the last cell is hidden, so dividers appear only between cells.
			if (position == datas.size() - 1) {
				line.setVisibility(View.INVISIBLE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			convertView.setTag(li);
			return convertView;
		}

		public void setHead(View v, boolean hashead) {
			this.head = v;
			this.hashead = hashead;
		}

		/**
		 * Both methods change the list held by the activity's fmInfos, since the adapter keeps
		 * that same reference rather than a copy.
		 */
		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null) {
				datas.clear();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// Every exit, including the title back button, uses the same closing animation.
		super.finish();
		overridePendingTransition(R.anim.come_up_in, R.anim.slide_right_out);
	}
}

/*
 * Shows a news-style article list with an optional header, either one picture or a swipeable
 * picture gallery, and opens the article screen when a header or row is tapped. parseJson turns
 * the server reply into rows and header items, and fillHead copies the header items into headList.
 * One getListHeadview builds the gallery and its dot indicators from headList, and the other
 * builds the single-picture header. Gallery selection is debounced through myHandler before
 * changeIndex updates the caption and dots. Rows alternate between a big-picture and a
 * small-picture layout chosen in parseJson. In favorites mode a long press deletes a row.
 */
package com.ellavel.hqrw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.hqrw.view.HomeGallery;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinglerListFragment extends LoadMoreListFragment<Listitem> {
	TextView Gallery_text;
	LinearLayout Gallery_yuandian;
	HomeGallery list_head_image;
	ImageView[] imageViews;
	GalleryAdapter gallery_adapter;
	FrameLayout.LayoutParams al;
	View headview;
	Gallery.LayoutParams headparam;
	View nodatadefault;
	TypedArray typedArray;
	/**
	 * Index last applied by changeIndex; the rebuilt header restores it.
	 */
	int headindx = 0;
	ArrayList<Listitem> headList = null;
	/**
	 * Latest gallery selection, read by mChangeIndexRunner only when its delayed run fires.
	 */
	int currentIndex;
	int[] attrs = { R.attr.listitem_title };
	/**
	 * Only its run method is used: it is posted to myHandler as a Runnable, so changeIndex runs on
	 * the handler's thread.
	 */
	Thread mChangeIndexRunner = new Thread(new Runnable() {

		@Override
		public void run() {
			changeIndex(currentIndex);
		}
	});
	Handler myHandler = new Handler() {
	};

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment tf = new SinglerListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		// Index 0 of this array is the theme's listitem_title colour, read for unread titles in
		// getListItemview.
		typedArray = mContext.obtainStyledAttributes(attrs);
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// Sizes scale a 480-pixel-wide design to the screen width with integer division; at width
		// 720 the header is 720*277/480 = 415 pixels high.
		int h = width * 277 / 480;
		al = new FrameLayout.LayoutParams(width, h);
		// At width 720 the small icon is 198 by 163 with a 15-pixel margin, and the big icon below
		// is 247 by 199.
		int w_s = width * 132 / 480;
		int h_s = width * 109 / 480;
		int margin = width * 10 / 480;
		mIcon_s_Layout = new RelativeLayout.LayoutParams(w_s, h_s);
		mIcon_s_Layout.setMargins(0, 0, margin, 0);

		int w_b = width * 165 / 480;
		int h_b = width * 133 / 480;
		mIcon_b_Layout = new RelativeLayout.LayoutParams(w_b, h_b);
		mIcon_b_Layout.setMargins(margin, 0, 0, 0);

		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		headparam = new Gallery.LayoutParams(width, h);
		nodatadefault = mMain_layout.findViewById(R.id.nodatadefault);
	}

	@Override
	public void addListener() {
		super.addListener();
		// Deleting by long press is offered only for favorite lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()) .setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Subtracting the header count turns the list position into
									// the adapter's data index before removing the row and its
									// listitemfa record by n_mark.
									mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
									mlistAdapter.notifyDataSetChanged();
									DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark });
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
					// Consumed, so the item click does not also open the article.
					return true;
				}
			});
		}
		// Replaces the inherited handler; every message first hides the loading and no-data views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mLoading.setVisibility(View.GONE);
				nodatadefault.setVisibility(View.GONE);
				switch (msg.what) {
					case 1001:
						update();
						break;
					case 1002:
						if (mlistAdapter != null && mlistAdapter.datas != null && mlistAdapter.datas.size() >= 0) {
						}
						// Removal is wrapped because the footer may already be gone; initfooter
						// then sets up the footer again.
						if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() > 0) {
							try {
								mListview.removeFooterView(mList_footer);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						initfooter();
						break;
					case 1004:
						initfooter();
						if (mlistAdapter != null && mlistAdapter.datas != null && mlistAdapter.datas.size() >= 0) {
						}
						if (!Utils.isNetworkAvailable(mContext)) {
							Utils.showToast(R.string.network_error);
						} else {
							if (msg.obj != null) {
								Utils.showToast(msg.obj.toString());
							} else {
								Utils.showToast(R.string.network_error);
							}
						}
						break;
					case 1006:
						// Adds the footer only when none is attached, so repeated 1006 messages
						// don't stack footers.
						if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() == 0) {
							mListview.addFooterView(mList_footer);
						}
						break;
					case 1007:
						// Queues 1002 so the footer is reset after this toast is shown.
						mHandler.sendEmptyMessage(1002);
						if (msg.obj != null) {
							Utils.showToast(msg.obj.toString());
						} else {
							Utils.showToast(nodata_tip);
						}
						break;
					case 1011:
						if (mlistAdapter != null && mlistAdapter.datas != null) {
							// Drops the old rows and the adapter so update starts from a new
							// adapter.
							mlistAdapter.datas.clear();
							mlistAdapter = null;
						}
						update();
						fillAd(mlistAdapter);
						break;
					default:
						break;
				}
			}

		};
	}

	/**
	 * Holds the row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		View line_l, line_r, line_long_l;
		TextView title, date, des;
		ImageView icon_s, icon_b, icon_frame_s, icon_frame_b;
	}

	private RelativeLayout.LayoutParams mIcon_s_Layout;
	private RelativeLayout.LayoutParams mIcon_b_Layout;

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		ViewHolder holder;
		// Inflation and layout sizing happen only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_singlerlist, null);
			holder.title = (TextView) view.findViewById(R.id.listitem_title);
			holder.date = (TextView) view.findViewById(R.id.listitem_date);
			holder.des = (TextView) view.findViewById(R.id.listitem_des);
			holder.icon_s = (ImageView) view.findViewById(R.id.listitem_icon_s);
			holder.icon_frame_s = (ImageView) view.findViewById(R.id.listitem_frame_s);
			holder.icon_b = (ImageView) view.findViewById(R.id.listitem_icon_b);
			holder.icon_frame_b = (ImageView) view.findViewById(R.id.listitem_frame_b);
			holder.line_l = view.findViewById(R.id.listitem_line_left);
			holder.line_r = view.findViewById(R.id.listitem_line_right);
			holder.line_long_l = view.findViewById(R.id.listitem_line_left_l);
			holder.icon_s.setLayoutParams(mIcon_s_Layout);
			holder.icon_frame_s.setLayoutParams(mIcon_s_Layout);
			holder.icon_b.setLayoutParams(mIcon_b_Layout);
			holder.icon_frame_b.setLayoutParams(mIcon_b_Layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A title is greyed when readitem holds a read='true' record for its n_mark; in favorites
		// mode the theme colour is always used.
		if (DBHelper.getDBHelper().counts("readitem", "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark)) + " and read='true'") > 0 && !mOldtype.startsWith("FAV_TAG")) {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.readed));
		} else {
			int textColor = typedArray.getColor(0, 0);
			holder.title.setTextColor(textColor);
		}
		holder.title.setText(item.title);
		holder.date.setText(item.u_date);
		holder.des.setText(item.des);
		// Each branch sets every icon, frame and line visibility because recycled rows keep the
		// previous row's state.
		if ("big".equals(item.other3)) {
			holder.title.setTextSize(19);
			holder.icon_s.setVisibility(View.GONE);
			holder.icon_frame_s.setVisibility(View.GONE);
			// Pictures load only in picture mode and when the icon path is longer than 10
			// characters.
			if (PerfHelper.getBooleanData("pic_mode_state") && item.icon != null && item.icon.length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, holder.icon_b);
				holder.line_r.setVisibility(View.VISIBLE);
				holder.icon_b.setVisibility(View.VISIBLE);
				holder.icon_frame_b.setVisibility(View.VISIBLE);
				holder.line_l.setVisibility(View.GONE);
				holder.line_long_l.setVisibility(View.GONE);
				holder.line_r.setVisibility(View.VISIBLE);

			} else {
				// Clearing the drawable keeps a recycled row from showing the previous row's
				// picture.
				holder.icon_b.setImageDrawable(null);
				holder.icon_b.setVisibility(View.GONE);
				holder.icon_frame_b.setVisibility(View.GONE);
				holder.line_l.setVisibility(View.GONE);
				holder.line_r.setVisibility(View.GONE);
				holder.line_long_l.setVisibility(View.VISIBLE);
			}

		} else {
			holder.title.setTextSize(19);
			holder.icon_b.setVisibility(View.GONE);
			holder.icon_frame_b.setVisibility(View.GONE);
			if (PerfHelper.getBooleanData("pic_mode_state") && item.icon != null && item.icon.length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, holder.icon_s);
				holder.icon_s.setVisibility(View.VISIBLE);
				holder.icon_frame_s.setVisibility(View.VISIBLE);
				holder.line_l.setVisibility(View.VISIBLE);
				holder.line_r.setVisibility(View.GONE);
				holder.line_long_l.setVisibility(View.GONE);
			} else {
				holder.icon_s.setImageDrawable(null);
				holder.icon_s.setVisibility(View.GONE);
				holder.icon_frame_s.setVisibility(View.GONE);
				holder.line_l.setVisibility(View.GONE);
				holder.line_r.setVisibility(View.GONE);
				holder.line_long_l.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public View getListHeadview(Object obj, int headtype) {
		// The header view is inflated once and reused, but its adapter and dots are rebuilt on
		// every call from headList, which must be non-null.
		if (headview == null)
			headview = LayoutInflater.from(getActivity()).inflate(R.layout.listhead, null);
		list_head_image = (HomeGallery) headview.findViewById(R.id.gallery);
		list_head_image.setLayoutParams(al);
		Gallery_text = (TextView) headview.findViewById(R.id.head_title);
		Gallery_yuandian = (LinearLayout) headview.findViewById(R.id.yuandian);
		gallery_adapter = new GalleryAdapter(headList);
		list_head_image.setAdapter(gallery_adapter);
		imageViews = new ImageView[headList.size()];
		Gallery_yuandian.removeAllViews();
		for (int i = 0; i < headList.size(); i++) {
			imageViews[i] = new ImageView(mContext);
			imageViews[i].setPadding(7, 0, 7, 0);
			imageViews[i].setImageResource(R.drawable.load_n);
			Gallery_yuandian.addView(imageViews[i]);
		}
		// A single picture needs no page indicator, so its only dot is hidden.
		if (headList.size() == 1) {
			imageViews[0].setVisibility(View.GONE);
		}
		list_head_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Listitem item = (Listitem) view.getTag();
				ArrayList<Listitem> allList = new ArrayList<Listitem>();
				// Nothing opens until the list holds data.
				if (mlistAdapter != null && mlistAdapter.datas.size() > 0) {
					allList.addAll(mlistAdapter.datas);
					Listitem aditem = new Listitem();
					aditem.isad = "true";
					allList.remove(aditem);
					// Index 0 of the list data is the placeholder added by fillHead; swapping it
					// for headList puts the gallery items first, so the gallery position is also
					// their index in the list passed on.
					if (headList != null && headList.size() > 0) {
						allList.remove(0);
						allList.addAll(0, headList);
					}
					Intent intent = new Intent();

					intent.setAction(mContext.getResources().getString(R.string.activity_article));
					intent.putExtra("item", item);
					intent.putExtra("items", allList);
					intent.putExtra("position", position);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.sink_out);
				}
			}
		});
		list_head_image.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentIndex = position;
				// Each selection pushes the update back, so swiping quickly ends in one
				// changeIndex for the final picture.
				scheduleChangeIndex(mChangeIndexRunner);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// This restores the last selected head index after the header is rebuilt, or selects the
		// first head when a refreshed head list no longer reaches that index.
		changeIndex(headindx < headList.size() ? headindx : 0);
		return headview;
	}

	/**
	 * Removing the pending run before posting gives a 700 ms debounce with at most one update
	 * queued.
	 */
	public void scheduleChangeIndex(Thread thred) {
		myHandler.removeCallbacks(thred);
		myHandler.postDelayed(thred, 700);
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		ArrayList<Listitem> allList = new ArrayList<Listitem>();
		// With no head list, headsize 1 cancels the -1 below, and the index is the row's adapter
		// index.
		int headsize = 1;
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0) {
			allList.addAll(mlistAdapter.datas);
			if (headList != null && headList.size() > 0) {
				allList.remove(0);
				allList.addAll(0, headList);
				headsize = headList.size();
			}
			Intent intent = new Intent();

			intent.setAction(mContext.getResources().getString(R.string.activity_article));
			intent.putExtra("item", item);
			intent.putExtra("items", allList);
			// With one list header, three head items and a tap at list position 3, the adapter
			// index is 2 and 2+3-1 = 4, the same row once the placeholder is swapped for three
			// head items.
			intent.putExtra("position", position - mListview.getHeaderViewsCount() + headsize - 1);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.sink_out);
		}
		// Returns true even when nothing was opened.
		return true;
	}

	public class GalleryAdapter extends BaseAdapter {
		public static final String IMAGE_CACHE_DIR = "images";
		public List<Listitem> datas;
		boolean hashead;
		View head = null;

		/**
		 * Keeps the passed list itself, so addDatas and deletedatas change headList too.
		 */
		public GalleryAdapter(List list) {
			datas = list;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Listitem li = datas.get(position);
			// Pages are bare ImageViews sized to the header and stretched with FIT_XY; recycled
			// pages are reused as they are.
			if (v == null) {
				v = new ImageView(mContext);
				v.setLayoutParams(headparam);
				((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			String icon = li.icon;
			if (PerfHelper.getBooleanData("pic_mode_state") && icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, ((ImageView) v));
			}
			// The tag carries the item so the gallery click listener can read it from the view.
			v.setTag(li);
			return v;
		}

		public void setHead(View v, boolean hashead) {
			head = v;
			this.hashead = hashead;
		}

		public void addDatas(List list) {
			if (datas != null)
				datas.addAll(list);
			notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null)
				datas.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Needs getListHeadview to have set up the gallery, caption, dots and adapter, and index must
	 * lie inside headList.
	 */
	public void changeIndex(int index) {
		headindx = index;
		list_head_image.setSelection(index);
		Listitem item = headList.get(index);
		Gallery_text.setText(item.title);
		// Every dot is reset to the normal picture, then only the selected one gets the
		// highlighted picture.
		for (int i = 0; i < headList.size(); i++) {
			imageViews[i].setImageResource(R.drawable.load_n);
			if (i == index) {
				imageViews[i].setImageResource(R.drawable.load_h);
			}
		}
		gallery_adapter.notifyDataSetChanged();
	}

	@Override
	public View getListHeadview(Listitem item) {
		// The single-picture header is inflated again on every call.
		View headview = LayoutInflater.from(mContext).inflate(R.layout.listhead_one, null);
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(al);
		if (PerfHelper.getBooleanData("pic_mode_state") && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		}
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code of 0 means failure: the server's msg becomes a DataException and nothing is
		// parsed. Other codes, or none, go on.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}
		String partName = "";
		try {
			// Head and row items get the part name from part_list; if the lookup fails they get an
			// empty name.
			partName = DBHelper.getDBHelper().select("part_list", "part_name", "part_sa=?", new String[] { mParttype });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list array is required, and parsing fails when it is missing.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		if (jsonobj.has("head")) {
			try {
				JSONArray ja = jsonobj.getJSONArray("head");
				// Exactly one head entry gives headtype 0 with a single item. More give headtype 2
				// with a list; an empty array gives no head.
				if (ja.length() == 1) {
					JSONObject jsonhead = ja.getJSONObject(0);
					Listitem head = new Listitem();
					head.nid = jsonhead.getString("id");
					head.title = jsonhead.getString("title");
					head.des = jsonhead.getString("des");
					head.icon = jsonhead.getString("icon");
					head.list_type = partName;
					// Marks are computed after the fields are set, since getMark runs on the
					// filled item.
					head.getMark();
					head.ishead = "true";
					data.obj = head;
					data.headtype = 0;
				} else if (ja.length() > 1) {
					int count = ja.length();
					List<Listitem> li = new ArrayList<Listitem>();
					for (int i = 0; i < count; i++) {
						JSONObject jsonhead = ja.getJSONObject(i);
						Listitem head = new Listitem();
						head.nid = jsonhead.getString("id");
						head.title = jsonhead.getString("title");
						head.des = jsonhead.getString("des");
						head.icon = jsonhead.getString("icon");
						head.list_type = partName;
						head.ishead = "true";
						head.getMark();
						li.add(head);
					}
					data.obj = li;
					data.headtype = 2;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// Each row needs id and title; des, adddate and icon are optional, and a failure among
			// them leaves the rest unset.
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				if (obj.has("icon")) {
					o.icon = obj.getString("icon");
				}
				o.list_type = partName;
			} catch (Exception e) {

			}
			// every fourth item uses the big layout
			if (i % 4 == 0)
				o.other3 = "big";
			else
				o.other3 = "";
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public void fillHead() {
		// A headtype of -1 means no header, and headList goes back to null.
		if (mData.headtype != -1) {
			mHeadType = mData.headtype;
			headList = new ArrayList<Listitem>();
			if (mData.headtype == 0) {
				Listitem head = (Listitem) mData.obj;
				head.ishead = "true";
				// A single head is itself inserted as the first row and is the only head item.
				mData.list.add(0, head);
				headList.add(head);
			} else {
				headobj = mData.obj;
				Listitem head = new Listitem();
				head.ishead = "true";
				// For a gallery, a blank head-marked placeholder takes row 0, and the click
				// handlers later swap it for the gallery items.
				mData.list.add(0, head);
				headList.addAll((List<Listitem>) headobj);
			}
		} else {
			headList = null;
		}

	}
}

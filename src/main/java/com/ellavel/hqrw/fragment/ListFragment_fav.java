/*
 * Shows a list of article entries, used in favorites mode when the old type starts with "FAV_TAG"
 * and as a plain list otherwise. Each row shows title, description, date and source; outside
 * favorites mode a title turns to the read color when the readitem table marks it read. In
 * favorites mode a long press asks for confirmation, then removes the entry from the adapter and
 * from the listitemfa table. addListener installs its own Handler that drives the loading view,
 * the empty placeholder, the footer and toasts by message code. parseJson turns the server reply
 * into a Data with the list items and optional head items.
 */
package com.ellavel.hqrw.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment_fav extends LoadMoreListFragment<Listitem> {

	public static BaseFragment<Listitem> newInstance(String oldtype,String parttype) {
		ListFragment_fav tf = new ListFragment_fav();
		tf.initType(oldtype,parttype);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		// Resolves listitem_title from the current theme; index 0 gives the unread title color,
		// defaulting to 0 when the attribute is unset.
		typedArray = mContext.obtainStyledAttributes(attrs);
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		// Placeholder shown by the handler when the list ends up empty.
		nodatadefault = mMain_layout.findViewById(R.id.nodatadefault);
	}

	TypedArray typedArray;

	int[] attrs = new int[] { R.attr.listitem_title };

	View nodatadefault;

	@Override
	public boolean dealClick(Listitem i, int position) {
		// Only opens the article screen when the adapter has data.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_article));
			intent.putExtra("item", i);
			// Passes the whole list with a position adjusted for headers: with one header,
			// clicking list position 3 sends index 2.
			intent.putExtra("items", (Serializable) mlistAdapter.datas);
			intent.putExtra("position", position
					- mListview.getHeaderViewsCount());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.sink_out);
			return true;
		}
		return false;
	}

	@Override
	public View getListItemview(View view, Listitem li, int index) {
		ViewHolder vh;
		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_fav, null);
			vh.title = (TextView) view.findViewById(R.id.listitem_title);
			vh.date = (TextView) view.findViewById(R.id.listitem_date);
			vh.des = (TextView) view.findViewById(R.id.listitem_des);
			vh.source = (TextView) view.findViewById(R.id.listitem_source);
			vh.line_l = view.findViewById(R.id.listitem_line_left);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// 单引号转义，避免拼接进SQL时出错
		String mark = li.n_mark == null ? null : li.n_mark.replace("'", "''");
		// In favorites mode titles always get the theme color, whatever the read state.
		if (DBHelper.getDBHelper().counts("readitem",
				"n_mark='" + mark + "' and read='true'") > 0
				&& !mOldtype.startsWith("FAV_TAG")) {// 如果是在列表中且有read=true说明是已读
			vh.title.setTextColor(mContext.getResources().getColor(
					R.color.readed));
		} else {
			int color = typedArray.getColor(0, 0);
			vh.title.setTextColor(color);
		}
		vh.title.setText(li.title);
		vh.des.setText(li.des);
		// An empty date uses GONE so the view takes no space in the row.
		if (li.u_date != null && li.u_date.length() > 0) {
			vh.date.setText(li.u_date);
			vh.date.setVisibility(View.VISIBLE);
		} else {
			vh.date.setText("");
			vh.date.setVisibility(View.GONE);
		}
		if (li.list_type != null && li.list_type.length() > 0) {
			vh.source.setText("来自 | " + li.list_type);
		} else {
			vh.source.setText("");
		}
		return view;

	}

	@Override
	public void addListener() {
		super.addListener();
		// 收藏列表长按删除
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,
								View v, final int position, long id) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);
							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The row is removed from the adapter first so the
													// list refreshes at once, then the database row is
													// deleted with n_mark as a bound argument.
													mlistAdapter.datas
															.remove(position
																	- mListview
																			.getHeaderViewsCount());
													mlistAdapter
															.notifyDataSetChanged();
													DBHelper.getDBHelper()
															.delete("listitemfa",
																	"n_mark=?",
																	new String[] { li.n_mark });
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
							// Consumed, so the item click does not also open the entry.
							return true;
						}
					});
		}

		// Replaces the handler for this list; each message first hides the loading view and the
		// placeholder, and each case then shows what it needs.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mLoading.setVisibility(View.GONE);
				nodatadefault.setVisibility(View.GONE);
				switch (msg.what) {
				// 1001: new data arrived, so the list is redrawn.
				case 1001:
					update();
					break;
				// 1002: no more data: shows the placeholder if nothing is loaded, takes off the
				// footer if one is attached, and resets it.
				case 1002:
					if (mlistAdapter == null || mlistAdapter.datas == null
							|| mlistAdapter.datas.size() == 0) {
						nodatadefault.setVisibility(View.VISIBLE);
					}
					if (mListview != null && mList_footer != null
							&& mListview.getFooterViewsCount() > 0) {
						try {
							mListview.removeFooterView(mList_footer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					initfooter();
					break;
				// 1004: load failed: offline gives a network error toast; online shows the message
				// carried by msg.obj, if any.
				case 1004:
					initfooter();
					if (mlistAdapter == null || mlistAdapter.datas == null
							|| mlistAdapter.datas.size() <= 0) {
						nodatadefault.setVisibility(View.VISIBLE);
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
				// 1006: adds the footer only when none is attached, so it is never added twice.
				case 1006:
					if (mListview != null && mList_footer != null
							&& mListview.getFooterViewsCount() == 0) {
						mListview.addFooterView(mList_footer);
					}
					break;
				// 1007: reuses the 1002 handling through a new message, then shows msg.obj or
				// nodata_tip.
				case 1007:
					mHandler.sendEmptyMessage(1002);
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(nodata_tip);
					}
					break;
				// 1011: clears and drops the current adapter, then calls update() and passes
				// fillAd the adapter field as update() left it.
				case 1011:
					if (mlistAdapter != null && mlistAdapter.datas != null) {
						mlistAdapter.datas.clear();
						mlistAdapter = null;
					}
					update();
					fillAd(mlistAdapter);
					break;

				}
			}
		};

	}

	@Override
	public View getListHeadview(Object object, int headtype) {
		// No list header view is built for any head type.
		return null;
	}

	@Override
	public View getListHeadview(Listitem li) {
		return null;
	}

	@Override
	public Data parseJson(String jsonstr) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(jsonstr);
		// A code of 0 marks a server error whose msg is thrown as a DataException.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		Listitem o;
		JSONObject obj;
		JSONArray ja;
		JSONObject jsonhead;
		List<Listitem> li;
		Listitem head;
		int count;
		// Head parsing is wrapped so a malformed head is printed and skipped while the list is
		// still parsed; exactly one head is stored alone with headtype 0, and any other count,
		// including zero, becomes a list with headtype 2.
		if (jsonobj.has("head")) {
			try {
				ja = jsonobj.getJSONArray("head");
				if (ja.length() == 1) {
					jsonhead = ja.getJSONObject(0);
					head = new Listitem();
					head.nid = jsonhead.getString("id");
					head.title = jsonhead.getString("title");
					head.des = jsonhead.getString("des");
					head.icon = jsonhead.getString("icon");
					head.getMark();
					head.ishead = "true";
					data.obj = head;
					data.headtype = 0;
				} else {
					count = ja.length();
					li = new ArrayList<Listitem>();
					for (int i = 0; i < count; i++) {
						jsonhead = ja.getJSONObject(i);
						head = new Listitem();
						head.nid = jsonhead.getString("id");
						head.title = jsonhead.getString("title");
						head.des = jsonhead.getString("des");
						head.icon = jsonhead.getString("icon");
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
		int count1 = jsonay.length();
		for (int i = 0; i < count1; i++) {
			o = new Listitem();
			obj = jsonay.getJSONObject(i);
			// id and title are required; a missing one throws and fails the whole parse.
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			// The optional fields share one try block, so a missing icon also leaves author unset,
			// while des and u_date read before it are kept.
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
				o.author = obj.getString("from");
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	/**
	 * Holds the row's views so getListItemview can fill a recycled row without looking them up
	 * again.
	 */
	class ViewHolder {
		public TextView title, date, des, source;
		public View line_l;
	}
}

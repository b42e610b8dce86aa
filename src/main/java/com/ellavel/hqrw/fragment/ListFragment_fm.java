package com.ellavel.hqrw.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.ellavel.hqrw.ui.FmInfoActivity;
import com.utils.PerfHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The covers ("封面") section: one row per issue cover; a tap opens FmInfoActivity with the item.
 */
public class ListFragment_fm extends LoadMoreListFragment<Listitem> {
	TypedArray typedArray;
	int[] attrs = { R.attr.listitem_title };

	public static BaseFragment<Listitem> newInstance(String info, String partSa) {
		ListFragment_fm tf = new ListFragment_fm();
		tf.initType(info, partSa);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		typedArray = mContext.obtainStyledAttributes(attrs);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows so a cover opened meanwhile shows in the read colour.
		if (mlistAdapter != null) {
			mlistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent(mContext, FmInfoActivity.class);
		intent.putExtra("item", item);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.sink_out);
		return true;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_fm, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		TextView date = (TextView) view.findViewById(R.id.listitem_date);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		if ("true".equals(DBHelper.getDBHelper().select("readitem", "read", "n_mark=?", new String[] { item.n_mark }))) {
			title.setTextColor(mContext.getResources().getColor(R.color.readed));
		} else {
			title.setTextColor(typedArray.getColor(0, 0));
		}
		title.setText(item.title);
		date.setText(item.u_date);
		des.setText(item.des);
		// A recycled row drops the previous cover when this one has none to show.
		if (PerfHelper.getBooleanData("pic_mode_state") && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, icon);
		} else {
			icon.setImageDrawable(null);
		}
		return view;
	}

	/**
	 * {code?, msg?, list: [{id, title, icon?, other?, des?, adddate?, author?}]}: icon is the
	 * row's picture, other the cover image that FmInfoActivity shows.
	 */
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Listitem o = new Listitem();
			o.sa = mParttype;
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			if (obj.has("icon")) {
				o.icon = obj.getString("icon");
			}
			if (obj.has("other")) {
				o.other = obj.getString("other");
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
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
}

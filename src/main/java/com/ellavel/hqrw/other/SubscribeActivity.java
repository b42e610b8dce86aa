/*
 * Subscription screen: every part in the part_list table is listed in part_index order with a
 * check icon. Tapping a row flips its part_type between "1" and "0" and writes it to the database
 * at once. findViews keeps a string snapshot of all part_sa and part_type values. On back,
 * onKeyDown builds the same string from the database and returns result 1 if they match or 2 if
 * not, and LeftAndRightActivity reloads its list on 2. index picks the day or night icon from the
 * two arrays.
 */
package com.ellavel.hqrw.other;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.hqrw.ui.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends MyBaseActivity {

	ArrayList<part> part_list;
	private ListAdapter adapter;
	private ListView listview;
	private String old_part;
	private Context context;
	int index = 0;
	/**
	 * Slot 0 holds the day icon and slot 1 the night icon, chosen by index.
	 */
	int[] check_true = { R.drawable.check_true, R.drawable.check_true_night };
	int[] check_false = { R.drawable.check_false, R.drawable.check_false_night };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_subscribe);
		if (isNightMode) {
			index = 1;
		} else {
			index = 0;
		}
		findViews();
		addListener();
	}

	/**
	 * In-place exchange sort by part_index using Integer.compareTo. The order is numeric, so 2
	 * sorts before 10. Returns the same list.
	 */
	public ArrayList<part> sort(ArrayList<part> arraylist) {
		for (int i = 0; i < arraylist.size(); i++) {
			for (int j = i + 1; j < arraylist.size(); j++) {
				if (arraylist.get(i).part_index.compareTo(arraylist.get(j).part_index) > 0) {
					part temp = arraylist.get(i);
					arraylist.set(i, arraylist.get(j));
					arraylist.set(j, temp);
				}
			}
		}
		return arraylist;
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.listview);
		try {
			part_list = new ArrayList<part>();
			part_list = DBHelper.getDBHelper().select("part_list", part.class, null, 0, 100);
			part_list = sort(part_list);
			adapter = new ListAdapter(part_list);
			listview.setAdapter(adapter);
			old_part = "";
			// snapshot of the subscription state, compared again when leaving
			for (int i = 0; i < part_list.size(); i++) {
				// Example: parts "a_0" with type "1" and "b_1" with type "0" give "a_01,b_10,".
				old_part = old_part + part_list.get(i).part_sa + part_list.get(i).part_type + ",";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow reuses the back-key path so it sets the result too; the null
				// event is not read there.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	private void onClickItem(int position) {
		// The first row, after sorting, cannot be toggled.
		if (position != 0) {
			part p = adapter.datas.get(position);
			if ("1".equals(p.part_type)) {
				adapter.datas.get(position).part_type = "0";
			} else {
				adapter.datas.get(position).part_type = "1";
			}
			adapter.notifyDataSetChanged();
			// p is the same object as the list entry, so the toggled value is the one written.
			DBHelper.getDBHelper().update("part_list", "part_sa", p.part_sa, "part_type", p.part_type);
		}
	}

	private class ListAdapter extends BaseAdapter {
		public List<part> datas;

		public ListAdapter(List<part> list) {
			this.datas = list;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			part p = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_part, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.listitem_title);
			ImageView check = (ImageView) convertView.findViewById(R.id.listitem_check);
			text.setText(p.part_name);
			if ("1".equals(p.part_type)) {
				check.setImageResource(check_true[index]);
			} else {
				check.setImageResource(check_false[index]);
			}
			// The zuixin_2 row always shows the default icon, set after the type-based one and so
			// replacing it.
			if (p.part_sa.equals("zuixin_2")) {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(R.drawable.check_true_moren);
	}
			// Set on every bind so a recycled view toggles its current position; row and icon taps
			// both go to onClickItem.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(position);
				}
			});
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String new_part = "";
			try {
				// The current database state, sorted as the snapshot was, is compared with the
				// snapshot taken in findViews.
				List<part> part_list = sort(DBHelper.getDBHelper().select("part_list", part.class, null, 0, 100));
				for (int i = 0; i < part_list.size(); i++) {
					new_part = new_part + part_list.get(i).part_sa + part_list.get(i).part_type + ",";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the database read throws, new_part stays empty, so result 2 is returned unless
			// the snapshot is empty too.
			if (new_part.equals(old_part)) {
				setResult(1);
			} else {
				setResult(2);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

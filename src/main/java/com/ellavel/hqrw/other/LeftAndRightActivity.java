/*
 * Main screen with a sliding menu: the left list shows parts from the part_list table, and picking
 * one swaps the matching fragment into content_frame. changePartIndex keeps the selection in
 * old_index and old_part. It caches fragments in m_list_frag keyed by part_sa and tags them
 * through part_fragmentId so the FragmentManager can find them again. Coming back from the
 * subscribe screen with result 2 reloads the list. Coming back from settings with a changed
 * day/night mode removes all fragments and rebuilds the layout. The theme is picked from
 * PerfHelper before super.onCreate so the first layout already uses it.
 */
package com.ellavel.hqrw.other;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.hqrw.fragment.ListFragment_fm;
import com.ellavel.hqrw.fragment.ListFragment_zuixin;
import com.ellavel.hqrw.fragment.PicListFragment;
import com.ellavel.hqrw.fragment.SinglerListFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.wb.WeiboFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LeftAndRightActivity extends BaseActivity {
	ListView list_part;
	List<part> part_list;
	ListAdapter adapter;
	TextView title, title_send;
	Map<String, Fragment> m_list_frag;
	Map<String, String> part_fragmentId;
	/**
	 * Fragment shown in content_frame; it is removed before the next one is added.
	 */
	Fragment frag;
	TextView push_state, text;
	Dialog dialog;
	RelativeLayout.LayoutParams rl;
	private Context mContext;
	/**
	 * Mode read at creation; onActivityResult compares it with the stored value to detect a
	 * switch.
	 */
	private String mode = "";

	public LeftAndRightActivity() {
		super(R.string.app_name);
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mode = PerfHelper.getStringData(PerfHelper.P_DATE_MODE);
		if ("night".equals(mode)) {
			setTheme(R.style.AppTheme_Night);
		} else {
			setTheme(R.style.AppTheme_Day);
		}
		super.onCreate(savedInstanceState);
		mContext = this;
		init(false);
	}

	/**
	 * With isChangeMode the part setup waits one second after the layout is rebuilt; the pop-up ad
	 * is scheduled two seconds after every call.
	 */
	private void init(boolean isChangeMode) {
		// menu on the left side
		getSlidingMenu().setMode(0);
		// touch the whole screen to open the menu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setContentView(R.layout.content_frame);
		title = (TextView) findViewById(R.id.title_text);
		title_send = (TextView) findViewById(R.id.title_send);
		list_part = (ListView) findViewById(R.id.list_part);
		// A new cache on each call, so fragments cached before a rebuild are not reused.
		m_list_frag = new HashMap<String, Fragment>();
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		if(isChangeMode){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initPart(isChangeMode);
				}
			},1000);
		}else{
			initPart(isChangeMode);
		}
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(LeftAndRightActivity.this, 4, "");
			}
		}, 2 * 1000);
		list_part.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changePartIndex(position);
			}
		});
	}

	private void findViews() {
		// Maps part_sa to the fragment tag part_name + "_" + part_sa, e.g. name "a" with part_sa
		// "x_0" gets tag "a_x_0".
		part_fragmentId = new HashMap<String, String>();
		for (part p : part_list) {
			part_fragmentId.put(p.part_sa, p.part_name + "_" + p.part_sa);
		}
	}

	private void initPart(boolean isChangeMode) {
		try {
			part_list = new ArrayList<part>();
			// Only rows whose part_type is '1', the ones checked in SubscribeActivity, at most
			// 100.
			part_list = DBHelper.getDBHelper().select("part_list", part.class, "part_type='1'", 0, 100);
			if (adapter == null) {
				adapter = new ListAdapter(part_list);
				list_part.setAdapter(adapter);
			} else {
				// The adapter is kept and only its list is swapped, so the ListView stays bound to
				// the same adapter.
				adapter.datas.clear();
				adapter.datas = part_list;
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViews();
		int index = 0;
		String name = part_list.get(0).part_name;
		// After a reload the previous selection is looked up by name, since its position may have
		// moved; if it is not found, index stays 0.
		if(old_index >= 0 && old_part.length() > 0){
		for (int i = 0; i < part_list.size(); i++) {
			part p = part_list.get(i);
			if (old_part.equals(p.part_name)) {
				index = i;
				name = p.part_name;
				break;
			}
		}
	}
		// Same position: only re-mark it. Moved: move the marker and keep the fragment, as it is
		// the same part. Found at 0 or not found, with old_index not 0: changePartIndex(0) selects
		// the first part and replaces the fragment.
		if(!isChangeMode && old_index != -1){
		if (old_index == index) {
			setOldSatate(old_index, 0);
		}else{
			if (index > 0) {
				setOldSatate(old_index, 1);
				old_index = index;
				old_part = name;
				setOldSatate(old_index, 0);
			} else {
				changePartIndex(0);
			}
		}
		}else{
			// First start or mode change: old_index is reset to -1, so changePartIndex treats the
			// position as new and builds its fragment, reselecting the old position or 0.
			int i = old_index >= 0 ? old_index : 0;
			old_index = -1;
			old_part = "";
			changePartIndex(i);
		}
	}

	/**
	 * -1 means no part selected yet; old_part holds that part's name so it can be found again
	 * after a reload.
	 */
	public int old_index = -1;
	public String old_part = "";

	public void changePartIndex(int index) {
		// Closes the menu first; choosing the part already shown does nothing more.
		getSlidingMenu().showContent(true);
		if (old_index == -1 || old_index != index) {
			if (old_index != -1) {
				setOldSatate(old_index, 1);
			}
			old_index = index;
			old_part = adapter.datas.get(index).part_name;
			setOldSatate(index, 0);
			title.setText(adapter.datas.get(index).part_name);
			String part_sa = adapter.datas.get(index).part_sa;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// A fragment the FragmentManager already holds under this tag is used instead of
			// building a new one.
			Fragment findresult = getSupportFragmentManager().findFragmentByTag(part_fragmentId.get(part_sa));
			if (findresult != null) {
				m_list_frag.put(part_sa, findresult);
			}
			if (!m_list_frag.containsKey(part_sa) || m_list_frag.get(part_sa) == null) {
				// the last character of part_sa is the part type, the rest before "_" is the part name
				int type = Integer.parseInt(part_sa.substring(part_sa.length() - 1, part_sa.length()));
				// Example: "zuixin_2" gives type 2 and info "zuixin". Type 0 builds a
				// SinglerListFragment, type 1 a PicListFragment, and type 2 one of three named
				// fragments.
				String info = part_sa.substring(0, part_sa.length() - 2);
				if (type == 2) {
					if ("zuixin".equals(info)) {
						m_list_frag.put(part_sa, ListFragment_zuixin.newInstance("newest", "zuixin"));
					} else if ("fengmian".equals(info)) {
						m_list_frag.put(part_sa, ListFragment_fm.newInstance(info, part_sa));
					} else if("weibo".equals(info)){
						m_list_frag.put(part_sa, WeiboFragment.newInstance("1647688972",part_sa));
					}
				}
				if (type == 0) {
					m_list_frag.put(part_sa, SinglerListFragment.newInstance(info, part_sa));
				} else if (type == 1) {
					m_list_frag.put(part_sa, PicListFragment.newInstance(info, part_sa));
				}
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag.get(part_sa);
			fragmentTransaction.replace(R.id.content_frame, frag, part_fragmentId.get(part_sa));
			// Lets the commit go through after state is saved, as when reached from
			// onActivityResult through initPart, without throwing.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * State 1 marks the row as unselected and any other value marks it as selected. The flag is
	 * stored as the string "true" or "false". A position left over from a longer list, before the
	 * subscriptions changed, is past the end and has no row to mark.
	 */
	public void setOldSatate(int position, int state) {
		if (position >= adapter.datas.size()) {
			return;
		}
		if (state == 1) {
			adapter.datas.get(position).part_choise = "false";
		} else {
			adapter.datas.get(position).part_choise = "true";
		}
		adapter.notifyDataSetChanged();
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

		/**
		 * Rows are recycled, so both background branches are needed to clear a previous row's
		 * marking.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			part p = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_menu_part, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.m_part);
			text.setText(p.part_name);
			if ("true".equals(p.part_choise)) {
				text.setBackgroundResource(R.drawable.main_part_selector);
			} else {
				text.setBackgroundResource(R.drawable.main_part);
			}
			return convertView;
		}
	}

	/**
	 * Click handler that dispatches on view id. menu_subscribe opens the part screen with request
	 * 1 and title_send the settings screen with request 2. title_choose opens the menu and hides
	 * the keyboard, and either image id shows a dialog with the image from the view's tag.
	 */
	public void things(View view) {
		Intent it = null, it1 = null;
		switch (view.getId()) {
		case R.id.menu_subscribe:
			it1 = new Intent();
			it1.setAction(getResources().getString(R.string.activity_st_part));
			this.startActivityForResult(it1, 1);
			break;
		case R.id.title_send:
			it = new Intent();
			it.setAction(getResources().getString(R.string.activity_setting));
			this.startActivityForResult(it, 2);
			break;
		case R.id.title_choose:
			this.getSlidingMenu().showMenu(true);
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(title.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.wb_myimageview_img:
		case R.id.wb_retweeted__myimageview_img:
			final View _view = LayoutInflater.from(LeftAndRightActivity.this).inflate(R.layout.image, null);
			ImageView image = (ImageView) _view.findViewById(R.id.imageview);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the dialog field, which holds the dialog created below by the time the
					// image is tapped.
					dialog.dismiss();
				}
			});
			dialog = new Dialog(LeftAndRightActivity.this, R.style.c_dialog);
			dialog.setContentView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
			ShareApplication.mImageWorker.loadImage(view.getTag(), image);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open goes to the superclass; otherwise an exit confirmation is shown
		// and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !getSlidingMenu().isMenuShowing()) {
			new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(getString(R.string.exit_message, new String[] { getString(R.string.app_name) }))
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exit broadcasts ACTIVITY_FINSH and stops the time-statistics service
							// before finishing.
							Intent intent = new Intent(com.ellavel.baseui.BaseActivity.ACTIVITY_FINSH);
							sendBroadcast(intent);
							stopService(new Intent(LeftAndRightActivity.this, AppTimeStatisticsService.class));
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SubscribeActivity returns 2 only when the subscriptions changed.
		if (requestCode == 1 && resultCode == 2) {
			initPart(false);
		}
		if (requestCode == 2) {
			String latest_mode = PerfHelper.getStringData(PerfHelper.P_DATE_MODE);
			if (!latest_mode.equals(mode)) {
				mode = latest_mode;
				if ("night".equals(latest_mode)) {
					setTheme(R.style.AppTheme_Night);
				} else {
					setTheme(R.style.AppTheme_Day);
				}
				// All tagged fragments and the shown one are removed so none survive with the old
				// theme. init(true) then rebuilds the layout and reselects the previous position
				// after one second.
				m_list_frag.clear();
				m_list_frag = new HashMap<String, Fragment>();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				for (String key : part_fragmentId.keySet()) {
					Fragment findresult = getSupportFragmentManager().findFragmentByTag(part_fragmentId.get(key));
					if (findresult != null) {
						fragmentTransaction.remove(findresult);
					}
				}
				fragmentTransaction.remove(frag);
				fragmentTransaction.commitAllowingStateLoss();
				init(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

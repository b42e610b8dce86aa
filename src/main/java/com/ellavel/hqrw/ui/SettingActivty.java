/*
 * Builds the settings screen and keeps its checkboxes in step with PerfHelper preferences: push,
 * night mode, no-image mode, text size and one row per share account. onCreate picks the theme
 * from the stored date mode and sets index, which then picks the day or night drawable from each
 * two-item array. init, initShare and initTextSize must run after setContentView because they look
 * up views in the current layout. Toggling night mode stores the new mode, inflates the layout
 * again and reruns those three methods. Cache clearing runs on a worker thread, and unbinding a
 * share account reports back through the handler, which rebuilds the account rows.
 */
package com.ellavel.hqrw.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.io.File;

/**
 * @Description: 设置
 */
public class SettingActivty extends BaseActivity implements OnClickListener {
	ImageView big, middle, samll, push_state, mode_state, mode_img_state;
	LinearLayout manager_bangding_title;
	TextView text;
	Intent intent;

	/**
	 * 0 for day and 1 for night; it indexes every drawable pair below, so each array must keep its
	 * day drawable first.
	 */
	int index = 0;
	int[] check_true = { R.drawable.check_true, R.drawable.check_true_night };
	int[] check_false = { R.drawable.check_false, R.drawable.check_false_night };
	int[] radio_false = { R.drawable.st_textsize_check, R.drawable.st_textsize_check_night };

	int[] setting_center_bg = { R.drawable.st_center_bg, R.drawable.st_center_bg_night };
	int[] setting_botton_bg = { R.drawable.st_botton_bg, R.drawable.st_botton_bg_night };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both the window feature and the theme must be set before setContentView, and the theme
		// before super.onCreate, or the stored mode would not style this layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
			setTheme(R.style.AppTheme_Night);
			index=1;
		} else {
			setTheme(R.style.AppTheme_Day);
			index=0;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
		initShare();
		initTextSize();
	}

	public void init() {
		// The shared byte total is reset first because getFilesInfo only adds to it; the
		// night-mode toggle calls init again and would otherwise count the cache twice.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));
		// Defaults the text size to "m", so initTextSize finds a matching branch on first launch.
		if ("".equals(PerfHelper.getStringData("p_text_setting"))) {
			PerfHelper.setInfo("p_text_setting", "m");
		}
		push_state = (ImageView) findViewById(R.id.st_push_state);
		if (PerfHelper.getBooleanData("p_push_setting")) {
			push_state.setImageResource(check_true[index]);
		} else {
			push_state.setImageResource(check_false[index]);
		}
		mode_state = (ImageView) findViewById(R.id.st_mode_state);
		if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
			mode_state.setImageResource(check_true[index]);
		} else {
			mode_state.setImageResource(check_false[index]);
		}
		mode_img_state = (ImageView) findViewById(R.id.st_mode_img_state);
		// The checkbox is checked when pic_mode_state is false, which the toggle in things reports
		// as no-image mode being on.
		if (PerfHelper.getBooleanData("pic_mode_state")) {
			mode_img_state.setImageResource(check_false[index]);
		} else {
			mode_img_state.setImageResource(check_true[index]);
		}
	}

	public void initTextSize() {
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		findViewById(R.id.big_content).setOnClickListener(this);
		findViewById(R.id.middle_content).setOnClickListener(this);
		// Any stored value among s, m and b replaces this background in the branches below.
		middle.setBackgroundResource(R.drawable.middle_h);
		findViewById(R.id.small_content).setOnClickListener(this);
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			big.setBackgroundResource(radio_false[index]);
			middle.setBackgroundResource(radio_false[index]);
			samll.setBackgroundResource(R.drawable.st_textsize_checked);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(radio_false[index]);
			samll.setBackgroundResource(radio_false[index]);
			middle.setBackgroundResource(R.drawable.st_textsize_checked);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.st_textsize_checked);
			middle.setBackgroundResource(radio_false[index]);
			samll.setBackgroundResource(radio_false[index]);
		}
	}

	@Override
	public void onClick(View v) {
		// Each choice saves its letter and marks only the chosen view as checked, matching the
		// states drawn by initTextSize.
		if (v.getId() == R.id.big_content) { //大
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.st_textsize_checked);
			samll.setBackgroundResource(radio_false[index]);
			middle.setBackgroundResource(radio_false[index]);
		} else if (v.getId() == R.id.middle_content) { //中
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.st_textsize_checked);
			big.setBackgroundResource(radio_false[index]);
			samll.setBackgroundResource(radio_false[index]);
		} else if (v.getId()==R.id.small_content) { //小
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundResource(radio_false[index]);
			middle.setBackgroundResource(radio_false[index]);
			samll.setBackgroundResource(R.drawable.st_textsize_checked);
		}
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Uses the same back handling as the hardware key, which returns result 1 and
			// finishes; the null event is never read on that path.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.setting_search:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_search));
			startActivity(intent);
			break;
		case R.id.setting_mode:
		case R.id.st_mode_state:
			if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
				mode_state.setImageResource(check_false[index]);
				PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "day");
				Utils.showToast("已关闭夜间模式");
				// setTheme does not restyle views that are already inflated, so the layout is
				// inflated again below. index changes here so the rebuilt views take the new
				// mode's drawables.
				setTheme(R.style.AppTheme_Day);
				index = 0;
			} else {
				mode_state.setImageResource(check_true[index]);
				PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "night");
				Utils.showToast("已开启夜间模式");
				setTheme(R.style.AppTheme_Night);
				index=1;
			}
			// Inflating again replaces every view, so init, initShare and initTextSize must all
			// run again to refresh the view fields and listeners.
			setContentView(R.layout.setting);
			init();
			initShare();
			initTextSize();
			break;
		case R.id.setting_mode_img:
		case R.id.st_mode_img_state:
			// The stored flag is flipped, and the checkbox shows the opposite of the new flag, as
			// in init.
			if (PerfHelper.getBooleanData("pic_mode_state")) {
				mode_img_state.setImageResource(check_true[index]);
				PerfHelper.setInfo("pic_mode_state", false);
				Utils.showToast("已开启无图模式");
			} else {
				mode_img_state.setImageResource(check_false[index]);
				PerfHelper.setInfo("pic_mode_state", true);
				Utils.showToast("已关闭无图模式");
			}
			break;
		case R.id.setting_push:
		case R.id.st_push_state:
			// The push checkbox follows p_push_setting directly, with no inversion.
			if (PerfHelper.getBooleanData("p_push_setting")) {
				push_state.setImageResource(check_false[index]);
				PerfHelper.setInfo("p_push_setting", false);
				Utils.showToast("已关闭消息推送");
			} else {
				push_state.setImageResource(check_true[index]);
				PerfHelper.setInfo("p_push_setting", true);
				Utils.showToast("已开启消息推送");
			}
			break;
		case R.id.setting_fav:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_fav));
			startActivity(intent);
			break;
		case R.id.setting_feedback:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_feedback));
			startActivity(intent);
			break;
		case R.id.setting_about:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_about));
			startActivity(intent);
			break;
		case R.id.setting_clear:
			new AlertDialog.Builder(this).setMessage("是否清除缓存？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Utils.showProcessDialog(SettingActivty.this, "正在清除缓存...");
                    // Deleting files and table rows runs off the UI thread. The size label is
                    // reset to 0kb through Utils.h, not from this thread.
                    new Thread() {

						@Override
						public void run() {
							ShareApplication.mImageWorker.mImageCache.clearCaches();
							deleteFilesInfo(FileUtils.sdPath);

							// 数据库里面的数据删除
							DBHelper db = DBHelper.getDBHelper();
							// The tables to clear are named in the app_sql_delete string array, so
							// resources decide what is emptied.
							String[] tables = getApplicationContext().getResources().getStringArray(R.array.app_sql_delete);
							db.deleteall(tables);
							Utils.dismissProcessDialog();
							Utils.showToast("缓存清理完毕");
							Utils.h.post(new Runnable() {
								@Override
								public void run() {
									text.setText("0kb");
								}
							});
						}
					}.start();

                }

            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
			break;
		}
	}

	/**
	 * Deletes every file under the path, depth first, but leaves the directories in place. A path
	 * that is not a listable directory gets null from listFiles and returns at once.
	 */
	public void deleteFilesInfo(String str) {
		File a = new File(str);
		if(a.listFiles()==null) return ;
		for (File file : a.listFiles()) {
			if (file.isDirectory()) {
				deleteFilesInfo(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Running byte total shared by init and getFilesInfo; it is a long, so a large cache does not
	 * overflow it.
	 */
	long size = 0;
	/**
	 * Walks the tree depth first and adds each file's length to size, so callers must set size to
	 * zero before calling.
	 */
	private void getFilesInfo(String str) {
		File a = new File(str);
		if(a.listFiles()==null) return ;
		for (File file : a.listFiles()) {
			if (file.isDirectory()) {
				getFilesInfo(file.getAbsolutePath());
			} else {
				size += file.length();
				System.out.println(file.getAbsoluteFile());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 1 goes back to the caller on every back press, whether it comes from the
			// key or from the title button.
			setResult(1);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onResume() {
		// Rebuilds the account rows on return, so an account bound in the bind screen now shows as
		// bound.
		initShare();
		super.onResume();
	}

	public void initShare() {
		manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		// Cleared first because initShare runs from onCreate, onResume, the theme toggle and the
		// handler; without this the rows would pile up.
		manager_bangding_title.removeAllViews();
		String[] bds = getResources().getStringArray(R.array.article_wb_list_name_sa);
		// sum counts only the rows actually shown, since names starting with wx are skipped below;
		// the last-row check depends on it.
		int sum = bds.length;
		for(String bd: bds){
			if(bd.startsWith("wx")){
				sum--;
			}
		}
		for (int i = 0; i < bds.length; i++) {
			final String bdnamet = bds[i];
			if(bdnamet.startsWith("wx")){
				continue;
			}
			View vi = LayoutInflater.from(this).inflate(R.layout.listitem_share, null);
			ImageView iv = (ImageView) vi.findViewById(R.id.manager_icon);
			TextView tv_name = (TextView) vi.findViewById(R.id.manager_title);
			TextView tv_user = (TextView) vi.findViewById(R.id.manager_name);
			ImageView tv_btn = (ImageView) vi.findViewById(R.id.manager_btn);

			manager_bangding_title.addView(vi);
			vi.setBackgroundResource(setting_center_bg[index]);
			// Paddings are given in dp and converted for this screen: 5 vertical and 12
			// horizontal, while the last row gets 6 on top and 15 at the bottom.
			int h=dip2px(this, 5);
			int w=dip2px(this, 12);
			int b=dip2px(this, 15);
			vi.setPadding(w,h,w, h);
			// Only the last row gets the bottom background and extra bottom padding. With
			// {"sina","qq"}, sum is 2 and the second row added is the last.
			if (manager_bangding_title.getChildCount() == sum) {
				vi.setBackgroundResource(setting_botton_bg[index]);
				vi.setPadding(w, w/2,w, b);
			}
			// The tag carries the account name into the click listener, since each listener reads
			// it from the clicked view.
			vi.setTag(bdnamet);
			if ("sina".equals(bdnamet)) {
				tv_name.setText("分享到新浪微博");
				iv.setImageResource(R.drawable.icon_sina);
			} else if ("qq".equals(bdnamet)) {
				tv_name.setText("分享到腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(bdnamet)) {
				tv_name.setText("人人网");
			} else if ("kaixin".equals(bdnamet)) {
				tv_name.setText("开心网");
			}
			// Per-account keys are the base key plus the account name, for example
			// p_share_state_settingsina. A bound account shows its stored user name and an avatar
			// loaded from the stored image URL with /120 appended.
			if (PerfHelper.getBooleanData("p_share_state_setting" + bdnamet)) {
				tv_btn.setImageResource(check_true[index]);
				tv_user.setText(PerfHelper.getStringData("p_share_name_setting" + bdnamet));
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("p_share_user_image_setting" + bdnamet) + "/120", iv);
			} else {
				tv_user.setText("");
				tv_btn.setImageResource(check_false[index]);
			}
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String sname = v.getTag().toString();
					// Clicking a bound row asks to unbind and waits for the handler. An unbound
					// row opens the bind screen with a URL carrying pid, uid and the account name.
					if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
						WeiboShareDao.bind_unbinded(sname, handler);
					} else {
						String pushbind = "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
						Intent intent = new Intent();
						intent.putExtra("m_mainurl", pushbind + "&sname=" + sname);
						intent.putExtra("sname", sname);
						intent.setAction(getResources().getString(R.string.activity_share_bind));
						startActivity(intent);
					}
				}
			});
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 10000 means the unbind succeeded, so the rows are rebuilt and the account shows
			// unchecked; 10002 only reports the failure.
			case 10000:
				initShare();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5, and adding 0.5 before
		// truncation gives 8.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

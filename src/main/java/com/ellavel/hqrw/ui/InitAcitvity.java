/*
 * Runs the launch screen with a fading text label and a full-screen ad task. It also refreshes the
 * stored section list, table part_list, from the server. When there is no full-screen ad and the
 * ad was not clicked, begin_StartActivity opens the main screen. When the user comes back from a
 * clicked ad, onResume registers push and opens the main screen. initNetPart asks class.php
 * whether sections changed since the stored lastupdate, and only on code 1 downloads the class
 * file, rebuilds the table and saves the new lastupdate.
 */
package com.ellavel.hqrw.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.ad.ShowFullAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.baseui.BaseInitAcitvity;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.part;
import com.ellavel.hqrw.sys.SystemOut;
import com.ellavel.push.PushService;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitAcitvity extends BaseInitAcitvity {
	TextView iv;
	ShowFullAd fad=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		iv = (TextView) findViewById(R.id.init_text);
	}

	@Override
	public void begin_StartActivity() {
		//判断是否有全屏广告
		if (!fad.hasFullAd) {
			//广告未被点击
			if (!fad.isclick) {
				startService(new Intent(this, AppTimeStatisticsService.class));
				Intent i = new Intent();
				this.getResources().getBoolean(R.bool.hashome);
				i.setAction(this.getResources().getString(R.string.activity_main));
				startActivity(i);
				overridePendingTransition(R.anim.init_in, R.anim.init_out);
				finish();
			} 
		}
	}

	@Override
	public void initDataUserInfo() {
		// With no stored user setting, picture mode is turned on and lastupdate is reset to "000",
		// which the next initNetPart call sends to the server.
		if ("".equals(PerfHelper.getStringData("p_user_setting"))) {
			PerfHelper.setInfo("pic_mode_state", true);
			PerfHelper.setInfo("p_second_time_setting", "000");
		}
		super.initDataUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the ad task is created and started once; later resumes reuse the
		// same instance to see whether the user returned from the ad.
		if (fad == null) {
			 fad = new ShowFullAd(iv);
				fad.execute();
			
		}else {
			//判断是否是点击广告返回的
			if (fad.isclick) {
				PushService.push(this);
				startService(new Intent(this, AppTimeStatisticsService.class));
				Intent i = new Intent();
				this.getResources().getBoolean(R.bool.hashome);
				i.setAction(this.getResources().getString(R.string.activity_main));
				startActivity(i);
				overridePendingTransition(R.anim.init_in, R.anim.init_out);
				finish();
			} 
		}
	}

	public void inits() {
		AlphaAnimation ala = new AlphaAnimation(0, 1);
		ala.setDuration(3000);
		iv.startAnimation(ala);
	}

	@Override
	public void initNetPart() {
		try {
			// The server compares the lastupdate query value with its own; only code 1 leads to a
			// download. getPartList throws on failure, so the new lastupdate is not saved then.
			String json = JsonDao.getInfo(getResources().getString(R.string.main)+"/class.php?lastupdate="+PerfHelper.getStringData("p_second_time_setting"));
			JSONObject jsonobj = new JSONObject(json);
			if(jsonobj.has("code")){
				int code = jsonobj.getInt("code");
				if(code==1){
					String class_url=jsonobj.getString("class_file");
					getPartList(getResources().getString(R.string.main)+"/"+class_url);
					PerfHelper.setInfo("p_second_time_setting",jsonobj.getString("lastupdate"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getPartList(String url) throws Exception {
		try {
				String strs = MySSLSocketFactory.getinfo_Get(url);
				if (ShareApplication.debug)
					System.out.println("二级菜单更新    json: " + strs);
				// The class file is a JSON array of sections, each with sa, name and type.
				JSONArray ja = new JSONArray(strs);
				Map<String,part> partMap = new HashMap<String,part>();
				DBHelper db = DBHelper.getDBHelper();
				// 将二级菜单写入表part_list中
				int count = ja.length();
				// Old rows (up to 100) are read only to keep each section's part_type, keyed by
				// part_sa. The table is cleared only once every server entry has been read. An
				// empty server array leaves the table as it was.
				if (count > 0) {
					try {
						ArrayList<part> partlist = new ArrayList<part>();
						partlist = DBHelper.getDBHelper().select("part_list", part.class, null, 0, 100);
						for(part p : partlist){
							partMap.put(p.part_sa, p);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					List<part> partList = new ArrayList<part>();
					for (int i = 0; i < count; i++) {
						JSONObject obj = ja.getJSONObject(i);
						part o = new part();
						o.part_sa = obj.getString("sa");
						o.part_name = obj.getString("name");
						String type = obj.getString("type");
						// The suffix encodes the type into the key, for example sa "news" with
						// type "list" becomes "news_0", and an unknown type gives "_2".
						if("list".equals(type)){
							o.part_sa += "_0";
						}else if("piclist".equals(type)){
							o.part_sa += "_1";
						}else{   //表明没有主列表，如weibo
							o.part_sa += "_2";
						}
						o.part_index = i;
						if(partMap.containsKey(o.part_sa)){
							// remove rather than get, so partMap ends up holding only stored
							// sections the server no longer lists; new sections get part_type "0".
							o.part_type = partMap.remove(o.part_sa).part_type;
						}else{
							o.part_type = "0";
						}
						SystemOut.Out("xxxxxxxxx:"+o.part_name);
						partList.add(o);
					}
					// A stored weibo_2 row that the server did not list is kept and placed after
					// all server entries, at index count.
					part weibo = partMap.get("weibo_2");
					if (weibo != null) {
						weibo.part_index = count;
						partList.add(weibo);
					}
					// Clearing and inserting form one transaction, so a failed insert keeps the
					// old rows.
					SQLiteDatabase sqlite = db.getWritableDatabase();
					sqlite.beginTransaction();
					try {
						if (count > 0) {
							db.delete("part_list", null, null);
						}
						db.insert(partList, "part_list",part.class);
						sqlite.setTransactionSuccessful();
					} finally {
						sqlite.endTransaction();
					}
			}catch(Exception e){
				e.printStackTrace();
				// Thrown on, so that initNetPart does not store the new lastupdate.
				throw e;
			}
	}
}

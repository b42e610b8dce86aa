/*
 * Lists a weibo account's timeline in pages: getDataFromNet asks timeline.php for uid, offset and
 * count, and parseJson turns the list array into WeiboItemInfo rows through WeiboDao.parseStatus.
 * showStatus fills one row, including the retweeted status, and WeiboInfoFragment uses it for its
 * head. A tap passes the item on to WeiBoInfoActivity.
 */
package com.ellavel.wb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.exceptions.DataException;
import com.ellavel.hqrw.weibo.WeiBoInfoActivity;
import com.utils.PerfHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The weibo section: the timeline of one weibo account (its uid is the list's oldtype), newest
 * first, paged by offset and count. A tap opens the status with its comments.
 */
public class WeiboFragment extends LoadMoreListFragment<WeiboItemInfo> {
	public static final String TIMELINE_URL = WeiboDao.WB_URL + "timeline.php";

	public static Fragment newInstance(String uid, String part_sa) {
		WeiboFragment f = new WeiboFragment();
		f.initType(uid, part_sa);
		return f;
	}

	@Override
	public boolean dealClick(WeiboItemInfo item, int position) {
		Intent intent = new Intent(mContext, WeiBoInfoActivity.class);
		// The whole item travels in the intent, so WeiboItemInfo has to be Serializable or
		// Parcelable.
		intent.putExtra("item", item);
		startActivity(intent);
		return true;
	}

	@Override
	public View getListItemview(View view, WeiboItemInfo item, int position) {
		if (view == null) {
			// A given view is reused as is; showStatus sets every visible field again, so nothing
			// of the previous item shows.
			view = LayoutInflater.from(mContext).inflate(R.layout.wb_list_items, null);
		}
		showStatus(view, item);
		return view;
	}

	/**
	 * Fills a wb_list_items view. The picture views carry the large picture's URL as their tag,
	 * which the activities' things() open.
	 */
	public static void showStatus(View v, WeiboItemInfo w) {
		((TextView) v.findViewById(R.id.wb_user_name)).setText(w.name);
		((TextView) v.findViewById(R.id.wb_create_time)).setText(w.created_at);
		((TextView) v.findViewById(R.id.wb_text)).setText(w.text);
		((TextView) v.findViewById(R.id.wb_source)).setText("来自" + w.source);
		((TextView) v.findViewById(R.id.wb_zhuanfa_count)).setText("转发(" + w.reposts_count + ")");
		((TextView) v.findViewById(R.id.wb_pinglun_count)).setText("评论(" + w.comments_count + ")");
		showImage((ImageView) v.findViewById(R.id.wb_user_img), w.profile_image_url, null);
		showImage((ImageView) v.findViewById(R.id.wb_myimageview_img), w.thumbnail_pic, w.bmiddle_pic);
		View retweet = v.findViewById(R.id.wb_status);
		if (w.retweeted == null) {
			retweet.setVisibility(View.GONE);
		} else {
			retweet.setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.wb_zf_username)).setText("@" + w.retweeted.name + "：" + w.retweeted.text);
			showImage((ImageView) v.findViewById(R.id.wb_retweeted__myimageview_img), w.retweeted.thumbnail_pic,
					w.retweeted.bmiddle_pic);
		}
	}

	/** Hides the view when there is no picture; loads it unless no-image mode is on. */
	static void showImage(ImageView iv, String url, String big) {
		// Clearing first keeps a reused view from showing its previous picture while the new one
		// loads.
		iv.setImageDrawable(null);
		if (url == null || url.length() == 0) {
			// Only picture views, the ones given a big value, are hidden when empty; the avatar
			// stays visible and blank.
			if (big != null) {
				iv.setVisibility(View.GONE);
			}
			return;
		}
		iv.setVisibility(View.VISIBLE);
		if (big != null) {
			// An empty big falls back to the thumbnail, e.g. big empty and thumbnail t tags the
			// view with t.
			iv.setTag(big.length() > 0 ? big : url);
		}
		// With pic_mode_state off the view stays visible but shows no picture.
		if (PerfHelper.getBooleanData("pic_mode_state")) {
			ShareApplication.mImageWorker.loadImage(url, iv);
		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		// The timeline always comes from the network.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean flag, String parttype)
			throws Exception {
		// page counts from 0, so page 2 with count 20 asks for offset 40.
		return parseJson(MySSLSocketFactory.getinfo_Get(TIMELINE_URL + "?uid=" + oldtype + "&offset=" + page * count
				+ "&count=" + count));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data d = new Data();
		JSONObject jo = new JSONObject(json);
		// Code 0 means an error carrying msg; an answer without code is read as data.
		if (jo.has("code") && jo.getInt("code") == 0) {
			throw new DataException(jo.getString("msg"));
		}
		JSONArray ja = jo.getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			d.list.add(WeiboDao.parseStatus(ja.getJSONObject(i)));
		}
		return d;
	}
}

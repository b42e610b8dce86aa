/*
 * Shows a status as the list's header and its comments as rows. findView adds the header and an
 * empty adapter so the header appears. Each fetch of page 0 also loads show.php and posts the
 * filled head to the UI thread, then every page reads comments.php by offset. parseJson turns the
 * list into comments holding only name, text and time.
 */
package com.ellavel.wb;

import java.util.ArrayList;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.exceptions.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One weibo status (the list head, from show.php) and its comments (the rows, from comments.php).
 * The status id is the list's oldtype.
 */
public class WeiboInfoFragment extends LoadMoreListFragment<WeiboItemInfo> {
	View head;

	public static WeiboInfoFragment newInstance(String weiboId, String type) {
		WeiboInfoFragment f = new WeiboInfoFragment();
		f.initType(weiboId, type);
		return f;
	}

	/** Reloads the status and the first page of its comments. */
	public void wbreflash() {
		onRefresh();
	}

	@Override
	public void findView() {
		nodata_tip = R.string.comment_list_no;
		super.findView();
		head = LayoutInflater.from(mContext).inflate(R.layout.wb_list_items, null);
		// Not selectable, so taps on the head do not count as item clicks.
		mListview.addHeaderView(head, null, false);
		// A header shows only once the list has an adapter, and update() makes none when there are no comments.
		mListview.setAdapter(new ListAdapter(new ArrayList<WeiboItemInfo>(), mParttype));
	}

	@Override
	public boolean dealClick(WeiboItemInfo item, int position) {
		// Comments open nothing.
		return true;
	}

	@Override
	public View getListItemview(View view, WeiboItemInfo item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wb_comments, null);
		}
		((TextView) view.findViewById(R.id.wb_commenter_name)).setText(item.name);
		((TextView) view.findViewById(R.id.wb_comment)).setText(item.text);
		((TextView) view.findViewById(R.id.wb_comment_time)).setText(item.created_at);
		return view;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		// Comments change after a post, so they always come from the network.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean flag, String parttype)
			throws Exception {
		// Only the first page fetches the status, so loading further pages leaves the head as it
		// is.
		if (page == 0) {
			// The head is filled on the UI thread, also when the status has no comments.
			final WeiboItemInfo status = WeiboDao.parseStatus(new JSONObject(
					MySSLSocketFactory.getinfo_Get(WeiboDao.WB_URL + "show.php?id=" + oldtype)));
			// Parsing happens before the post; a failing show.php throws, and the comments of page
			// 0 are then not fetched.
			mHandler.post(new Runnable() {
				public void run() {
					WeiboFragment.showStatus(head, status);
				}
			});
		}
		// E.g. page 1 with count 10 asks for comments from offset 10.
		return parseJson(MySSLSocketFactory.getinfo_Get(WeiboDao.WB_URL + "comments.php?id=" + oldtype + "&offset="
				+ page * count + "&count=" + count));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data d = new Data();
		JSONObject jo = new JSONObject(json);
		if (jo.has("code") && jo.getInt("code") == 0) {
			throw new DataException(jo.getString("msg"));
		}
		JSONArray ja = jo.getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			WeiboItemInfo c = new WeiboItemInfo();
			// name and text are required; a comment missing either makes getString throw and fails
			// the whole page.
			c.name = o.getString("name");
			c.text = o.getString("text");
			c.created_at = o.optString("created_at");
			d.list.add(c);
		}
		return d;
	}
}

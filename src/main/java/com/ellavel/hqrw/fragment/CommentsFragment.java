/*
 * Loads a paged list of comments for one article from the network and reloads it on every resume.
 * The article id comes from newInstance/init, is written to the saved state under ARTICLE_ID, and
 * is restored in onCreateView only when still null. getDataFromNet builds a commentlist request
 * with the id, offset and count, fetches it through MySSLSocketFactory.getinfo, and parseJson
 * turns the reply into Items with the total count in Data.date. update passes the loaded Data to
 * mOnReflashTotal before the base class refreshes the list.
 */
package com.ellavel.hqrw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends LoadMoreListFragment<Items> {

	public String mArticlid;

	public static final String ARTICLE_ID = "article_id";
	
	public static CommentsFragment newInstance(String articleId) {
		CommentsFragment tf = new CommentsFragment();
		tf.init(articleId);
		return tf;
	}

	public void init(String articleId) {
		this.mArticlid = articleId;
		isShowAD = false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The id is stored before the base state is saved.
		outState.putString(ARTICLE_ID, mArticlid);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// An id already set by init takes precedence over the saved one.
		if (mArticlid == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARTICLE_ID)) {
				mArticlid = savedInstanceState.getString(ARTICLE_ID);
			}
		}
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen refetches the comments, so new comments show without a
		// manual refresh.
		onRefresh();
	}

	@Override
	public void findView() {
		super.findView();
		mListview.setDivider(null);
	}

	@Override
	public boolean dealClick(Items i, int position) {
		// Taps on a comment are consumed and do nothing.
		return true;
	}

	@Override
	public View getListItemview(View view, Items i, int position) {
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_comment, null);
		}
		TextView title = (TextView) view
				.findViewById(R.id.article_comment_title);
		TextView des = (TextView) view.findViewById(R.id.article_comment_des);
		TextView time = (TextView) view.findViewById(R.id.article_comment_time);
		String i_des = i.des;
		// Both a null value and the literal text "null" are shown as empty.
		i_des = (i_des == null || "null".equals(i_des)) ? "" : i_des;
		des.setText(i_des);
		title.setText(i.title);
		time.setText(i.other);
		return view;
	}

	@Override
	public Data getDataFromDB(String url, int offset, int count, String type)
			throws Exception {
		// No local cache is used; null is returned.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String requestMethod, int offset,
			int count, boolean isnotpull, String parttype) throws Exception {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		StringBuffer url_param = new StringBuffer();
		// The url, requestMethod and parttype arguments are not used, and the parameters list
		// stays empty, so everything is sent in the query string.
		url_param.append(Urls.main + "/api_v2.php?action=commentlist");
		url_param.append("&id=");
		url_param.append(mArticlid);
		url_param.append("&offset=");
		// offset is a page index turned into an item offset: page 2 with count 20 sends offset=40.
		url_param.append(offset * count);
		url_param.append("&count=");
		url_param.append(count);

		String strs = MySSLSocketFactory.getinfo(url_param.toString(),
				parameters);
		return parseJson(strs);
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data d = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code of 0 marks a server error, and its msg is thrown as a DataException; a reply
		// without code is parsed normally.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// Stays "" when the reply has no count; the total is carried in Data.date.
		String total = "";
		if (jsonobj.has("count")) {
			total = jsonobj.getString("count");
		}
		// A reply without "list" throws a JSONException, and so does a missing name, content or
		// adddate in any entry.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		Items o;
		ArrayList<Items> al = new ArrayList<Items>();
		JSONObject obj;
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			obj = jsonay.getJSONObject(i);
			o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		d.date = total;
		return d;
	}

	@Override
	public void update() {
		// mOnReflashTotal must be assigned before the first load completes, since it is called
		// here without a null check.
		mOnReflashTotal.onReflash(mData);
		super.update();
	}

	public OnReflashTotal mOnReflashTotal;

	/**
	 * Receives the whole Data, whose date field holds the total comment count as a string.
	 */
	public interface OnReflashTotal {
		void onReflash(Data mData);
	}
}

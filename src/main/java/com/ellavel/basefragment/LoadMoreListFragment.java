/*
 * Adds paging to BaseFragment. onCreateView shows the stored first page from the database at once,
 * then posts loadPage(0), so the network load starts after the view is in place. loadPage runs on
 * a new thread, calls getDataFromNet, keeps the result in mData and mPage, and reports by message
 * code to mHandler, which updates the list, the footer and the empty view on the main thread.
 * isloading is set before each load and cleared when a result or error arrives.
 */
package com.ellavel.basefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;

/**
 * A list that loads page by page: the stored copy of the first page is shown at once, then the
 * network is asked; a footer asks for the next page; a pull down at the top reloads the first
 * page. Results reach mHandler as 1001 (page in mData), 1011 (first page replacing the list),
 * 1002 (no more pages), 1006 (more pages), 1004 (error, obj the message or null) and 1007 (no
 * data).
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	protected View mList_footer;
	/** Page size: rows asked per page. */
	protected int mLength = 10;
	/** On a later page, fewer rows than this means there is no more. */
	protected int mFooter_limit = 10;
	/**
	 * True from the start of a load until its result is shown or fails; loadMore and onRefresh
	 * return early while it is set.
	 */
	protected boolean isloading = false;
	/** Index of the last page shown. */
	int mPage = 0;
	View mFooter_pb;
	TextView mFooter_text;
	float mPullStartY = -1;

	/** Subclasses may replace it in addListener; every message is sent to the current one. */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the spinner and the empty view first; each case then shows only
			// what it needs.
			mLoading.setVisibility(View.GONE);
			View nodatadefault = mMain_layout.findViewById(R.id.nodatadefault);
			if (nodatadefault != null) {
				nodatadefault.setVisibility(View.GONE);
			}
			boolean empty = mlistAdapter == null || mlistAdapter.datas.size() == 0;
			switch (msg.what) {
			case 1001:
				update();
				break;
			case 1002:
				if (empty && nodatadefault != null) {
					nodatadefault.setVisibility(View.VISIBLE);
				}
				// Removing the footer stops the scroll listener from asking for more, since that
				// listener checks for a footer.
				if (mListview.getFooterViewsCount() > 0) {
					mListview.removeFooterView(mList_footer);
				}
				initfooter();
				break;
			case 1004:
				initfooter();
				if (empty && nodatadefault != null) {
					nodatadefault.setVisibility(View.VISIBLE);
				}
				if (msg.obj != null && Utils.isNetworkAvailable(mContext)) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast(R.string.network_error);
				}
				break;
			case 1006:
				if (mListview.getFooterViewsCount() == 0) {
					mListview.addFooterView(mList_footer);
				}
				break;
			case 1007:
				// 1007 reuses the footer and empty-view handling of 1002; that message runs after
				// this one.
				mHandler.sendEmptyMessage(1002);
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast(nodata_tip);
				}
				break;
			case 1011:
				// The old rows are cleared and the adapter dropped, so update builds a new adapter
				// and onupdate fills the head again from the reloaded page.
				if (mlistAdapter != null) {
					mlistAdapter.datas.clear();
					mlistAdapter = null;
				}
				update();
				fillAd(mlistAdapter);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The stored copy shows first; the network load starts once it is on screen.
		isloading = true;
		try {
			// The database copy is read on the main thread; any failure just means there is no
			// stored copy.
			mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
		} catch (Exception e) {
			e.printStackTrace();
			mData = null;
		}
		if (mData != null) {
			mHandler.sendEmptyMessage(1001);
		}
		// Posted after 1001, so the stored copy is shown before the first network request starts.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadPage(0);
			}
		});
		return v;
	}

	@Override
	public void findView() {
		super.findView();
		mList_footer = LayoutInflater.from(mContext).inflate(R.layout.list_footer, mListview, false);
		mFooter_pb = mList_footer.findViewById(R.id.footer_pb);
		mFooter_text = (TextView) mList_footer.findViewById(R.id.footer_text);
		mList_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	@Override
	public void addListener() {
		super.addListener();
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolled to the footer: ask for the next page.
				if (scrollState == SCROLL_STATE_IDLE && mListview.getFooterViewsCount() > 0
						&& view.getLastVisiblePosition() >= view.getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Pull to refresh: a drag down by a sixth of the list's height that starts with the list at
		// its top reloads the first page when the finger lifts.
		mListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// For example, a 1200-pixel list needs a drag of more than 200 pixels; a
					// cancelled gesture resets the start without refreshing.
					boolean pulled = mPullStartY >= 0 && event.getY() - mPullStartY > v.getHeight() / 6;
					mPullStartY = -1;
					if (pulled && action == MotionEvent.ACTION_UP) {
						onRefresh();
					}
				} else if (mPullStartY < 0 && mListview.getFirstVisiblePosition() == 0
						&& (mListview.getChildCount() == 0 || mListview.getChildAt(0).getTop() >= 0)) {
					mPullStartY = event.getY();
				}
				return false;
			}
		});
	}

	/**
	 * Shows mData: the first page (no adapter yet) makes the adapter, a later page is appended;
	 * then 1002 or 1006 tells whether a footer for more is wanted.
	 */
	public void update() {
		initfooter();
		mLoading.setVisibility(View.GONE);
		if (mData != null) {
			onupdate(mData);
			mListview.setTag(mOldtype);
			isloading = false;
			if (mlistAdapter == null) {
				mlistAdapter = new ListAdapter(mData.list, mParttype);
				mListview.setAdapter(mlistAdapter);
				// On the first page, fewer than mLength rows means no more pages (1002), for
				// example 7 of 10; a full page shows the footer (1006).
				mHandler.sendEmptyMessage(mData.list.size() < mLength ? 1002 : 1006);
			} else {
				mlistAdapter.addDatas(mData.list);
				mHandler.sendEmptyMessage(mData.list.size() < mFooter_limit ? 1002 : 1006);
			}
		}
	}

	public void initfooter() {
		mFooter_pb.setVisibility(View.GONE);
		mFooter_text.setText(R.string.list_footer_more);
	}

	/** The stored copy of the first page from listinfo, or null. */
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		// The key is type_part; for example, oldtype "news" and parttype "1" give "news_1", the
		// same key getDataFromNet stores under.
		String json = DNDataSource.list_FromDB(oldtype + "_" + parttype, 0, 1000, parttype);
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		return parseJson(json);
	}

	/**
	 * Page `page` (0, 1, 2...) of `count` items. FAV_TAG types are the favourites in listitemfa;
	 * others are asked from url with type, part, offset and count, and a first page is stored in
	 * listinfo for the next start.
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean flag, String parttype) throws Exception {
		if (oldtype.startsWith("FAV_TAG")) {
			// The FAV_TAG prefix is cut off and the rest names the favourites list; nothing is
			// stored for these.
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		}
		// offset is page times count, so page 2 with count 10 asks for rows 20 to 29; a url that
		// already has a query string gets & instead of ?.
		String json = MySSLSocketFactory.getinfo_Get(url + (url.contains("?") ? "&" : "?") + "type=" + oldtype + "&part=" + parttype
				+ "&offset=" + page * count + "&count=" + count);
		Data d = parseJson(json);
		if (page == 0) {
			String listtype = oldtype + "_" + parttype;
			// The first page replaces any earlier copy of this list: rows are deleted by listtype,
			// then the new one is inserted under listtype plus "0".
			DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { listtype });
			DBHelper.getDBHelper().insert(listtype + "0", json, listtype);
		}
		return d;
	}

	/** Reloads the first page; the result replaces the list (1011). */
	public void onRefresh() {
		if (isloading) {
			return;
		}
		mLoading.setVisibility(View.VISIBLE);
		loadPage(0);
	}

	/** Safe from any thread: the reload starts on the main thread. */
	public void reFlush() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		});
	}

	void loadMore() {
		if (isloading) {
			return;
		}
		mFooter_pb.setVisibility(View.VISIBLE);
		mFooter_text.setText(R.string.list_footer_loading);
		// Asks for the page after the last one shown; mPage changes only when that page brings
		// rows.
		loadPage(mPage + 1);
	}

	void loadPage(final int page) {
		isloading = true;
		final String url = mContext.getResources().getString(R.string.list_url);
		new Thread() {
			@Override
			public void run() {
				try {
					Data d = getDataFromNet(url, mOldtype, page, mLength, page == 0, mParttype);
					// An empty first page means no data (1007, with a toast); an empty later page
					// means the end (1002).
					if (d == null || d.list == null || d.list.size() == 0) {
						isloading = false;
						mHandler.sendEmptyMessage(page == 0 ? 1007 : 1002);
						return;
					}
					mPage = page;
					mData = d;
					mHandler.sendEmptyMessage(page == 0 ? 1011 : 1001);
				} catch (DataException e) {
					isloading = false;
					mHandler.sendMessage(mHandler.obtainMessage(1004, e.getMessage()));
				} catch (Exception e) {
					e.printStackTrace();
					isloading = false;
					mHandler.sendEmptyMessage(1004);
				}
			}
		}.start();
	}
}

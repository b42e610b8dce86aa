/*
 * Base of the app's list screens, generic in the row type T. onCreateView drops any old adapter,
 * inflates the layout and calls findView and then addListener, which subclasses extend. The types
 * given by initType survive re-creation through the saved state. The inner ListAdapter wraps the
 * given list and asks the fragment for each row view, giving the head row at index 0 its own view
 * type so it is never recycled as a normal row.
 */
package com.ellavel.basefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hqrw.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

import java.util.List;

/**
 * A list screen: inflates layout_id (or the default list layout), then runs findView and
 * addListener; rows come from getListItemview, the head row from getListHeadview, taps go to
 * dealClick.
 */
public abstract class BaseFragment<T> extends Fragment {
	/** Set by a subclass before super.onCreateView; 0 means the default list layout. */
	public int layout_id = 0;
	/** The toast shown when a load brings no rows. */
	public int nodata_tip = R.string.no_data;
	/** The ad stand-in shows no ad, so fillAd adds no row whatever this says. */
	protected boolean isShowAD = true;
	protected Context mContext;
	protected ListView mListview;
	protected View mMain_layout;
	protected View mLoading;
	protected ListAdapter mlistAdapter;
	/** The page just parsed, read on the main thread by update. */
	protected Data mData;
	protected String mOldtype;
	protected String mParttype;
	/** -1: no head; 0: one head item at index 0; otherwise a gallery head built from headobj. */
	protected int mHeadType = -1;
	protected Object headobj;

	/**
	 * Call before the view is made; LoadMoreListFragment builds its queries from both values.
	 */
	public void initType(String oldtype, String parttype) {
		mOldtype = oldtype;
		mParttype = parttype;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment re-created by the system gets its types back from the saved state.
		if (savedInstanceState != null && mOldtype == null) {
			initType(savedInstanceState.getString("oldtype"), savedInstanceState.getString("parttype"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("oldtype", mOldtype);
		outState.putString("parttype", mParttype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment kept by its activity gets a new view here, so the old adapter is dropped.
		mlistAdapter = null;
		mContext = getActivity();
		// Whatever layout is used must hold the views findView looks up (list_id_list and
		// loading), or addListener fails.
		mMain_layout = inflater.inflate(layout_id != 0 ? layout_id : R.layout.list_loadmoresinglerlist, container, false);
		findView();
		addListener();
		return mMain_layout;
	}

	public void findView() {
		mListview = (ListView) mMain_layout.findViewById(R.id.list_id_list);
		mLoading = mMain_layout.findViewById(R.id.loading);
	}

	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer views carry no item.
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					dealClick((T) item, position);
				}
			}
		});
	}

	/** Called by update before the adapter is made; a first page (no adapter yet) gets its head. */
	public void onupdate(Data d) {
		// mlistAdapter is null only for the first page after a view is made or after a 1011
		// reload, so the head is filled once per fresh list.
		if (mlistAdapter == null) {
			fillHead();
		}
	}

	/** Rows without a head: nothing to insert. */
	public void fillHead() {
	}

	/** The ad stand-in shows no ad, so no ad row is added. */
	public void fillAd(ListAdapter adapter) {
	}

	/** position is the ListView position, header views included. */
	public boolean dealClick(T item, int position) {
		return false;
	}

	/**
	 * convertView may be a recycled normal row (type 0) or null; the returned view is shown as it
	 * is.
	 */
	public abstract View getListItemview(View convertView, T item, int position);

	public View getListHeadview(Object headobj, int headtype) {
		return null;
	}

	public View getListHeadview(T item) {
		return null;
	}

	public abstract Data parseJson(String json) throws Exception;

	public class ListAdapter extends BaseAdapter {
		/** The list given to the constructor, kept as it is. */
		public List<T> datas;

		@SuppressWarnings("unchecked")
		public ListAdapter(List data, String parttype) {
			datas = data;
		}

		@SuppressWarnings("unchecked")
		public void addDatas(List list) {
			// New rows are appended to the same list object the caller gave, so the caller's list
			// grows too.
			datas.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, 0 for normal rows and 1 for the head, so ListView keeps separate
			// recycle pools.
			return 2;
		}

		/** 1 for the head row (index 0, a Listitem marked ishead, while a head is set), else 0. */
		@Override
		public int getItemViewType(int position) {
			Object o = datas.get(position);
			// For example, mHeadType 2 with row 0 a Listitem whose ishead is "true" gives type 1;
			// the same row with mHeadType -1, or at index 1, gives 0.
			if (position == 0 && mHeadType != -1 && o instanceof Listitem && "true".equals(((Listitem) o).ishead)) {
				return 1;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T item = datas.get(position);
			if (getItemViewType(position) == 1) {
				// A head view is built fresh each time, because convertView is not passed on.
				// mHeadType 0 builds it from the row item; other values build it from headobj.
				return mHeadType == 0 ? getListHeadview(item) : getListHeadview(headobj, mHeadType);
			}
			return getListItemview(convertView, item, position);
		}
	}
}

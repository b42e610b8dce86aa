package com.ellavel.datasource;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

import org.apache.http.NameValuePair;

import java.util.List;

public class DNDataSource {

	/** Favourites of one show_type ("0" articles, "1" picture sets), newest first, page by page of count items. */
	public static Data list_Fav(String showType, int page, int count) throws Exception {
		Data d = new Data();
		d.list = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type=?",
				new String[] { showType }, "rowid desc", page * count, count);
		return d;
	}

	/** Sets column of the existing row of n_mark; it inserts nothing. */
	public static void updateRead(String table, String n_mark, String column, String value) {
		DBHelper.getDBHelper().update(table, "n_mark", n_mark, column, value);
	}

	/** Adds a readitem row for n_mark, with htmltext s, when there is none. */
	public static void insertRead(String n_mark, String s) {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, "readitem", "n_mark=?", new String[] { n_mark }) == 0) {
			ContentValues cv = new ContentValues();
			cv.put("n_mark", n_mark);
			cv.put("htmltext", s);
			db.insert("readitem", null, cv);
		}
	}

	/**
	 * The JSON cached by DBHelper.insert(key, json, listtype) under key listtype + offset (the page),
	 * "" when there is none.
	 */
	public static String list_FromDB(String listtype, int offset, int count, String ch_type) throws Exception {
		return DBHelper.getDBHelper().select("listinfo", "json", "listkey=?", new String[] { listtype + offset });
	}

	/** Posts params to url and returns the answer. */
	public static String list_FromNET(String url, List<NameValuePair> params) throws Exception {
		return MySSLSocketFactory.getinfo(url, params);
	}
}

package com.ellavel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.app.ShareApplication;
import com.hqrw.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database. The schema comes from R.array.appconfig_sql; rows of entity
 * classes map their public fields to columns of the same name.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hqrw.db";
	private static final int DB_VERSION = 1;
	private static DBHelper dbHelper;
	private final Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** A new application context (a new process, or a new test) gets a new helper. */
	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null || dbHelper.context != ShareApplication.mContext) {
			dbHelper = new DBHelper(ShareApplication.mContext);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : context.getResources().getStringArray(R.array.appconfig_sql)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String sql : context.getResources().getStringArray(R.array.appconfig_sql_upgrade)) {
			db.execSQL(sql);
		}
		onCreate(db);
	}

	/** Rows of table matching the raw where (or all rows) in insertion order, from offset, at most limit. */
	public <T> ArrayList<T> select(String table, Class<T> cls, String where, int offset, int limit) throws Exception {
		return select(table, cls, where, null, null, offset, limit);
	}

	public <T> ArrayList<T> select(String table, Class<T> cls, String where, String[] args, String orderBy,
			int offset, int limit) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy, offset + "," + limit);
		try {
			while (c.moveToNext()) {
				T o = cls.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == Integer.class || t == int.class) {
						f.set(o, c.getInt(i));
					} else if (t == Long.class || t == long.class) {
						f.set(o, c.getLong(i));
					} else {
						f.set(o, c.getString(i));
					}
				}
				list.add(o);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The value of column in the first matching row, "" when there is none. */
	public String select(String table, String column, String where, String[] args) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null, "1");
		try {
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getString(0);
			}
			return "";
		} finally {
			c.close();
		}
	}

	public long counts(String table, String whereSql) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, whereSql);
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	public void deleteall(String[] tables) {
		for (String table : tables) {
			getWritableDatabase().delete(table, null, null);
		}
	}

	public <T> void insert(List<T> rows, String table, Class<T> cls) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (T row : rows) {
				db.insertOrThrow(table, null, values(row, cls));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Caches a raw JSON answer in listinfo under key (list type + page); DNDataSource.list_FromDB reads it. */
	public void insert(String key, String json, String listtype) {
		ContentValues cv = new ContentValues();
		cv.put("listkey", key);
		cv.put("listtype", listtype);
		cv.put("json", json);
		getWritableDatabase().insert("listinfo", null, cv);
	}

	public void insertObject(Object row, String table) throws Exception {
		getWritableDatabase().insertOrThrow(table, null, values(row, row.getClass()));
	}

	public void update(String table, String keyColumn, String keyValue, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		getWritableDatabase().update(table, cv, keyColumn + "=?", new String[] { keyValue });
	}

	private static ContentValues values(Object row, Class<?> cls) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : fields(cls)) {
			Object v = f.get(row);
			if (v == null) {
				cv.putNull(f.getName());
			} else if (v instanceof Integer) {
				cv.put(f.getName(), (Integer) v);
			} else if (v instanceof Long) {
				cv.put(f.getName(), (Long) v);
			} else {
				cv.put(f.getName(), v.toString());
			}
		}
		return cv;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		return list;
	}
}

/*
 * Stores search keywords in tb_key, with the keyword as primary key and the time it was saved, and
 * returns the newest ones. Saving a keyword that is already stored replaces its row and refreshes
 * its time, so each keyword is held once. Each method gets the shared helper, which must already
 * be initialized, and closes the database when it is done.
 */
package com.weltano.yfl.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltano.yfl.database.SQLDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

// 关键字
public class SearchKeyDao {

	/** 表名 */
	public static final String TABLE_NAME = "tb_key";

	public static final String KEY_TEXT = "key";

	public static final String KEY_DATE = "date";

	// 创建表
	public boolean createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(TABLE_NAME).append("(").append(KEY_TEXT).append(" text primary key,").append(KEY_DATE).append(" text);");
		boolean successful = true;
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			successful = false;
		}
		return successful;
	}

	/** 插入关键字 */
	public boolean insert(String key) {
		boolean successful = true;
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		try {
			// 添加一条新的记录
			ContentValues values = new ContentValues();
			values.put(KEY_TEXT, key);
			// The current time in milliseconds is put into the text column date, and query sorts
			// by this value.
			values.put(KEY_DATE, System.currentTimeMillis());
			db.replaceOrThrow(TABLE_NAME, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			successful = false;
		} finally {
			db.close();
		}
		return successful;
	}

	/** 查询最近的12条记录 */
	public List<String> query() {
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getReadableDatabase();
		// "limit 0,12" skips no rows and takes at most 12, so the newest twelve keywords come back
		// newest first.
		String sql = "select " + KEY_TEXT + " from " + TABLE_NAME + " order by " + KEY_DATE + " desc limit 0,12;";
		Cursor cursor = db.rawQuery(sql, null);
		int TEXT = cursor.getColumnIndex(KEY_TEXT);
		List<String> datas = new ArrayList<String>();
		while (cursor.moveToNext()) {
			datas.add(cursor.getString(TEXT));
		}
		cursor.close();
		db.close();
		return datas;
	}

	/** 清空历史记录 */
	public void clear() {
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

}

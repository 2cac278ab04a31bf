/*
 * Maps download records to rows of tb_download and back, with one method per operation. Each read
 * or write gets the shared helper through SQLDatabaseHelper.getInstance, so the helper must be
 * initialized first, and each closes the database before returning. Both inserts replace any row
 * that has the same _id; the batch insert runs inside one transaction, so a failure rolls back
 * every row. update matches rows by _id, and the reads rebuild DownloadEntity objects column by
 * column.
 */
package com.weltano.yfl.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltano.yfl.database.SQLDatabaseHelper;
import com.weltano.yfl.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadDao {

	/** 表名 */
	public static final String TABLE_NAME = "tb_download";

	/**
	 * Integer primary key. The entity's own id is written here, so inserting an existing id
	 * replaces that row.
	 */
	public static final String KEY_ID = "_id";

	public static final String KEY_PKG = "pkg";

	public static final String KEY_URL = "url";

	public static final String KEY_LOGO = "logo";

	public static final String KEY_NAME = "name";

	public static final String KEY_SCORE = "score";

	public static final String KEY_INTRO = "intro";

	public static final String KEY_FILE_PATH = "filePath";

	/**
	 * downSize and fileSize are integer columns, written from the entity and read back with
	 * getLong.
	 */
	public static final String KEY_DOWN_SIZE = "downSize";

	public static final String KEY_FILE_SIZE = "fileSize";

	public static final String KEY_STATE = "state";

	/**
	 * 创建表
	 */
	public boolean createTable(SQLiteDatabase db) {
		// The DDL is built from the KEY_ constants, so its column names match those used by
		// insert, update and the queries.
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(TABLE_NAME).append("(").append(KEY_ID).append(" integer primary key,").append(KEY_PKG).append(" text,").append(KEY_URL).append(" text,").append(KEY_LOGO).append(" text,").append(KEY_NAME).append(" text,").append(KEY_SCORE).append(" float,").append(KEY_INTRO).append(" text,").append(KEY_FILE_PATH).append(" text,").append(KEY_DOWN_SIZE).append(" integer,").append(KEY_FILE_SIZE).append(" integer,").append(KEY_STATE).append(" integer);");
		boolean successful = true;
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed create, such as when the table already exists, is reported as false instead
			// of being thrown.
			successful = false;
		}
		return successful;
	}

	/**
	 * 插入数据
	 */
	public boolean insert(DownloadEntity data) {
		boolean successful = true;
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		try {
			// 添加一条新的记录
			ContentValues values = new ContentValues();
			values.put(KEY_ID, data.getId());
			values.put(KEY_PKG, data.getPkg());
			values.put(KEY_URL, data.getUrl());
			values.put(KEY_LOGO, data.getLogo());
			values.put(KEY_NAME, data.getGamename());
			values.put(KEY_SCORE, data.getScore());
			values.put(KEY_INTRO, data.getIntro());
			values.put(KEY_FILE_PATH, data.getPath());
			values.put(KEY_DOWN_SIZE, data.getDownloaded());
			values.put(KEY_FILE_SIZE, data.getSize());
			values.put(KEY_STATE, data.getState());
			// replaceOrThrow removes any row whose primary key conflicts and inserts this one. SQL
			// errors arrive as SQLException and become false below.
			db.replaceOrThrow(TABLE_NAME, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			successful = false;
		} finally {
			// This closes the helper's cached connection; the next call to getWritableDatabase or
			// getReadableDatabase opens it again.
			db.close();
		}
		return successful;
	}

	/**
	 * 批量插入数据
	 */
	public boolean insert(Collection<DownloadEntity> datas) {
		boolean successful = true;
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		// All rows commit together, or none do if any replaceOrThrow throws. An empty collection
		// commits nothing and returns true.
		db.beginTransaction();
		try {
			// 添加新的记录
			for (DownloadEntity data : datas) {
				ContentValues values = new ContentValues();
				values.put(KEY_ID, data.getId());
				values.put(KEY_PKG, data.getPkg());
				values.put(KEY_URL, data.getUrl());
				values.put(KEY_LOGO, data.getLogo());
				values.put(KEY_NAME, data.getGamename());
				values.put(KEY_SCORE, data.getScore());
				values.put(KEY_INTRO, data.getIntro());
				values.put(KEY_FILE_PATH, data.getPath());
				values.put(KEY_DOWN_SIZE, data.getDownloaded());
				values.put(KEY_FILE_SIZE, data.getSize());
				values.put(KEY_STATE, data.getState());
				db.replaceOrThrow(TABLE_NAME, null, values);
			}
			// This is reached only if every row succeeded; without the mark, endTransaction rolls
			// back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			successful = false;
		} finally {
			// endTransaction must come before close. It commits when the transaction was marked
			// successful and rolls back otherwise.
			db.endTransaction();
			db.close();
		}
		return successful;
	}

	/**
	 * 更新表
	 */
	public boolean update(DownloadEntity data) {
		boolean successful = true;
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_PKG, data.getPkg());
			values.put(KEY_URL, data.getUrl());
			values.put(KEY_LOGO, data.getLogo());
			values.put(KEY_NAME, data.getGamename());
			values.put(KEY_SCORE, data.getScore());
			values.put(KEY_INTRO, data.getIntro());
			values.put(KEY_FILE_PATH, data.getPath());
			values.put(KEY_DOWN_SIZE, data.getDownloaded());
			values.put(KEY_FILE_SIZE, data.getSize());
			values.put(KEY_STATE, data.getState());
			String where = KEY_ID + "=?";
			String[] whereValues = { String.valueOf(data.getId()) };
			// _id is left out of the values, so the key never changes. The affected-row count is
			// not checked, so an id with no row still returns true.
			db.update(TABLE_NAME, values, where, whereValues);
		} catch (SQLException e) {
			e.printStackTrace();
			successful = false;
		} finally {
			db.close();
		}
		return successful;
	}

	/**
	 * 根据id查询数据
	 * @return  DownloadEntity
	 */
	public DownloadEntity query(int id) {
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getReadableDatabase();
		String where = KEY_ID + "=?";
		String[] values = { String.valueOf(id) };
		// Passing null as the column list selects every column.
		Cursor cursor = db.query(TABLE_NAME, null, where, values, null, null, null);

		// Column positions are looked up by name, so the reads below do not depend on the table's
		// column order.
		int ID = cursor.getColumnIndex(KEY_ID);
		int PKG = cursor.getColumnIndex(KEY_PKG);
		int URL = cursor.getColumnIndex(KEY_URL);
		int LOGO = cursor.getColumnIndex(KEY_LOGO);
		int NAME = cursor.getColumnIndex(KEY_NAME);
		int SCORE = cursor.getColumnIndex(KEY_SCORE);
		int INTRO = cursor.getColumnIndex(KEY_INTRO);
		int FILE_PATH = cursor.getColumnIndex(KEY_FILE_PATH);
		int DOWN_SIZE = cursor.getColumnIndex(KEY_DOWN_SIZE);
		int FILE_SIZE = cursor.getColumnIndex(KEY_FILE_SIZE);
		int STATE = cursor.getColumnIndex(KEY_STATE);

		DownloadEntity entity = null;
		// _id is the primary key, so at most one row matches. null is returned when no row
		// matches.
		if (cursor.moveToNext()) {
			entity = new DownloadEntity();
			entity.setId((cursor.getInt(ID)));
			entity.setPkg((cursor.getString(PKG)));
			entity.setUrl((cursor.getString(URL)));
			entity.setLogo(cursor.getString(LOGO));
			entity.setGamename(cursor.getString(NAME));
			entity.setScore(cursor.getFloat(SCORE));
			entity.setIntro((cursor.getString(INTRO)));
			entity.setPath((cursor.getString(FILE_PATH)));
			entity.setDownloaded((cursor.getLong(DOWN_SIZE)));
			entity.setSize((cursor.getLong(FILE_SIZE)));
			entity.setState((cursor.getInt(STATE)));
		}
		cursor.close();
		db.close();
		return entity;
	}

	/**
	 * 查询记录
	 * @return List<DownloadEntity>
	 */
	public List<DownloadEntity> query() {

		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int ID = cursor.getColumnIndex(KEY_ID);
		int PKG = cursor.getColumnIndex(KEY_PKG);
		int URL = cursor.getColumnIndex(KEY_URL);
		int LOGO = cursor.getColumnIndex(KEY_LOGO);
		int NAME = cursor.getColumnIndex(KEY_NAME);
		int SCORE = cursor.getColumnIndex(KEY_SCORE);
		int INTRO = cursor.getColumnIndex(KEY_INTRO);
		int FILE_PATH = cursor.getColumnIndex(KEY_FILE_PATH);
		int DOWN_SIZE = cursor.getColumnIndex(KEY_DOWN_SIZE);
		int FILE_SIZE = cursor.getColumnIndex(KEY_FILE_SIZE);
		int STATE = cursor.getColumnIndex(KEY_STATE);
		// An empty table gives an empty list, not null.
		List<DownloadEntity> datas = new ArrayList<DownloadEntity>();
		DownloadEntity entity = null;
		while (cursor.moveToNext()) {
			entity = new DownloadEntity();
			entity.setId((cursor.getInt(ID)));
			entity.setPkg((cursor.getString(PKG)));
			entity.setUrl((cursor.getString(URL)));
			entity.setLogo(cursor.getString(LOGO));
			entity.setGamename(cursor.getString(NAME));
			entity.setScore(cursor.getFloat(SCORE));
			entity.setIntro(cursor.getString(INTRO));
			entity.setPath(cursor.getString(FILE_PATH));
			entity.setDownloaded(cursor.getLong(DOWN_SIZE));
			entity.setSize(cursor.getLong(FILE_SIZE));
			entity.setState(cursor.getInt(STATE));
			datas.add(entity);
		}
		cursor.close();
		db.close();
		return datas;
	}

	/** 获取记录条数 */
	public int getCount() {
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getReadableDatabase();
		// The count is found by querying every row and column, then reading the cursor size.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	// 删除
	public void delete(int id) {
		SQLiteDatabase db = SQLDatabaseHelper.getInstance().getWritableDatabase();
		String where = KEY_ID + "=?";
		// Concatenating the int with "" gives the same text as String.valueOf, for example 7 gives
		// "7".
		String[] values = { id + "" };
		// If no row has this id, nothing is removed and nothing is reported.
		db.delete(TABLE_NAME, where, values);
		db.close();
	}
}

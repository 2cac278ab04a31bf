/*
 * Holds one process-wide SQLiteOpenHelper for the file yfl.db. initialize must run once with a
 * Context before any getInstance call, and the DAO classes call getInstance on every operation.
 * When the database file is first created, onCreate builds the download table and then the
 * search-keyword table.
 */
package com.weltano.yfl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.database.dao.SearchKeyDao;

public class SQLDatabaseHelper extends SQLiteOpenHelper {

    /** 数据库文件名 */
    public static final String DATABASE_NAME = "yfl.db";

    /** 版本号 */
    public static final int DATABASE_VERSION = 2;

    private static SQLDatabaseHelper database = null;

    public static void initialize(Context context) {
        // A second initialize call is ignored, so the Context passed first is the one kept.
        if (database == null) {
            database = new SQLDatabaseHelper(context);
        }
    }

    public static SQLDatabaseHelper getInstance() {
        if (database == null) {
            throw new NullPointerException("database has not been initialized!");
        }
        return database;
    }

    private SQLDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建下载表
        new DownloadDao().createTable(db);
        // 创建关键字表
        new SearchKeyDao().createTable(db);
    }

    /**
     * The body is empty, so raising DATABASE_VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

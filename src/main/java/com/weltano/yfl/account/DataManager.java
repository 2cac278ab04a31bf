/*
 * Persists Account data in two places: a SharedPreferences file and table "a" of an SQLite file
 * whose path comes from Util.getPath. A write first saves preferences, then opens the database,
 * finds the row by local id or user id, and updates or inserts it with a salted password blob.
 * Reads go through getReadableDatabase, which prefers a writable open. Both open paths need
 * mounted external storage, hold this object's lock, and use mIsInitializing to reject nested
 * opens. Each public call opens and closes its own database.
 */
package com.weltano.yfl.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.provider.BaseColumns;

import java.util.Random;

public class DataManager  {

    /**
     * Column names of table "a", reused as preference keys by saveAccountInn. C1 holds the salt in
     * the table but the user id in preferences, and C2 holds the user id in the table but the
     * hidden password in preferences.
     */
    static final String C1 = "cloumn1";
    static final String C2 = "cloumn2";
    static final String C3 = "cloumn3";
    static final String C4 = "cloumn4";
    static final String C5 = "cloumn5";
    static final String C6 = "cloumn6";

    /**
     * A file below this version is created (version 0) or passed to onUpgrade on a writable open.
     * A read-only open of such a file fails.
     */
    private static final int mNewVersion = 4;

    /**
     * True only while an open is in progress under the lock, so a nested open from onCreate,
     * onUpgrade or onOpen throws instead of recursing.
     */
    private boolean mIsInitializing;

   
    
    /**
     * Passes a null database, so the private overload opens and closes its own connection.
     */
    public void insertAccount(Account account, Context context,String ac) {

        
        insertAccount(null, account, context);
        
    }
  

    
    /**
     * Returns {C5 value, _id} of the first row whose C2 equals num. The C5 value is 1 for a
     * warning and 0 otherwise. Both slots stay 0 when no row matches or the database can't be
     * opened.
     */
    public long[] queryWarning(long num) {

        long auto[]=new long[2];
        // Null when storage isn't mounted or the open fails. In that case the query is skipped.
        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            Cursor cs = db.query("a", new String[] { C5, "_id" }, C2 + " = " + num, null, null, null,
                    null);

            if (cs != null) {
                if (cs.moveToFirst()) {
                    auto[0]= cs.getInt(0);
                    auto[1]= cs.getLong(1);
                }
                cs.close();
            }
        }

        if (db != null) {
            db.close();
        }

        return auto;
    }
    
    
   

    /**
     * Mirrors the account into preferences: user id, hidden password, warning flag as 1 or 0, and
     * the getName result. It overwrites the previous values, so only the last saved account is
     * kept there.
     */
    private void saveAccountInn(
                                Context context, Account account) {
        SharedPreferences sp = context.getSharedPreferences("cetting", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(C1, account.userid);
        edit.putString(C2, account.mHidePwd);
        edit.putInt(C3, account.mWarning?1:0);
        edit.putString(C6, account.getName());
        // commit writes synchronously, so the preferences are stored before the database step
        // starts.
        edit.commit();

    }

  


    /**
     * Builds the row values without the salt and password, which the caller adds. C4 is the time
     * in ten-second units cast to int, so 123,456 ms gives 12.
     */
    private static ContentValues toContentValues(Account account) {
        ContentValues content = new ContentValues();
        content.put(C4, (int) (System.currentTimeMillis() / 10000));
        content.put(C5, account.mWarning?1:0);
        content.put(C6, account.getName());
        content.put(C2, account.userid);
        return content;
    }

    
    /**
     * Does nothing for a null account. Preferences are written before the database opens, so they
     * are still saved if the open returns null. The password must be non-null.
     */
    private void insertAccount(SQLiteDatabase db, Account account, Context context) {

        if (account == null) {
            return;
        }

        if (context != null) {
            saveAccountInn(context, account);
        }

        // A caller-supplied database stays open. Only one opened here is closed at the end.
        boolean provided = (db != null);
        if (!provided) {
            db = getWritableDatabase();
        }

        if (db != null) {
            
            // A positive local id names the row directly. Otherwise the row is looked up by user
            // id, and 0 means no row exists yet.
            long id = account.mlocalId;
            if (id <= 0) {
                id = check(db, account.userid);
            }
            ContentValues values = toContentValues(account);

            // A fresh salt of 4 to 13 random bytes is drawn on every save, so the same password
            // gives a different stored blob each time.
            Random ran = new Random();
            final int len = 4 + ran.nextInt(10);
            byte salt[] = new byte[len];
            ran.nextBytes(salt);
            values.put(C1, salt);
            // enPwd reads password bytes up to index 31, so a password of fewer than 32 bytes
            // throws ArrayIndexOutOfBoundsException.
            byte pass[] = enPwd(salt,account.mHidePwd.getBytes());
            values.put(C3, pass);
            if (id > 0) {
                updateRow(db, values, id);
            } else {
                db.insert("a", "_id", values);
            }

            if (!provided) {
                db.close();
            }

        }

    }

    /**
     * Returns the _id of the first row whose C2 equals userid, or 0 when there is none or db is
     * null.
     */
    private long check(SQLiteDatabase db, long userid) {
        long id = 0;

        if (db != null) {
            Cursor cs = db.query("a", new String[] { "_id" },C2 + "=" + userid, null, null, null,
                    null);

            if (cs != null) {
                if (cs.moveToFirst()) {
                    id = cs.getLong(0);
                }
                cs.close();
            }
        }

        return id;
    }

    /**
     * Builds a 34-byte record: the first two salt bytes and two mixed bytes are placed
     * into the password bytes at an offset derived from the salt.
     */
    private static byte[] enPwd(byte[] keys,byte[] Bpwd) {
        // The salt offset is |keys[0]+keys[1]| % 30, so it is 0 to 29. For example, keys 10 and
        // -25 give 15. Then data[0..14] is Bpwd[0..14], data[15..16] is the two salt bytes,
        // data[17..18] is Bpwd[15..16] mixed with the salt, and data[19..33] is Bpwd[17..31].
        int key = keys[0]+keys[1];
        if (key<0){
            key=-key;
        }
        key = key % 30;
        byte data[] = new byte[34];
        System.arraycopy(Bpwd,0,data,0,key);
        data[key]=keys[0];
        data[key+1]=keys[1];
        data[key+2]=(byte)(keys[0]+Bpwd[key]-255);
        data[key+3]=(byte)(keys[1]+Bpwd[key+1]-255);
        // Copies 30-key bytes starting at key+2, so the output always ends with Bpwd[31] at index
        // 33 whatever the offset.
        System.arraycopy(Bpwd, key+2, data,key+4,34-key-4);
        return data;
    }



    
    /**
     * Replaces the columns in values on the row with this _id. Columns not in values keep their
     * old contents.
     */
    private void updateRow(SQLiteDatabase db, ContentValues values, long id) {

        if (db != null) {
            db.update("a", values, "_id = " + id, null);
        }

    }

    /**
     * Returns null when storage isn't writable or any exception occurs during the open. On success
     * the caller owns the returned database and must close it.
     */
    private SQLiteDatabase getWritableDatabase() {

        if (!check(true)) {
            return null;
        }

        SQLiteDatabase db = null;

        synchronized (this) {
            if (mIsInitializing) {
                throw new IllegalStateException("getWritableDatabase called recursively");
            }

            boolean success = false;

            try {
                mIsInitializing = true;
                String path = Util.getPath("abcdefg");
                db = SQLiteDatabase.openOrCreateDatabase(path,null);
                int version = db.getVersion();
                // Version 0 means a new file and gets the full schema. A lower non-zero version
                // goes to onUpgrade. Setting the version inside the transaction means a failed
                // create leaves it at 0, so the next open tries again.
                if (version < mNewVersion) {
                    db.beginTransaction();
                    try {
                        if (version == 0) {
                            onCreate(db);
                        } else {
                            onUpgrade(db, version, mNewVersion);
                        }
                        db.setVersion(mNewVersion);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                onOpen(db);
                success = true;
                // The finally block still runs after this return. It clears the guard but leaves
                // the database open because success is true.
                return db;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mIsInitializing = false;
                // Closes a database that was opened but failed during setup, so a failed call
                // leaves no open handle.
                if (!success && (db != null)) {
                    db.close();
                }
            }
        }
    }

    /**
     * A write needs storage in the mounted state. A read also accepts a read-only mount.
     */
    private boolean check(boolean write) {

        boolean dbAvailable = false;
        String str = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(str)) {
            dbAvailable = true;
        } else if (!write && Environment.MEDIA_MOUNTED_READ_ONLY.equals(str)) {
            dbAvailable = true;
        }

        return dbAvailable;

    }

    /**
     * Tries a writable open first, under the same reentrant lock. It falls back to a read-only
     * open only if that returns null or throws SQLiteException.
     */
    private SQLiteDatabase getReadableDatabase() {

        if (!check(false)) {
            return null;
        }

        synchronized (this) {
            if (mIsInitializing) {
                throw new IllegalStateException("getReadableDatabase called recursively");
            }

            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                if (db != null) {
                    return db;
                }
             } catch (SQLiteException e) {
                e.printStackTrace();
             }

            try {
                mIsInitializing = true;
                String path = Util.getPath("abcdefg");
                
                    db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                
                // A read-only file can't be created or upgraded, so an outdated version throws.
                // The catch below turns that into a null result.
                if (db.getVersion() < mNewVersion) {
                    throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " +
                        mNewVersion + ": " + path);
                }
                onOpen(db);
                return db;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                mIsInitializing = false;
            }
        }
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables
     * should happen.
     * 
     * @param db The database.
     */
    private void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("a");
        builder.append(" (");
        // Each row gets an auto-increment _id, which check, updateRow and queryWarning use to
        // address it.
        builder.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        builder.append(",  ").append(C1).append(" integer");
        builder.append(",").append(C2).append(" BLOB");
       
        builder.append(",").append(C3).append(" BLOB");
        builder.append(", ").append(C4).append(",integer");
        builder.append(",").append(C5).append(" integer");
        builder.append(",").append(C6).append(" BLOB");
       builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Called when the database is opened. Does nothing.
     * 
     * @param db The database.
     */
    private void onOpen(SQLiteDatabase db) {

    }

    /**
     * Upgrades an existing database to the new schema; currently does nothing.
     * 
     * @param db The database.
     * @param oldVersion The old schema version.
     * @param newVersion The new schema version.
     */
    private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

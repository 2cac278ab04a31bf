/*
 * Stores one account's username, password, type and encryption flag in the private "account.pref"
 * preferences file. Getters read the stored values directly. Setters and clear stage changes on
 * one shared editor that is created lazily, and nothing is written until commit() is called.
 */
package com.weltano.yfl.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户账号信息管理
 * 
 */
public class AccountPreference {

	private static final String PREF_NAME = "account.pref";
	private static final String KEY_USERNAME= "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ENCRYPT = "encrypt";

	private SharedPreferences mSharedPreferences;
	/**
	 * Created by the first setter or clear call and kept afterwards; until commit() runs, the
	 * getters still return the previously stored values.
	 */
	private SharedPreferences.Editor mEditor;

	public AccountPreference(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public String getUsername() {
		return mSharedPreferences.getString(KEY_USERNAME, "");
	}

	public String getPassword() {
		return mSharedPreferences.getString(KEY_PASSWORD, "");
	}

	/**
	 * Returns 0 when no type has been stored.
	 */
	public int getType() {
		return mSharedPreferences.getInt(KEY_TYPE, 0);
	}
	
	public boolean isEncrypted(){
		return mSharedPreferences.getBoolean(KEY_ENCRYPT, false);
	}

	public void setUsername(String username) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_USERNAME, username);
	}

	public void setPassword(String password) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_PASSWORD, password);
	}

	public void setType(int type) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putInt(KEY_TYPE, type);
	}
	
	public void setEncrypted(boolean bool){
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putBoolean(KEY_ENCRYPT, bool);
	}

	/**
	 * Staged like the setters. Under the SharedPreferences.Editor contract, the clear is applied
	 * before the other staged puts at commit, whatever order the calls were made in.
	 */
	public void clear() {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.clear();
	}

	/**
	 * Writes synchronously; does nothing if no setter or clear has ever been called on this
	 * instance.
	 */
	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
		}
	}
}

/*
 * Keeps the logged-in user's id, user name, nickname, phone, gender, avatar, login time, token and
 * type in the private "user.pref" preferences file. Getters read committed values, returning ""
 * for strings and 0 for type when nothing is stored. Setters and clear() stage changes on one
 * editor that is created lazily and shared by all of them. Nothing reaches the file until commit()
 * is called, so a getter called before that still sees the old value.
 */
package com.weltano.yfl.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户登录信息管理
 * 
 */
public class UserPreference {

	/**
	 * A separate file from account.pref, so the "type" key here is independent of the one
	 * AccountPreference stores.
	 */
	private static final String PREF_NAME = "user.pref";
	
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME= "userName";
	private static final String KEY_NICKNAME= "nickName";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_LOGIN_TIME = "loginTime";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_TYPE = "type";

	private SharedPreferences mSharedPreferences;
	/**
	 * Reused after commit, so one instance can stage and commit several times.
	 */
	private SharedPreferences.Editor mEditor;

	public UserPreference(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public String getId() {
		return mSharedPreferences.getString(KEY_ID, "");
	}
	
	public void setId(String id) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_ID, id);
	}
	
	public String getUserName() {
		return mSharedPreferences.getString(KEY_USERNAME, "");
	}

	public void setUserName(String userName) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_USERNAME, userName);
	}
	
	public String getNickName() {
		return mSharedPreferences.getString(KEY_NICKNAME, "");
	}
	
	public void setNickName(String nickName) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_NICKNAME, nickName);
	}
	
	public String getPhone() {
		return mSharedPreferences.getString(KEY_PHONE, "");
	}
	
	public void setPhone(String phone) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_PHONE, phone);
	}
	
	public String getGender() {
		return mSharedPreferences.getString(KEY_GENDER, "");
	}
	
	public void setGender(String gender) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_GENDER, gender);
	}
	
	public String getToken() {
		return mSharedPreferences.getString(KEY_TOKEN, "");
	}

	public void setToken(String token) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_TOKEN, token);
	}
	
	public String getAvatar() {
		return mSharedPreferences.getString(KEY_AVATAR, "");
	}
	
	public void setAvatar(String avatar) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_AVATAR, avatar);
	}
	
	public String getLoginTime() {
		return mSharedPreferences.getString(KEY_LOGIN_TIME, "");
	}
	
	public void setLoginTime(String loginTime) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putString(KEY_LOGIN_TIME, loginTime);
	}
	
	/**
	 * Returns 0 when no type has been stored.
	 */
	public int getType() {
		return mSharedPreferences.getInt(KEY_TYPE, 0);
	}
	
	public void setType(int type) {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.putInt(KEY_TYPE, type);
	}
	
	/**
	 * Stages removal of every key in user.pref. At commit the clear is applied before any puts
	 * staged on the same editor, so clear(), then setId(x), then commit() leaves only the id.
	 */
	public void clear() {
		if (mEditor == null) {
			mEditor = mSharedPreferences.edit();
		}
		mEditor.clear();
	}

	/**
	 * Writes synchronously. If no setter or clear has ever been called on this instance, the
	 * editor is null and nothing happens.
	 */
	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
		}
	}
}

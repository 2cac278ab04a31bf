/*
 * Reads and writes four interface switches in the private "setting.pref" preferences file, through
 * static methods that take a Context. Each getter returns its flag with a default: false for the
 * provinces flow mode and true for the other three. Each setter opens its own editor, puts one
 * flag and commits at once. Unlike the account and user classes, no separate commit call is
 * needed, and a value just set is seen by the next read.
 */
package com.weltano.yfl.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 界面设置管理
 * 
 */
public class SettingPreference{

	private static final String PREF_NAME= "setting.pref";
	private static final String KEY_PROVINCES_FLOW = "provinces_flow_mode";
	private static final String KEY_SILENT_INSTALL = "silent_install";
	private static final String KEY_SHOW_DANMAKU = "provinces_show_danmaku";
	private static final String KEY_DELETE_PACKAGE = "provinces_delete_package";
	
	/**
	 * Looked up on every call; within a process the platform returns the same preferences object
	 * for the same name.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static boolean isProvincesFlowMode(Context context) {
		SharedPreferences pref = getPreferences(context);
		return pref.getBoolean(KEY_PROVINCES_FLOW, false);
	}
	
	public static boolean isSilentInstall(Context context) {
		SharedPreferences pref = getPreferences(context);
		// Defaults to true while nothing is stored, so silent install stays on until it is set to
		// false.
		return pref.getBoolean(KEY_SILENT_INSTALL, true);
	}
	
	public static boolean isShowDanmaku(Context context) {
		SharedPreferences pref = getPreferences(context);
		return pref.getBoolean(KEY_SHOW_DANMAKU, true);
	}
	
	public static boolean isDelPackage(Context context) {
		SharedPreferences pref = getPreferences(context);
		return pref.getBoolean(KEY_DELETE_PACKAGE, true);
	}
	
	public static void setProvincesFlowMode(Context context, boolean bool) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_PROVINCES_FLOW, bool);
		// commit writes to storage on the calling thread before returning, so setters should be
		// kept off time-critical paths.
		editor.commit();
	}
	
	public static void setSilentInstall(Context context, boolean bool) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_SILENT_INSTALL, bool);
		editor.commit();
	}
	
	public static void setShowDanmaku(Context context, boolean bool) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_SHOW_DANMAKU, bool);
		editor.commit();
	}
	
	public static void setDelPackage(Context context, boolean bool) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_DELETE_PACKAGE, bool);
		editor.commit();
	}
	
}

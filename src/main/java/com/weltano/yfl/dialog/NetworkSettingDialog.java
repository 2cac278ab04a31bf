/*
 * Shows a dialog saying the network is unavailable. Its settings button opens the system network
 * settings, and both buttons dismiss the dialog, as does a touch outside it. The static show
 * builds a new instance on each call; the constructor runs init to set up the dialog before show
 * displays it.
 */
package com.weltano.yfl.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;

public class NetworkSettingDialog {
	private Context context;
	private MaterialDialog dialog;

	private NetworkSettingDialog(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		dialog = new MaterialDialog(context);
		dialog.setCanceledOnTouchOutside(true).setTitle("网络提示信息").setMessage("网络不可用，如果继续，请先设置网络！").setPositiveButton(R.string.setting, new MaterialDialog.OnClickListener() {
			@Override
			public void onClick(MaterialDialog dialog, View v) {
				startSettingAction(context);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
			@Override
			public void onClick(MaterialDialog dialog, View v) {
				dialog.dismiss();
			}
		});
	}

	void startSettingAction(Context context) {
		Intent intent;
		// Above API level 10 (GINGERBREAD_MR1), the standard Wi-Fi settings action is used. On
		// older versions, the settings app's WirelessSettings screen is opened by explicit
		// component with a VIEW action.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // 3.0以上直接打开WiFi设置界面
			intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	public static void show(Context context) {
		// No reference is kept after show, so every call makes and displays a separate dialog.
		new NetworkSettingDialog(context).dialog.show();
	}
}

/*
 * Shows a non-cancelable loading dialog with no dimmed background. Its spinner view becomes
 * visible only 800 ms after the dialog is built. Callers keep the returned dialog so they can
 * dismiss it.
 */
package com.weltano.yfl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.weltano.yfl.R;
import com.weltano.yfl.view.RotationView;

public class LoadingDialog extends Dialog {

	private RotationView mLoadingView;

	// 显示、创建对话框
	public static LoadingDialog show(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	private LoadingDialog(Context context) {
		super(context, R.style.LoadingDialogStyle);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_loading);
		mLoadingView = (RotationView) findViewById(R.id.loading);

		// 延迟800毫秒显示加载视图
		Handler handler = new Handler();
		// Handler() binds to the Looper of the thread that builds the dialog, so the visibility
		// change runs on that thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}, 800);
	}
}

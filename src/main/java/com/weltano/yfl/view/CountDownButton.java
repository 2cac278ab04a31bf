/*
 * A button that disables itself and counts down whole seconds on its own text, then restores the
 * original text and re-enables. start posts the first tick to the handler, and each tick in
 * notifyCountDown posts the next one a second later until the count reaches zero.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.weltano.yfl.BaseHandlerReference;

public class CountDownButton extends Button {
	private int remainingSec;
	private String buttonText = "";
	private Handler handler = new CountDownHandler(this);

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownButton(Context context) {
		super(context);
	}

	/**
	 * Ignored while disabled, so a running count cannot restart; sec is clamped to 0..99 to fit
	 * two digits.
	 */
	public void start(int sec) {
		if (isEnabled()) {
			setEnabled(false);
			remainingSec = Math.max(0, Math.min(99, sec));
			buttonText = getText().toString();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Example: start(3) shows 03, 02 and 01 a second apart, and the fourth tick restores the saved
	 * text; start(0) restores it at once.
	 */
	private void notifyCountDown() {
		if (remainingSec > 0) {
			setText(String.format("%02d", remainingSec));
			handler.sendEmptyMessageDelayed(1, 1000);
			remainingSec--;
		} else {
			remainingSec = 0;
			setText(buttonText);
			setEnabled(true);
		}
	}
	
	static class CountDownHandler extends BaseHandlerReference<CountDownButton> {
		public CountDownHandler(CountDownButton reference) {
			super(reference);
		}

		@Override
		public void handleMessage(CountDownButton reference, Message msg) {
			reference.notifyCountDown();
		}
	}
}

/*
 * A progress bar that also draws a centered black "progress/max" label over itself; the
 * two-argument setProgress sets the maximum, the progress and the label text together.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressbar extends ProgressBar {
	private String text_progress;
	Rect textBounds = new Rect();
	private Paint mPaint;

	public MyProgressbar(Context context) {
		super(context);
		initPaint();
	}

	public MyProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public synchronized void setProgress(int progress,int max) {
		setMax(max);
		super.setProgress(progress);
		setTextProgress(progress, max);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text bounds are measured from the baseline, so subtracting their center from the view's
		// center centers the text: width 200 with a bounds centerX of 30 gives x 70, and height 40
		// with a centerY of -10 gives a baseline at y 30.
		mPaint.getTextBounds(text_progress, 0, text_progress.length(), textBounds);// 得到文字边界
		int x = this.getWidth() / 2 - textBounds.centerX();
		int y = this.getHeight() / 2 - textBounds.centerY();
		canvas.drawText(text_progress, x, y, mPaint);
	}

	private void initPaint() {
		mPaint = new Paint();// 初始化画笔
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setColor(Color.BLACK);// 设置画笔颜色
	}

	/**
	 * 显示进度文字区域，需要更新（progress/max）
	 */
	private void setTextProgress(int progress, int max) {
		text_progress = progress + "/" + max;
	}
}

/*
 * A Button that paints a translucent green bar behind its text, filling the width in proportion to
 * a progress value clamped to 0-100.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 下载按钮，文字后面绘制下载进度(0-100)
 */
public class DownloadButton extends Button {

    private final Paint mPaint = new Paint();
    private int mProgress;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x554caf50);
    }

    public void setProgress(int progress) {
        // Clamps out-of-range values, so 150 becomes 100 and -5 becomes 0; invalidate then
        // redraws.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress > 0) {
            // Drawn before super.onDraw so the text lands on top; a width of 300 at progress 40
            // gives a 120-pixel bar.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}

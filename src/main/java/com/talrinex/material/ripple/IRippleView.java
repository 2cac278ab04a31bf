/*
 * Declares the drawing, resize and touch callbacks that a ripple view implementation must supply.
 */
package com.talrinex.material.ripple;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface IRippleView {
    void onDraw(Canvas canvas);

    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

    boolean onTouchEvent(MotionEvent motionEvent);
}

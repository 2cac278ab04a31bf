/*
 * Sets a view's layout height from the screen width and a width-to-height ratio.
 */
package com.weltano.yfl.utils;

import android.view.View;
import android.view.ViewGroup;

public class MeasureToolkit {

    /**
     * 以屏幕宽度按 宽:高 = widthRatio:heightRatio 设置View的高度
     */
    public static void measureHeight(View view, int widthRatio, int heightRatio) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplies before dividing to keep precision: width 1080 at 16:9 gives 1080*9/16 = 607,
        // truncated. The view must already have layout params.
        params.height = width * heightRatio / widthRatio;
        view.setLayoutParams(params);
    }
}

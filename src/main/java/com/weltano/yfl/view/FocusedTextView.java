/*
 * A single-line TextView that scrolls overflowing text as an endless marquee, because it always
 * reports itself as focused.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字，始终视为获得焦点
 */
public class FocusedTextView extends TextView {

    public FocusedTextView(Context context) {
        this(context, null);
    }

    public FocusedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee only runs while the view counts as focused, so this keeps it scrolling even
        // when another view has focus.
        return true;
    }
}

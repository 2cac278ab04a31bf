/*
 * A vertical layout of a text view and a toggle label that expands and collapses long text to four
 * lines. setText and clicks on the toggle set a relayout flag. The next onMeasure then measures
 * the full text, and only if it runs past four lines does it show the toggle and limit the lines
 * when collapsed. The state for each position is written back to the caller's SparseBooleanArray,
 * so recycled views in a list restore it.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的长文本，每行的状态保存在传入的SparseBooleanArray中
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 4;

    private TextView mTextView;
    private TextView mToggleView;

    /**
     * Set by setText and onClick; onMeasure clears it and reruns the line-count check only then.
     */
    private boolean mRelayout;
    private boolean mCollapsed = true;
    /**
     * Owned by the caller and shared across views; it is written only in onClick.
     */
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mToggleView = new TextView(context);
        mToggleView.setTextColor(0xff4caf50);
        // Padding is in pixels, not dp.
        mToggleView.setPadding(0, 8, 0, 8);
        mToggleView.setOnClickListener(this);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // A position with no entry counts as collapsed.
        mCollapsed = collapsedStatus.get(position, true);
        mToggleView.setText(mCollapsed ? "展开" : "收起");
        mRelayout = true;
        mTextView.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        // Null until setText has run, in which case the toggle state is not saved.
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        mToggleView.setText(mCollapsed ? "展开" : "收起");
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pending change, the usual measure keeps the line limit as last set.
        if (!mRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // 先按全部行数测量，超过最大行数才显示展开/收起
        mToggleView.setVisibility(GONE);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text of four lines or fewer shows in full with the toggle hidden.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        // Expanded text keeps every line but still shows the toggle so it can be collapsed again.
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggleView.setVisibility(VISIBLE);
        // Measures again so the height reflects the line limit and the now-visible toggle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

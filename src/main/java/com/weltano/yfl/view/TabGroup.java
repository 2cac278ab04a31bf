/*
 * A LinearLayout whose children act as tabs. After inflation each child gets a click listener that
 * calls select with its id. select marks only the matching child as selected and tells the
 * listener when the chosen id changes. The chosen id is held in mCheckedId, which is NO_ID before
 * anything is chosen.
 */
package com.weltano.yfl.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 选项卡组，子View即选项卡，选中项以子View的id表示
 */
public class TabGroup extends LinearLayout {

    public interface OnSelectedChangeListener {
        void onSelectedChanged(TabGroup group, @IdRes int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private OnSelectedChangeListener mListener;

    private final OnClickListener mChildClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            select(v.getId());
        }
    };

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation get the listener; children added later are not wired
        // to select.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(mChildClickListener);
        }
    }

    /**
     * 选中id对应的选项卡，仅在选中项改变时通知监听器
     */
    public void select(@IdRes int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Runs even when the id is unchanged, so it also resyncs the children's selected
            // state; an id that no child has clears all of them.
            child.setSelected(child.getId() == id);
        }
        // Repeated selects of the same id do not notify, and neither does a first select of NO_ID,
        // since that is the starting value.
        if (mCheckedId != id) {
            mCheckedId = id;
            if (mListener != null) {
                mListener.onSelectedChanged(this, id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mListener = listener;
    }
}

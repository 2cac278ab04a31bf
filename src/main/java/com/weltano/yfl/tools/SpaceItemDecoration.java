/*
 * Adds 8 dp of space on the left, right and bottom of every card, and above the first card only.
 */
package com.weltano.yfl.tools;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 卡片四周留白
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpaceItemDecoration(Context context) {
        mSpace = Math.round(context.getResources().getDisplayMetrics().density * 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only position 0 gets top space, so the bottom space of each card alone separates it from
        // the next one and gaps stay 8 dp rather than 16.
        int top = parent.getChildAdapterPosition(view) == 0 ? mSpace : 0;
        outRect.set(mSpace, top, mSpace, mSpace);
    }
}

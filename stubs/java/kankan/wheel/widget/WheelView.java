/*
 * Builds five child rows from the adapter around currentItem and rebuilds them on each change,
 * whether it comes from the adapter's data-set callbacks, a setter or touch. Unlike the library's
 * wheel, which scrolls smoothly, flings and then snaps to an item, this one jumps a whole item for
 * each row height dragged, with no animation.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/*
 * Stands in for the android-wheel library's WheelView: a plain picker showing the adapter's items
 * around the current one (the middle row). Dragging, or tapping a row, changes the current item.
 */
public class WheelView extends LinearLayout {
    /**
     * The row count is fixed at five, where the library's wheel lets setVisibleItems change it.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };
    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private Drawable foreground;
    private GradientDrawable topShadow, bottomShadow;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = viewAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        refresh();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * This always changes the item at once, whereas the library's wheel also has
     * setCurrentItem(index, animated).
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            refresh();
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        refresh();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    // Rows outside the items stay as invisible placeholders, so the wheel keeps its height.
    private void refresh() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            View cached = i < getChildCount() ? getChildAt(i) : null;
            if (count == 0) {
                if (cached != null) cached.setVisibility(INVISIBLE);
                continue;
            }
            int index = currentItem + i - VISIBLE_ITEMS / 2;
            if (cyclic) index = (index % count + count) % count;
            boolean shown = index >= 0 && index < count;
            View view = adapter.getItem(shown ? index : 0, cached, this);
            view.setVisibility(shown ? VISIBLE : INVISIBLE);
            if (view != cached) {
                if (cached != null) removeViewAt(i);
                addView(view, i);
            }
        }
    }

    private void move(int delta) {
        int index = currentItem + delta;
        if (!cyclic) index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        setCurrentItem(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || getChildCount() < VISIBLE_ITEMS) return super.onTouchEvent(event);
        int step = Math.max(1, getChildAt(0).getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int rows = (int) ((event.getY() - lastY) / step);
                if (rows != 0) {
                    lastY += rows * step;
                    dragged = true;
                    move(-rows);
                }
                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; !dragged && i < VISIBLE_ITEMS; i++) {
                    View row = getChildAt(i);
                    if (event.getY() >= row.getTop() && event.getY() < row.getBottom()) {
                        move(i - VISIBLE_ITEMS / 2);
                        break;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (foreground != null && getChildCount() == VISIBLE_ITEMS) {
            View centre = getChildAt(VISIBLE_ITEMS / 2);
            foreground.setBounds(0, centre.getTop(), w, centre.getBottom());
            foreground.draw(canvas);
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, w, h / 3);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, h - h / 3, w, h);
            bottomShadow.draw(canvas);
        }
    }
}

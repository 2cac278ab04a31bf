/*
 * Touches do not pause the page turning here, unlike the library's pager, which by default stops
 * auto-scrolling while it is touched.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/*
 * Stands in for android-auto-scroll-view-pager's AutoScrollViewPager: between startAutoScroll and
 * stopAutoScroll it turns to the next page every interval; with cycle on, the last page wraps to
 * the first.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean cycle = true;
    private boolean autoScroll;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int next = getCurrentItem() + 1;
            if (next < count) {
                setCurrentItem(next, true);
            } else if (cycle && count > 1) {
                setCurrentItem(0, false);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(turnPage);
        postDelayed(turnPage, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(turnPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}

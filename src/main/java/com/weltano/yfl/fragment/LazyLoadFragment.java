/*
 * Turns user-visibility hints into onLazyLoad and onLazyUnLoad calls that subclasses override. A
 * hint that arrives once the content view exists fires its callback at once; one that arrives
 * earlier is parked in an AtomicBoolean and fired by the next onResume or onPause. isVisible keeps
 * a repeated hint from firing the same callback twice.
 */
package com.weltano.yfl.fragment;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 懒加载 Fragment
 */


public class LazyLoadFragment extends BaseFragment {

    private AtomicBoolean lazyLoad = new AtomicBoolean(false);

    private AtomicBoolean lazyUnLoad = new AtomicBoolean(false);

    private volatile boolean isVisible;

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible != isVisibleToUser) {
            if (isVisibleToUser) {
                if (getContentView() == null) {
                    lazyLoad.set(true);
                } else {
                    isVisible = true;
                    onLazyLoad();
                }
            } else {
                if (getContentView() == null) {
                    lazyUnLoad.set(true);
                } else {
                    isVisible = false;
                    onLazyUnLoad();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // compareAndSet consumes the parked request, so a later resume does not load again.
        if (lazyLoad.compareAndSet(true, false)) {
            isVisible = true;
            onLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lazyUnLoad.compareAndSet(true, false)) {
            isVisible = false;
            onLazyUnLoad();
        }
    }

    protected void onLazyLoad() {
        Log.i(getClass().getSimpleName(), "onLazyLoad");
    }

    protected void onLazyUnLoad() {
        Log.i(getClass().getSimpleName(), "onLazyUnLoad");
    }
}

/*
 * Two callbacks: reload from the start, and load more after the items already shown.
 */
package com.weltano.yfl.listener;

/**
 * 数据刷新、加载更多
 */
public interface DataUpdateListener {
    void onRefresh();

    void onLoadMore();
}

/*
 * Lets a host ask a screen to scroll its visible list back to the top.
 */
package com.weltano.yfl.listener;

/**
 * 列表滚动到顶部
 */
public interface OnScrollToTopListener {
    void scrollToTop();
}

/*
 * Receives an IScrollView's new and previous scroll offsets each time it scrolls.
 */
package com.misavio.bfsy.callback;

import com.misavio.bfsy.view.pull.IScrollView;

/**
 * 关联在scrollview的滑动事件
 * 
 */
public interface ScrollViewListener {
    void onScrollChanged(IScrollView scrollView, int x, int y, int oldx,
            int oldy);
}

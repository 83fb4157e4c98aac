/*
 * Reports which carousel page index became current after a swipe finishes.
 */
package com.misavio.bfsy.callback;

public interface PicChangeCallback {
    /**
     * 轮播图的Page 滑动完成
     * 
     * @param page
     */
    void onFinished(int page);
}

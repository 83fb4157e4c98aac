/*
 * Receives the clicked view together with an object bound to it.
 */
package com.misavio.bfsy.callback;

import android.view.View;

/** RecyMAdapter点击图片回调事件 */
public interface mClickCallback {
    void mOnClick(View view, Object obj);
}

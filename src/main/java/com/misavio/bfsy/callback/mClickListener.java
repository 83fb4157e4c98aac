/*
 * Binds a fixed object to a click listener and hands both the clicked view and that object to the
 * callback.
 */
package com.misavio.bfsy.callback;

import android.view.View;

/** 
 * RecyMAdapter点击图片监听
 */
public class mClickListener implements View.OnClickListener {
    mClickCallback callback;
    Object obj;

    public mClickListener(Object obj , mClickCallback callback) {
        this.callback = callback;
        this.obj = obj;
    }

    @Override
    public void onClick(View v) {
        callback.mOnClick(v, obj);
    }
}

package com.misavio.bfsy.callback;

/**
 * 关闭popwindow回调
 */
public interface pwDismissCallback {
    /** 关闭popwindow时回调*/
    void onDissmiss();
}

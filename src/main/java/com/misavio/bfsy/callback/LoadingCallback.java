/*
 * Lets a list screen be told to show a loading indicator and later to dismiss it.
 */
package com.misavio.bfsy.callback;

/**
 * Listview 设置加载中的进度条
 * 
 */
public interface LoadingCallback {
    void onProgress();

    void onDismissProgress();
}

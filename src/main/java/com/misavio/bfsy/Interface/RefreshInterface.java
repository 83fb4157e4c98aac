/*
 * Adds calls to show and hide a loading indicator to the result callback.
 */
package com.misavio.bfsy.Interface;

/**
 * 用于数据请求和刷新
 */
public interface RefreshInterface<T> extends BaseInterface<T> {
    void showLoading();
    void hideLoading();
}

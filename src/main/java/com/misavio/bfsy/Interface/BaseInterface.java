/*
 * Callback contract that delivers a loaded result of type T to a view.
 */
package com.misavio.bfsy.Interface;

/**
 * 数据请求结果回调
 */
public interface BaseInterface<T> {
    void loadDataView(T t);
}

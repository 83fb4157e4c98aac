package com.misavio.bfsy.callback;

/**
 *   一个简单的callback 可以不管这传来什么 ，最后返回指定的对象
 */
public interface SimpleCallback {
    /** 简单的回调*/
    void onCall(Object arg);
}

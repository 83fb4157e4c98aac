package com.misavio.bfsy.callback;

/**
 * 用户Icon 更换事件
 */
public interface onUserIconChangeListener {
    /**
     * 用户Icon 更换了
     * 
     * @param userIconIndex
     */
    void onUserIconChange(int userIconIndex);
}

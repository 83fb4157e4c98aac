/*
 * Splits a "name*password" text at its first '*' and keeps both halves in SPUtil, so they outlive
 * a logout.
 */
package com.misavio.bfsy.utils;

/**
 * 记住最近登录的账号, 退出登录后登录页仍可带出
 */
public class UserControl {

    /** message: "用户名*密码" */
    public static void saveUserMessage(String message) {
        int i = message.indexOf('*');
        SPUtil.putString("username_old", message.substring(0, i));
        SPUtil.putString("password_old", message.substring(i + 1));
    }
}

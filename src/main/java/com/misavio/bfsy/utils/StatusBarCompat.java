/*
 * Status bar helpers whose methods all have empty bodies, so calling any of them changes nothing
 * on screen.
 */
package com.misavio.bfsy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 状态栏兼容（当前为空实现）
 */
public class StatusBarCompat {

	public static void compat(Activity activity, View padding) {

	}

	public static void compat(Activity activity) {
	}

	@SuppressLint("InlinedApi")
	public static void compat(Activity activity, View padding, int statusColor) {

	}

	/**
	 * Always returns 0, so any padding sized from this value adds no offset.
	 */
	public static int getStatusBarHeight(Context context) {
		return 0;
	}

	public static void setStatusBarDarkMode(boolean darkmode,Activity activity)
	{

	}
}

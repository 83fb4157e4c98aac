/*
 * Writes every message under one tag; String.valueOf turns a null message into the text null,
 * because Log throws on a null message.
 */
package com.misavio.bfsy.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "bfsy";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}

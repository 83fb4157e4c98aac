/*
 * Every call fetches the private bfsy preferences file through App.getInstance, so the App
 * instance must exist first. Writes use apply, which updates memory at once and saves to disk in
 * the background, so a read right after a put already sees the new value.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavio.bfsy.App;

/**
 * The app's settings store (token, username, password, uid, xmwid, is_only_wifi, deletePackage...).
 * SharedPreferencesHelper reads the same store.
 */
public class SPUtil {

	private static SharedPreferences sp() {
		return App.getInstance().getSharedPreferences("bfsy", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}
}

/*
 * Each method forwards to SPUtil's method of the same name, with key and default unchanged.
 */
package com.misavio.bfsy.utils;

/**
 * Reads the store that SPUtil writes.
 */
public class SharedPreferencesHelper {

	public static String getString(String key, String defValue) {
		return SPUtil.getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return SPUtil.getBoolean(key, defValue);
	}
}

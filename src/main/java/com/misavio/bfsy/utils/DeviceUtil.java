/*
 * One shared instance, created when the class loads, with a permission check that compares the
 * support library's result with PERMISSION_GRANTED; a denied permission gives false.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class DeviceUtil {
	private static final DeviceUtil instance = new DeviceUtil();

	public static DeviceUtil getInstance() {
		return instance;
	}

	/** whether the app holds the given permission */
	public boolean selfPermissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}

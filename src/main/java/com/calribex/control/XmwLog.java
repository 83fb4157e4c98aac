/*
 * Forwards SDK messages to the Android log under one shared tag. sendLog writes at error level.
 */
package com.calribex.control;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: everything goes to the Android log under the tag "xmw".
 */
public class XmwLog {

	private static final String TAG = "xmw";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/** A failure in one step of the SDK (where, what). */
	public static void sendLog(Context context, String where, String what) {
		// For where "pay" and what "timeout", the logged line reads "pay: timeout".
		Log.e(TAG, where + ": " + what);
	}
}

/*
 * Holds two static helpers: a tap throttle based on the uptime clock, and an MD5 hex encoder for
 * sign strings.
 */
package com.calribex.control;

import android.os.SystemClock;

import java.security.MessageDigest;

/**
 * The SDK's small helpers: a guard against repeated taps and the MD5 of the order signs.
 */
public class Tools {

	private static long lastClick;

	/** True when the previous tap was less than half a second ago. */
	public static boolean isFastClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClick < 500;
		// This is updated on every call, blocked or not. Taps 400 ms apart therefore keep
		// returning true after the first one.
		lastClick = now;
		return fast;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String EncodeMD5Hex(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// Masking makes the byte unsigned, so -1 prints "ff", and %02x pads 5 to "05". The
			// result is always 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

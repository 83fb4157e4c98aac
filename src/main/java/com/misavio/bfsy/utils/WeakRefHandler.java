/*
 * Lets a Handler deliver messages without keeping its callback from being garbage collected. The
 * caller must keep its own strong reference to the callback; once that is gone, incoming messages
 * are dropped without notice.
 */
package com.misavio.bfsy.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands messages to a callback that it holds weakly, so a pending message does not keep the
 * callback's owner alive.
 */
public class WeakRefHandler extends Handler {
	private final WeakReference<Handler.Callback> callback;

	/**
	 * With no Looper given, the handler binds to the Looper of the thread that creates it.
	 */
	public WeakRefHandler(Handler.Callback callback) {
		this.callback = new WeakReference<Handler.Callback>(callback);
	}

	public WeakRefHandler(Handler.Callback callback, Looper looper) {
		super(looper);
		this.callback = new WeakReference<Handler.Callback>(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		Handler.Callback c = callback.get();
		// A message that arrives after the callback was collected is ignored.
		if (c != null) {
			c.handleMessage(msg);
		}
	}
}

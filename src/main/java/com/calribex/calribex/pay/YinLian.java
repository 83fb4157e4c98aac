// Billing stand-in written for this project for the UnionPay channel (the PayEco plugin cannot be
// had). The plugin answers by broadcast, which the receiver hands to the pay screen as handler
// message 22 (arg1 1 paid, 0 not). Whoever sends it, the stand-in's answer is always "not paid".
package com.calribex.calribex.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class YinLian {

	private static final String ACTION = "com.calribex.payeco.broadcast";
	/**
	 * One shared instance is used for every caller. getInstance replaces its context and handler,
	 * and the receiver registers on that context.
	 */
	private static final YinLian instance = new YinLian();
	private Context context;
	private Handler handler;
	private BroadcastReceiver receiver;

	public static YinLian getInstance(Context context, Handler handler) {
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	/**
	 * Must run before registerPayecoPayBroadcastReceiver, which registers whatever receiver is set
	 * at that moment. The receiver ignores the intent's extras.
	 */
	public void initPayecoPayBroadcastReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				handler.obtainMessage(22, 0, 0).sendToTarget();
			}
		};
	}

	public void registerPayecoPayBroadcastReceiver() {
		context.registerReceiver(receiver, new IntentFilter(ACTION));
	}

	public void unRegisterPayecoPayBroadcastReceiver() {
		// The null check and the reset make a repeated call do nothing. Unregistering a receiver
		// that was built but never registered throws IllegalArgumentException, so call this only
		// after registering.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void getYinLianorder(String serial) {
		// The broadcast reaches the receiver later, on the main thread, and only while it is
		// registered.
		context.sendBroadcast(new Intent(ACTION).putExtra("serial", serial).putExtra("respCode", "W101"));
	}
}

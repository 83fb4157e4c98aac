// Billing stand-in written for this project for the WeChat channel (the WeChat prepay service
// cannot be reached). It hands the order to the SwiftPass H5 pay the way the channel does, on the
// pay screen's handler with message 24 and the token (here the order serial); the SwiftPass
// stand-in then answers "not paid".
package com.calribex.calribex.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.calribex.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay {

	private static final WeiXinPay instance = new WeiXinPay();
	private Handler handler;

	/**
	 * Rebinds the one shared instance to the caller's handler. The Context is not kept.
	 */
	public static WeiXinPay getInstance(Context context, Handler handler) {
		instance.handler = handler;
		return instance;
	}

	public void newWeiXinPay(Activity activity, String serial, PayInfo payInfo) {
		try {
			// For serial "A1" the message carries the text {"token_id":"A1"}. org.json drops a key
			// that is put with a null value, so a null serial sends {}.
			handler.obtainMessage(24, new JSONObject().put("token_id", serial).toString()).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

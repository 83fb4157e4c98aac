// Billing stand-in written for this project for the Alipay channel (Alipay's pay SDK cannot be
// had). It answers the way Alipay does, on the pay screen's handler with message 1 and Alipay's
// result string, and the answer is always "not paid" (resultStatus 6001).
package com.calribex.calribex.pay;

import android.app.Activity;
import android.os.Handler;

import com.calribex.model.PayInfo;

public class Alipay {

	/**
	 * One shared instance is used for every caller. getInstance swaps in the caller's handler each
	 * time, so answers go to whichever pay screen asked last.
	 */
	private static final Alipay instance = new Alipay();
	private Handler handler;

	public static Alipay getInstance(Activity activity, Handler handler) {
		instance.handler = handler;
		return instance;
	}

	public void ZhiFuBao1(String amount, String serial, PayInfo payInfo) {
		// The message is queued on the handler, not handled inside this call. PayResult later
		// splits this text into resultStatus "6001" and result "", with the braces stripped.
		handler.obtainMessage(1, "resultStatus={6001};memo={未支付};result={}").sendToTarget();
	}
}

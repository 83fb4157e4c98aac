/*
 * Keeps the game's hand-off state for payment and sign-in on one shared instance. The pay screen
 * reads this state and reports back through the callbacks stored on it.
 */
package com.calribex.control;

import android.content.Context;

import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;

/**
 * The SDK's entry as a game sees it. To take a payment the game sets {@link #payInfo} and
 * {@link #curcallback} and starts com.calribex.calribex.PayActivity; the pay screen reports to
 * curcallback.onFinished(code, message): 0 paid, 1 pending or not paid, 99 failed. For the
 * floating button's account switch the game sets {@link #mcontext} and {@link #LoginCallback}.
 */
public class XmwMatrix {

	/** The answer of a payment or a sign-in. */
	public interface XmwCallback {
		void onFinished(int code, String msg);
	}

	/**
	 * Created eagerly, so every caller sees the same fields. Nothing here resets payInfo or
	 * curcallback between payments, so the game sets both before each one.
	 */
	private static final XmwMatrix instance = new XmwMatrix();

	public PayInfo payInfo;
	public XmwCallback curcallback;
	public Context mcontext;
	public XmwCallback LoginCallback;

	public static XmwMatrix getInstance() {
		return instance;
	}

	/**
	 * Sign-in stand-in: the SDK's sign-in service is not part of this build. The current session
	 * ends (account and token cleared, so the floating button hides) and the callback hears
	 * code 1, so the game asks its player to sign in again.
	 */
	public void invokeLogin(Context context, XmwCallback callback, boolean islandscape) {
		// Clears the shared session, which the rest of the SDK reads, before the callback runs.
		// The callback therefore already sees the signed-out state.
		XmwTimeData.getInstance().account = "";
		XmwTimeData.getInstance().access_token = "";
		if (callback != null) {
			callback.onFinished(1, "请重新登录");
		}
	}
}

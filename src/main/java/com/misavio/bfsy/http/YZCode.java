/*
 * Requests a verification code for a mobile number through WKHttp. When the server answers with
 * status 1, the given button becomes a 60-second countdown that re-enables it at the end.
 */
package com.misavio.bfsy.http;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.utils.T;

import org.json.JSONObject;

public class YZCode {

	public Activity ctx;

	public YZCode(Activity ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * An empty account stops with a toast before any request; type is sent as is_verified.
	 */
	public void send(String account, String type,final TextView btn){
		if (TextUtils.isEmpty(account)) {
			T.toast("手机号不能为空");
			return;
		}
		new WKHttp().get("http://api.host.example/api/captcha_codes")
		.addParams("mobile", account)
		.addParams("is_verified", type)
		.ok(new WKCallback() {
			
			@Override
			public void onSuccess(String content, int code, String requestMessage) {
				try {
					JSONObject j = new JSONObject(content);
					// A missing status fails when unboxed and a non-integer one fails in the cast;
					// both land in the catch with the same failure toast.
					if ((Integer)j.opt("status") == 1) {
						T.toast("发送成功！");
						// 60000 ms in 1000 ms steps counts the label down from about 60S; onFinish
						// then restores the text and re-enables the button.
						new MyTimer(60000, 1000, btn).start();
					} else {
						T.toast("发送失败！");
					}
				} catch (Exception e) {
					T.toast("发送失败！");
				}

			}
		});
	}
	
	public class MyTimer extends CountDownTimer {
		public TextView btn;

		public MyTimer(long millisInFuture, long countDownInterval, TextView btn) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setEnabled(false);
			btn.setText(millisUntilFinished / 1000 + "S");
		}

		@Override
		public void onFinish() {
			btn.setText("获取验证码");
			btn.setEnabled(true);
		}
	}
}

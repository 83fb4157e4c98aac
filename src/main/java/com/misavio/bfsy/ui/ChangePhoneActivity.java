/*
 * First step of changing the bound phone number. It shows the current number from the "item"
 * extra, sends a verification code to it, and checks the entered code against the mobile/remove
 * endpoint. Tapping the title bar's right button calls nextStep. When the server accepts the code,
 * nextStep opens ChangePhoneTwoActivity with the value 1 and closes this screen, so Back does not
 * return to it.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.http.YZCode;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText et;
	private ImageView iv_back;
	private ChangePhoneActivity instance;
	private TextView tv_getcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_one);
		instance = this;
		StatusBarCompat.compat(instance); 
		setRight("下一步 ");
		setTitle("更换手机号");
		v_right.setTextColor(getResColor(R.color.common_red_text));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		v_right.setOnClickListener(this);
		initView();
	}

	private void initView() {
		// Declared final so the click listener below can send the code to this number.
		final String phone = getIntent().getStringExtra("item");
		((TextView) findViewById(R.id.tv_phone)).setText(phone);
		et = (EditText) findViewById(R.id.et);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);

		tv_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YZCode receives the number, the flag "true" and tv_getcode.
				new YZCode(instance).send(phone, "true", tv_getcode);
			}
		});

	}

	public void nextStep() {
		String verify = et.getText().toString();
		// An empty code is rejected locally and no request is sent.
		if (TextUtils.isEmpty(verify)) {
			T.toast("输入不能为空");
			return;
		}

		new WKHttp().get("http://server.example/api/users/mobile/remove").addParams("captcha", verify)
				.ok(new WKCallback() {
					@Override
					public void onSuccess(String json, int code, String message) {
						// skip to next ui: ChangePhoneTwoActivity.class
						T.setOnc(1,instance, ChangePhoneTwoActivity.class);
						finish();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_right:
			nextStep();
			break;
		}
	}
}

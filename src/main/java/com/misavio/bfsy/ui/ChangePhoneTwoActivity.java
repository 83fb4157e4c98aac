/*
 * Second step of the phone flow, used both to bind a number and to change it. The "item" extra is
 * "0" for binding and any other value for changing, and it picks both the title and the endpoint.
 * The user enters the new number and its code, and next sends them to mobile/banding or
 * mobile/change. On success the shared callback wk closes the keyboard, opens
 * ChangePhoneThreeActivity with the number and finishes this screen.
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
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

import java.util.Map;

public class ChangePhoneTwoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private EditText et1, et2;
	private ChangePhoneTwoActivity instance;
	private TextView tv_getcode;
	private String from = "0"; // 是从哪里跳转的 0 nd buddingphone； 1nd changephone

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_two);
		instance = this;
		StatusBarCompat.compat(instance);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The launching intent must carry "item" as a string, since from is compared with equals
		// right after this.
		from = getIntent().getStringExtra("item");
		if (from.equals("0"))
			setTitle("绑定手机号");
		else
			setTitle("修改手机号");

		setRight("完成");
		v_right.setTextColor(getResColor(R.color.common_red_text));
		v_right.setOnClickListener(this);
		initView();
	}

	private void initView() {

		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);

		tv_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read at tap time, so the code goes to whatever was typed last.
				String phone = et1.getText().toString();
				if (from.equals("0"))
					new YZCode(instance).send(phone, "false", tv_getcode);
				else
					new YZCode(instance).send(phone, "false", tv_getcode);
			}
		});
	}

	/**
	 * Kept in a field because wk runs after the request completes and forwards this number to the
	 * next screen.
	 */
	String mobile = "";

	public void next() {
		mobile = et1.getText().toString();
		String captcha = et2.getText().toString();

		// Both fields must be filled before any request goes out.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
			T.toast("输入不能为空");
			return;
		}

		Map<String, Object> params = New.map();
		params.put("mobile", mobile);
		params.put("captcha", captcha);

		if (from.equals("0"))
			new WKHttp().get("http://server.example/api/users/mobile/banding").addParams("map", params).ok(wk);
		else
			new WKHttp().get("http://server.example/api/users/mobile/change").addParams("map", params).ok(wk);

	}

	public WKCallback wk = new WKCallback() {
		@Override
		public void onSuccess(String json, int code, String message) {

			T.closeInputMethod(instance);
			T.setOnc(mobile, instance, ChangePhoneThreeActivity.class);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_right:
			next();
			break;
		}
	}

}

/*
 * Account-linking screen with a phone field, a password field and a login button. Tapping the
 * button copies both fields into user and psw and then calls request. request sends a GET to the
 * verification refresh endpoint with the value of T.getUUID as the "device" parameter, passes true
 * as the second argument to WKHttp.get, and takes the response in a ZWKCallback.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

public class ConnectToXMWActivity extends BaseActivity implements View.OnClickListener {
	private ConnectToXMWActivity instance;
	private EditText et_phone, et_pw;
	private TextView btn_login;
	private ImageView iv_back,iv_delete_edit;
	private String user, psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_con_xmw);
		instance = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setTitle("账号关联");
		StatusBarCompat.compat(instance);
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pw = (EditText) findViewById(R.id.et_pw);
		btn_login = (TextView) findViewById(R.id.btn_login);
		iv_delete_edit= (ImageView) findViewById(R.id.iv_delete_edit);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_login is registered with this listener, so clicks on any other view have no
		// effect here.
		if (v.getId() == R.id.btn_login) {
			user = et_phone.getText().toString();
			psw = et_pw.getText().toString();

			request();
		}
	}

	private void request() {

		new WKHttp().get("http://server.example/api/verification/refresh", true).addParams("device", T.getUUID())
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int code, String message) {
					}

					@Override
					public void onFail(String code, String msg) {
					}
				});
	}
}

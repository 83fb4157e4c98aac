/*
 * Collects a real name and ID card number and submits them with the stored access token. Tapping
 * btn, debounced by T.isFastClick, calls upload. upload opens the login screen when no token is
 * stored; otherwise it sends a GET through HttpUtil whose reply goes to the handler from
 * createHandler. what 0 toasts success and closes the screen; 404 parses an ErrorModel, logs it
 * and toasts its description.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_realname, et_idcard;
	private Button btn;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_real_name);
		setTitle("实名认证");
		setLeft(R.drawable.back);
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		handler = createHandler();
		et_realname = (EditText) findViewById(R.id.et_realname);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!T.isFastClick()) {
			switch (v.getId()) {

			case R.id.btn:
				upload();

				break;

			default:
				break;
			}
		}
	}

	private void upload() {
		L.e("提交实名认证!");
		String token = SharedPreferencesHelper.getString("token", null);
		// null is the default passed to getString, so a missing token sends the user to login and
		// nothing is submitted.
		if (token == null) {
			T.toast_long(this, "登录过期请重新登录！");
			T.toLogin(this);
			return;
		}
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/users/avatar")
				.addParams("access_token", token)
				.addParams("name", et_realname.getText().toString())
				.addParams("id_card", et_idcard.getText().toString());
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0);
	}

	@SuppressLint("HandlerLeak")
	public Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					T.toast("认证成功！");
					finish();
					break;
				case 404:
					// The error body is parsed as JSON into ErrorModel before its fields are read.
					String json_e = (String) msg.obj;
					ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
					L.e(eModel.error + "=====" + eModel.error_description);
					T.toast(RealNameActivity.this, eModel.error_description);
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

}

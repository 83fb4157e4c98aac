/*
 * Links an account entered on this screen to the signed-in user by sending its username and
 * password, together with the stored access token, to a bind endpoint. Clicks on the clear icon
 * and the login button both go through onClick. The login button is validated in LoginXMW,
 * disabled, and the request is sent by toLogin. The reply either finishes the screen with result
 * code 99 or shows the server's error text in a toast.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.WKTextWatcher;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class XMWLoginActivity extends BaseActivity implements View.OnClickListener {
    private LoginActivity instance;
    private String user;
    private String pw;
    private ImageView iv_delete_edit;
    private EditText et_phone, et_pw;
    private TextView btn_login;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xmw_login);

        setTitle("星河账号关联");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setBarType(2);
        initView();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // Result code 98 is set only when leaving through the left bar action, so a caller can
        // tell it apart from 99, which is set after a successful link.
        setResult(98);
        finish();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pw = (EditText) findViewById(R.id.et_pw);
        btn_login = (TextView) findViewById(R.id.btn_login);
        iv_delete_edit = (ImageView) findViewById(R.id.iv_delete_edit);

        // The clear icon is handed to the watcher on the phone field. Clicking the icon empties
        // only that field and leaves the password untouched.
        et_phone.addTextChangedListener(new WKTextWatcher(iv_delete_edit));

        iv_delete_edit.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete_edit:
                et_phone.setText("");
                break;
            case R.id.btn_login:
                LoginXMW();
                break;
        }
    }

    private void LoginXMW() {
        user = et_phone.getText().toString();
        pw = et_pw.getText().toString();
        // The checks run in order, so an empty username is reported before the password is
        // checked. Text made only of spaces passes, because isEmpty only rejects null or zero
        // length.
        if (TextUtils.isEmpty(user)) {
            T.toast("用户名为空！");
            return;
        }
        if (TextUtils.isEmpty(pw)) {
            T.toast("密码为空！");
            return;
        }

        // The button is disabled before the request is sent so repeated taps cannot start more
        // requests. onFail restores its label and enables it again.
        btn_login.setText("关联中...");
        btn_login.setEnabled(false);
        toLogin();
    }

    private void toLogin() {
        // The access token is read from SPUtil under "token" and falls back to an empty string
        // when none has been saved.
        new WKHttp()
                .get("https://api.example/api/users/bindxmw", true)
                .addParams("account", user)
                .addParams("password", pw)
                .addParams("access_token", SPUtil.getString("token",""))
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt gives 0 when "status" is missing or not a number, so only an
                            // explicit 1 counts as success. For example, a reply of
                            // {"status":0,"error_description":"x"} shows a failure toast ending in
                            // "x".
                            int status = jsonObject.optInt("status");
                            String error_description = jsonObject.optString("error_description","");
                            if (status == 1){
                                T.toast("关联星河账号成功");
                                setResult(99);
                                finish();
                            }else {
                                T.toast("关联失败："+error_description);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.toast("关联失败："+e.toString());
                        }
                    }

                    @Override
                    public void onFail(String err, String msg) {
                        // This path handles a request that fails outright. It puts the button back
                        // to its original label so the user can retry.
                        T.toast("关联请求失败，请稍后再试");
                        btn_login.setText("关联账号");
                        btn_login.setEnabled(true);
                    }
                });
    }
}

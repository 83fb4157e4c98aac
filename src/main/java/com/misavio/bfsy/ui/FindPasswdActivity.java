/*
 * Resets a forgotten password with a phone number, an SMS code and a new password, then logs in
 * with the new password. The code button asks YZCode to send the SMS. The OK button checks that
 * all three fields are filled, disables itself and calls changePw. A status of 1 in the reply
 * leads to Login with the same credentials, and LoginSuccess stores the account data and closes
 * the screen. The fields mobile and pw carry values between these steps, since Login and
 * LoginSuccess read them instead of taking parameters.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.http.YZCode;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UserControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 忘记密码
 */
public class FindPasswdActivity extends BaseActivity implements View.OnClickListener{

    private FindPasswdActivity instance;
    private ImageView iv_back;
    private TextView v_right;
    private EditText et_phone;
    private EditText et_code;
    private TextView btn_getCode;
    private EditText et_pw;
    private TextView tv_showpw;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_findpasswd_two);
        setTitle("修改密码");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        v_right = (TextView) findViewById(R.id.v_right);
        // This screen has no right-hand action, so the label is hidden.
        v_right.setVisibility(View.GONE);
        instance = this;
        StatusBarCompat.compat(instance);
            initView();
    }
    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_securitycode);
        btn_getCode = (TextView) findViewById(R.id.btn_getCode);
        et_pw = (EditText) findViewById(R.id.et_pw);
        tv_showpw = (TextView) findViewById(R.id.tv_showpw);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        btn_getCode.setOnClickListener(this);
        tv_showpw.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

    }
    /**
     * Shared between the click handler and the later network callbacks. mobile is reassigned on
     * both buttons, so login uses the number present when OK was tapped.
     */
    private String mobile,code,pw;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getCode://短信验证
                mobile = et_phone.getText().toString();
                // The number is passed as typed, without a local check. The button view is handed
                // to YZCode as well.
                new YZCode(instance).send(mobile, "true", btn_getCode);
                break;
            case R.id.tv_showpw:
                // The button's own label is the visibility state: "显示" means the password is
                // masked now, so the tap reveals it and flips the label to "隐藏".
                if (tv_showpw.getText().toString().equals("显示")) {
                    tv_showpw.setText("隐藏");
                    et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_showpw.setText("显示");
                    et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.tv_ok:
                mobile = et_phone.getText().toString();
                code = et_code.getText().toString();
                pw = et_pw.getText().toString();
                // isEmpty does not trim, so fields holding only spaces pass this check.
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pw)) {
                    Toast.makeText(this, "输入不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabled so repeated taps cannot send duplicate requests. Both onSuccess and
                // onFail enable it again.
                tv_ok.setEnabled(false);
                changePw(code, pw);
                break;
        }
    }

    private void changePw(String code, String pw) {
        new WKHttp()
                .get("http://app.example/api/users/password/find")
                .addParams("mobile", mobile)
                .addParams("password", pw)
                .addParams("captcha", code)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String data, int pageIndex, String pageSize) {
                        // Re-enabled before parsing, so the button works again even if the reply
                        // cannot be parsed.
                        tv_ok.setEnabled(true);
                        tv_ok.setText("确定");
                        try {
                            JSONObject jo = new JSONObject(data);
                            int status = (int) jo.opt("status");
                            // Only a status of 1 counts as success. Any other value shows the
                            // failure toast and leaves the screen open.
                            if (status == 1) {
                                L.i("修改成功！");
                                Login();
                            } else {
                                T.toast("修改失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg, String type) {
                        tv_ok.setEnabled(true);
                        tv_ok.setText("确定");
                        T.toast(msg);
                    }
                });

    }
    //登录
    public void Login(){
        new WKHttp()
                .get("http://app.example/api/users/login")
                .addParams("account", mobile)
                .addParams("password", pw)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String data, int pageIndex, String pageSize) {
                        LoginSuccess(data);
                    }

                });
    }

    public void LoginSuccess(String data) {
        String access_token = "";
        try {
            JSONObject jo = new JSONObject(data);
            // If the reply has no "data" object, the JSONException is caught and the token stays
            // empty. A missing access_token inside it also yields an empty string. In both cases
            // that empty token is stored below.
            access_token = jo.getJSONObject("data").optString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        T.toast("修改成功");
        L.i("登录成功");
        // Saves the number, the new password and the token in SPUtil. UserControl receives the
        // number and password joined by an asterisk, e.g. "13800000000*abc123".
        SPUtil.putString("username", mobile);
        SPUtil.putString("password", pw);
        SPUtil.putString("token", access_token);
        UserControl.saveUserMessage(mobile + "*" + pw);
        T.closeInputMethod(instance);
        finish();
    }
}

/*
 * Runs the username sign-up screen, following the same pattern as the phone flow but without an
 * SMS code. onClick trims and checks the username and password and copies them into fields. Regist
 * then sends them with the IMEI, and on status 1 logs in with the same values. A successful login
 * stores the credentials and token, then ends the host activity with result code 66.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UserControl;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment2 extends BaseFragment implements View.OnClickListener{

    private EditText et_phone;
    private EditText et_pw;
    private TextView tv_showpw;
    private TextView tv_regist;
    private TextView tv_agreement;
    /**
     * Trimmed copies taken at click time; Regist and Login read these.
     */
    private String user="";
    private String pw="";
    private DialogHelper.ThreeButtonDialog dialog;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.act_regist_user);
        initView();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pw = (EditText) findViewById(R.id.et_pw);
        tv_showpw = (TextView) findViewById(R.id.tv_showpw);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);

        tv_showpw.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_showpw:
                if(tv_showpw.getText().toString().equals("显示")){
                    tv_showpw.setText("隐藏");
                    et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                }else{
                    tv_showpw.setText("显示");
                    et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
                }
                break;
            case R.id.tv_regist:
                // Input is trimmed first, so "  abc  " becomes "abc" and is rejected as too short.
                user  = et_phone.getText().toString().trim();
                pw  = et_pw.getText().toString().trim();
                // Empty checks come before length checks, so a blank field gets its own message
                // and not the "too short" one.
                if(TextUtils.isEmpty(user)){
                    T.toast("请设置用户名");
                    return;
                }
                if(TextUtils.isEmpty(pw)){
                    T.toast("请设置登录密码");
                    return;
                }
                if(user.length()<6){
                    T.toast("用户名过短");
                    return;
                }
                if(pw.length()<6){
                    T.toast("密码过短");
                    return;
                }
                // Disabled until a Regist callback re-enables it, which stops double submits.
                tv_regist.setEnabled(false);
                Regist();
                break;
            case R.id.tv_agreement:
                if(T.isFastClick())
                    return;
                Jump.web(getActivity(), "http://web.example/app/yonghuxieyi2.html", "用户协议");
            break;
        }
    }

    public void Regist(){
        // Unlike the phone flow, this sends "username" and no captcha.
        new WKHttp().get("https://api.example/api/users")
                .addParams("username",user)
                .addParams("password",pw)
                .addParams("imei", T.getimei(getActivity()))
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String json, int num, String result){
                        Log.e("tag", "json:"+json);
                        // Enabled before parsing, so a malformed response still frees the button.
                        tv_regist.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing or non-integer status throws here and is reported as a
                            // failed sign-up.
                            int status = (int) jsonObject.opt("status");
                            if(status==1){//成功
                                T.Statistics("10","created","success");
                                Login();
                            }else{//失败
                                T.toast("注册失败！");
                            }
                        } catch (Exception e) {
                           T.toast("注册失败！");
                        }

                    }
                    @Override
                    public void onFail(String errMsg, String result) {
                        // Logs the raw result before showing the error message.
                        Log.e("tag:",  "msg:"+result);
                        T.toast("注册失败:"+errMsg);
                        tv_regist.setEnabled(true);
                    }
                });

    }

    public void Login() {
        new WKHttp().get("https://api.example/api/users/login",true)
                .addParams("account",user)
                .addParams("password",pw)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String json , int num, String result){
                        // The token stays empty if "data" is absent; the error is printed and
                        // saving still goes ahead.
                        String token = "";
                        try {
                            JSONObject data = new JSONObject(json).getJSONObject("data");
                            token =  data.optString("access_token");
                            T.Statistics("10","sign_in","success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        T.toast("注册成功");

                        L.i("登录成功");

                        SPUtil.putString("username", user);
                        SPUtil.putString("password", pw);
                        SPUtil.putString("token", token);

                        // The username and password are saved as one string joined by "*".
                        UserControl.saveUserMessage(user+"*"+pw);

                        L.i("开始回调注册结果..");

                        T.closeInputMethod(getActivity());

                        // There is no bind prompt here: the host activity finishes at once with
                        // result code 66.
                        getActivity().setResult(66);
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(String errMsg, String result) {
                        // The button is not touched here; it was already enabled when Regist
                        // succeeded.
                        T.toast(errMsg);
                    }
                });
    }


}

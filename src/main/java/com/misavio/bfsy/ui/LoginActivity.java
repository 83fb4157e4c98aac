/*
 * Runs the sign-in screen. Fields are prefilled from saved values, then Login2 checks them and
 * toLogin sends the login request on a worker thread. That thread turns the outcome into a Message
 * with what 0 to 3 and sends it to wkhandler, whose callback re-enables the button and routes to
 * LoginSuccess or LoginFail. Success stores the credentials and token, rewrites the per-account
 * tables to a file, asks for user info and closes the screen. Failure may reveal the captcha row
 * with an image from the response, which refreshYZ can also fetch; registration is started for a
 * result, and result code 66 leads on to completeUserMsg.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.WKTextWatcher;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.FileService;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.ListOrderedMap;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UserControl;
import com.misavio.bfsy.utils.WeakRefHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves the delete, captcha image, refresh, login
 * and forgot-password views registered in initView.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView v_right;

    private LinearLayout ll_yz;
    private EditText et_yz;
    private ImageView iv_yz;
    private TextView refresh;

    /** 引用 **/
    private LoginActivity instance;
    private ImageView iv_delete_edit;
    private EditText et_phone;
    private EditText et_pw;
    private TextView tv_getpasswd;
    private TextView btn_login;
    /**
     * Login2 copies user, pw and yzcode from the fields before the worker thread reads them, and
     * LoginSuccess reuses user and pw; rename and repass hold the last account passed to
     * updatausers, for getStringParams.
     */
    private String user, pw, rename, repass, yzcode = null;
    /**
     * Assigned at the end of onCreate; toLogin's worker thread posts every outcome here so that UI
     * work happens in mCallback.
     */
    private Handler wkhandler;

    /**
     * The six tables are keyed by account name and start empty for each new activity, so the file
     * written by savefile lists only accounts added in this instance. getStringParams reads the
     * other tables by position, and those positions line up because a new name is added to every
     * table at once.
     */
    private ListOrderedMap mMainNames = new ListOrderedMap();
    private ListOrderedMap mUserNames = new ListOrderedMap();
    private ListOrderedMap mPasswords = new ListOrderedMap();
    private ListOrderedMap mUserPhone = new ListOrderedMap();
    private ListOrderedMap mUsersetguest = new ListOrderedMap();
    private ListOrderedMap mUsertimeless = new ListOrderedMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        instance = this;
        StatusBarCompat.compat(instance);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        v_right = (TextView) findViewById(R.id.v_right);
        v_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(instance, RegistActivity.class);
                // Request code 22 is never checked in onActivityResult; only the result code 66
                // matters there.
                startActivityForResult(intent, 22);
            }
        });
        setTitle("登录");
        setRight("注册");
        setBarType(2);
        initView();
        // mCallback is a field initializer, so it already exists when the handler is built here.
        wkhandler = new WeakRefHandler(mCallback);
    }

    @Override
    public void onBackPressed() {
        // The default is true, so an intent without the "from" extra never sets result 66; only a
        // caller that passes false gets 66 back on a back press.
        boolean res = getIntent().getBooleanExtra("from", true);
        if (!res) {
            System.out.println("触发回调from=false");
            setResult(66);
        }
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int reqCode, int respCode, Intent data) {
        super.onActivityResult(reqCode, respCode, data);
        L.i("reqCode=" + reqCode + ",respCode=" + respCode);
        // Result 66 from any activity started here sends the user on to UserCenterActivity2 and
        // closes this screen.
        if (respCode == 66) {
            completeUserMsg();
        }
    }

    public void completeUserMsg() {
        T.setOnc(instance, UserCenterActivity2.class);
        // Finishing keeps this screen off the back stack once the user has moved on.
        finish();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pw = (EditText) findViewById(R.id.et_pw);
        tv_getpasswd = (TextView) findViewById(R.id.tv_getpasswd);
        btn_login = (TextView) findViewById(R.id.btn_login);
        ll_yz = (LinearLayout) findViewById(R.id.ll_yz);
        et_yz = (EditText) findViewById(R.id.et_yz);
        iv_yz = (ImageView) findViewById(R.id.iv_yz);
        refresh = (TextView) findViewById(R.id.refresh);
        iv_delete_edit = (ImageView) findViewById(R.id.iv_delete_edit);
        et_phone.addTextChangedListener(new WKTextWatcher(iv_delete_edit));

        iv_delete_edit.setOnClickListener(this);
        iv_yz.setOnClickListener(this);
        refresh.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_getpasswd.setOnClickListener(this);
        // Runs last so that the fields it fills have already been looked up.
        putOldmsg();
    }

    private void putOldmsg() {
        // Both keys default to "", so with nothing saved the fields stay empty; these keys differ
        // from "username" and "password" that LoginSuccess writes.
        String username = SPUtil.getString("username_old", "");
        String password = SPUtil.getString("password_old", "");
        et_phone.setText(username);
        // The input type is set before the text so the restored password is shown masked.
        et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_pw.setText(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_edit:
                et_phone.setText("");
                break;
            case R.id.iv_yz:
                refreshYZ();
                break;
            case R.id.refresh:
                refreshYZ();
                break;
            case R.id.btn_login:
                Login2();
                break;
            case R.id.tv_getpasswd:
                startActivity(new Intent(LoginActivity.this, FindPasswdActivity.class));
                // Finishing here makes forgot-password replace this screen rather than stack on
                // top of it.
                finish();
                break;
        }
    }

    private void refreshYZ() {
        System.out.println("刷新验证码");
        // The image is disabled until the request answers, and both callbacks turn it back on, so
        // repeated taps cannot start overlapping refreshes.
        iv_yz.setClickable(false);
        iv_yz.setEnabled(false);
        new WKHttp().get("http://api.example/api/verification/refresh", true)
                .addParams("device", T.getUUID()).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String s, int i, String msg) {
                iv_yz.setClickable(true);
                iv_yz.setEnabled(true);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    // The captcha row is made visible only after a successful parse; a parse
                    // failure leaves it as it was, with the image already re-enabled.
                    String yzpic = jsonObject1.optString("img");
                    Bitmap bitmap = T.stringtoBitmap_split(yzpic);
                    ll_yz.setVisibility(View.VISIBLE);
                    iv_yz.setImageBitmap(bitmap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String url, String msg) {
                T.toast("验证码获取失败");
                iv_yz.setClickable(true);
                iv_yz.setEnabled(true);
            }
        });
    }

    public void Login2() {
        user = et_phone.getText().toString();
        pw = et_pw.getText().toString();
        // The captcha text is read even while its row is hidden; an empty value makes toLogin
        // leave out the "captcha" parameter.
        yzcode = et_yz.getText().toString();
        if (TextUtils.isEmpty(user)) {
            T.toast("用户名为空！");
            return;
        }
        if (TextUtils.isEmpty(pw)) {
            T.toast("密码为空！");
            return;
        }
        // The button stays disabled and relabelled until mCallback handles one of the messages
        // toLogin sends.
        btn_login.setText("登录中");
        btn_login.setEnabled(false);
        toLogin();

    }

    public void toLogin() {
        // A plain thread runs the blocking execute() because network I/O cannot run on the main
        // thread; results return only through wkhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetBuilder getBuilder = OkHttpUtils//
                            .get()//
                            .url("https://api.example/api/users/login")
                            .addHeader("Authorization", Urls.base64EncodedCredentialsYW)
                            .addParams("agent_id", App.Agent)
                            .addParams("platform", "android")
                            .addParams("client_id", App.client_id)
                            .addParams("account", user)
                            .addParams("password", pw)
                            .addParams("device", T.getUUID());
                    if (!TextUtils.isEmpty(yzcode)) {
                        getBuilder.addParams("captcha", yzcode);
                    }
                    Response response = getBuilder.build().execute();
                    String result = response.body().string();
                    // The body is read before the status check so that error bodies can be parsed
                    // too; only HTTP 200 counts as success.
                    if (response.code() == 200) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = result;
                        wkhandler.sendMessage(message);
                    } else {
                        JSONObject backData;
                        try {
                            backData = new JSONObject(result);
                            Object data = backData.opt("data");
                            String error_description = backData.optString("error_description");
                            // Any non-empty "data" in an error body is treated as carrying a
                            // captcha and sent as code 2 with the whole body; otherwise code 1
                            // carries only error_description. For example,
                            // {"error_description":"x","data":""} becomes code 1 with "x".
                            if (data != null && !data.equals("")) {//显示验证码
                                Message message = new Message();
                                message.what = 2;
                                message.obj = result;
                                wkhandler.sendMessage(message);
                            } else {//不显示验证码
                                Message message = new Message();
                                message.what = 1;
                                message.obj = error_description;
                                wkhandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = result;
                            wkhandler.sendMessage(message);
                            e.printStackTrace();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "网络异常";
                    wkhandler.sendMessage(message);
                }
            }
        }).start();
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The button is restored before branching so that each of the four message codes
            // leaves it usable again.
            btn_login.setText("登录");
            btn_login.setEnabled(true);
            if (msg.what == 0) {//登录成功
                LoginSuccess(msg.obj + "");
            } else if (msg.what == 1) {//不显示验证码
                LoginFail(msg.obj + "", 1);
            } else if (msg.what == 2) {//显示验证码
                LoginFail(msg.obj + "", 2);
            } else if (msg.what == 3) {
                LoginFail(msg.obj + "", 3);
            }
            return true;
        }
    };

    public void LoginSuccess(String string) {
        // If parsing fails, accessToken stays "" and that empty value is still stored under
        // "token".
        String accessToken = "";
        try {
            JSONObject backData = new JSONObject(string);
            JSONObject data = backData.getJSONObject("data");
            accessToken = data.optString("access_token");
            String userid = data.optString("id");
            T.Statistics("10", "sign_in", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        T.toast("登录成功");
        SPUtil.putString("username", user);
        SPUtil.putString("password", pw);
        SPUtil.putString("token", accessToken);

        // The account tables and UserControl's "user*pw" record are both written before the info
        // request starts.
        updatausers(user, pw);
        UserControl.saveUserMessage(user + "*" + pw);
        // finish() runs right after this request is sent; the callback only stores "xmwid" and
        // "uid", and returns without writing if the body cannot be parsed or has no data.
        new WKHttp().get("http://api.example/api/users/info").ok(new WKCallback() {
            @Override
            public void onSuccess(String s, int i, String msg) {
                UserInfoBean userInfoBean = New.parse(s, UserInfoBean.class);
                if (userInfoBean == null || userInfoBean.data == null) {
                    return;
                }
                SPUtil.putString("xmwid", userInfoBean.data.xmw_open_id);
                SPUtil.putString("uid", userInfoBean.data.id);
                System.out.print("xmwid:" + userInfoBean.data.xmw_open_id);
            }
        });
        T.closeInputMethod(instance);
        finish();
    }

    /**
     * For a new name, the phone, isguest and timeless tables start at "0"; for a known name, only
     * the name and password tables are rewritten and the other three keep their values. The whole
     * set is then saved.
     */
    public void updatausers(String name, String pass) {
        rename = name;
        repass = pass;
        if (mUserNames.getValue(name) == null) {
            mUserNames.put(name, name);
            mMainNames.put(name, name);
            mPasswords.put(name, pass);
            mUserPhone.put(name, "0");
            mUsersetguest.put(name, "0");
            mUsertimeless.put(name, "0");
        } else {
            mUserNames.put(name, name);
            mMainNames.put(name, name);
            mPasswords.put(name, pass);
        }
        savefile();
    }

    /**
     * Builds {"name":rename,"pass":repass,"lists":...}, where lists is the array serialized to a
     * string rather than nested. After one login as a/p, lists holds one entry with name a, pass p
     * and "0" for phone, isguest and timeless.
     */
    public String getStringParams() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int ii = 0;
        try {
            for (String names : mUserNames.getAllValueList()) {
                JSONObject sJsonObject = new JSONObject();
                sJsonObject.put("name", names);
                sJsonObject.put("pass", mPasswords.getValue(ii));
                sJsonObject.put("phone", mUserPhone.getValue(ii));
                sJsonObject.put("isguest", mUsersetguest.getValue(ii));
                sJsonObject.put("timeless", mUsertimeless.getValue(ii));
                jsonArray.put(sJsonObject);
                ii++;
            }
            jsonObject.put("name", rename);
            jsonObject.put("pass", repass);
            jsonObject.putOpt("lists", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    private void savefile() {
        FileService service = new FileService(getApplicationContext());
        // The whole table set is rewritten under the name "bfname" on every successful login.
        service.saveToSDCard("bfname", getStringParams());
    }


    /**
     * Type 1 carries a plain message, type 2 the full error body and type 3 raw text or a network
     * message, matching the codes toLogin sends.
     */
    public void LoginFail(String string, int type) {
        if (type == 1) {
            // Only this exact server text, including its final full stop, triggers a captcha
            // fetch; any other wording is simply shown.
            if (string.equals("验证码必须填写.")) {
                refreshYZ();
                T.toast("请先填写验证码");
            } else
                T.toast(string);
        } else if (type == 2) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                String error_description = jsonObject.optString("error_description");
                T.toast(error_description);
                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                JSONObject verify = jsonObject1.optJSONObject("verify");
                int needverify = verify.optInt("need_verify");
                // The image is shown only when need_verify is 1; an empty "img" returns before
                // decoding, leaving the captcha row unchanged.
                if (needverify == 1) {
                    String yzpic = verify.optString("img");
                    if (TextUtils.isEmpty(yzpic)) {
                        return;
                    } else {
                        System.out.println("成功获取验证图片");
                    }
                    Bitmap bitmap = T.stringtoBitmap_split(yzpic);
                    ll_yz.setVisibility(View.VISIBLE);
                    iv_yz.setImageBitmap(bitmap);
                }
            } catch (JSONException e) {
                System.out.println("解析格式错误e");
                T.toast("服务器数据异常");
                e.printStackTrace();
            }
        } else {
            // Raw text is printed for type 3, and the user sees only the generic server-error
            // message.
            System.out.println(string + "");
            T.toast("服务器数据异常");
        }
    }
}

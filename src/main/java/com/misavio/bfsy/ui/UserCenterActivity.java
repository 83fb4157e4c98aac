/*
 * Profile screen: every onResume fetches the user info as JSON, parses it into UserInfoBean and
 * fills the avatar, nickname, gender, user id and phone rows. loadData stores gender, mobile and
 * is_valid_mobile in fields that onClick later reads to choose which screen to open, so before the
 * first successful load those fields are null. Tapping the avatar row starts UploadPicture; its
 * result returns through onActivityResult, which uploads the chosen file and, on a response,
 * re-runs onResume to reload. The exit button confirms in a dialog before logging out.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.UpLoad;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UploadPicture;
import com.misavio.bfsy.utils.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 个人中心基本资料
 */

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_icon;
    private RelativeLayout rl_niciname;
    private RelativeLayout rl_sex;
    private ImageView icon;
    private TextView nickname;
    private TextView sex;
    private TextView tv_username;
    private TextView bindphone;
    private UserInfoBean bean;
    private TextView btn_exit;
    private String gender2;
    private String gender;
    public int pageIndex = 0;
    private String nickname2;
    private String username2;
    /**
     * Holds this activity so anonymous callbacks can pass it as a Context.
     */
    private UserCenterActivity instance;
    private RelativeLayout rl_bindphone;
    private RelativeLayout rl_changepwd;
    /**
     * Set by loadData; the string "0" is the case that both loadData and onClick check to change
     * the phone row's text and target.
     */
    private String is_valid_mobile;
    private String mobile;
    private ImageView iv_back;
    private UploadPicture uploadPicture;
    private String avatar2;
    private String filepath;
    private DialogHelper.ThreeButtonDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_center);
        instance = this;
        StatusBarCompat.compat(instance);
        setTitle("我的资料");
        // The bean passed in the intent is replaced by the fetched one as soon as loadData
        // succeeds.
        bean = (UserInfoBean) getIntent().getSerializableExtra("userinfobean");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the page each time a screen launched from this one returns.
        loadData();
    }

    private void initView() {
        rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
        rl_niciname = (RelativeLayout) findViewById(R.id.rl_niciname);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_bindphone = (RelativeLayout) findViewById(R.id.rl_bindphone);
        rl_changepwd = (RelativeLayout) findViewById(R.id.rl_changepwd);
        btn_exit = (TextView) findViewById(R.id.btn_exit);
        icon = (ImageView) findViewById(R.id.icon);
        nickname = (TextView) findViewById(R.id.nickname);
        sex = (TextView) findViewById(R.id.sex);
        tv_username = (TextView) findViewById(R.id.username);
        bindphone = (TextView) findViewById(R.id.bindphone);
        rl_icon.setOnClickListener(this);
        rl_niciname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_bindphone.setOnClickListener(this);
        rl_changepwd.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    private void loadData() {
        new WKHttp().get("http://api.example/api/users/info").ok(new WKCallback() {
            @Override
            public void onSuccess(String s, int code, String message) {
                // A parse failure or a missing data or profile block returns early and leaves the
                // views as they were.
                bean = New.parse(s, UserInfoBean.class);
                if (bean == null || bean.data == null || bean.data.profile == null) {
                    return;
                }
                UserInfoBean.Data data = bean.data;
                UserInfoBean.Data.Profile Profile = data.profile;
                is_valid_mobile = data.is_valid_mobile;
                gender = Profile.gender;
                String avatar = Profile.avatar;
                String nickname2 = Profile.nickname;
                // Gender mapping: "0" gives the first label, any other non-empty value such as "1"
                // gives the second, and a null or empty value leaves a single space.
                String sex2 = " ";
                if (!TextUtils.isEmpty(gender)) {
                    if (gender.equalsIgnoreCase("0")) {
                        sex2 = "女";
                    } else {
                        sex2 = "男";
                    }
                }
                String username2 = data.username;
                mobile = data.mobile;
                // Without an avatar URL the bundled logo is shown; otherwise ViewHelper loads the
                // image from the URL.
                if (TextUtils.isEmpty(avatar)) {
                    icon.setImageResource(R.drawable.nav_logo);
                } else {
                    ViewHelper.LoadCircleImg(instance, icon, avatar);
                }
                // setViewValue skips null values, so a missing field keeps the view's previous
                // text.
                setViewValue(nickname, nickname2);
                setViewValue(sex, sex2);
                setViewValue(tv_username, Profile.user_id);
                setViewValue(bindphone, T.spitphone(mobile));
                // A flag of "0" blanks the phone row even when a number was returned.
                if (is_valid_mobile.equals("0")) {
                    bindphone.setText("");
                }

            }
        });
    }

    /**
     * Checks for null before delegating to ViewHelper.
     */
    public void setViewValue(View view, Object data) {
        if (data != null) {
            ViewHelper.setViewValue(instance, view, data);
        }
    }

    /**
     * Opens PutQQActivity with the row code in the "item" extra; the nickname row passes 3, and
     * the gender row builds the same intent with 4.
     */
    public void ChangeUserInfo(int a) {
        Intent intent = new Intent();
        intent.putExtra("item", a);
        intent.setClass(instance, PutQQActivity.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_icon:
                uploadPicture = new UploadPicture();
                uploadPicture.start(instance);
                break;
            case R.id.rl_niciname:
                ChangeUserInfo(3);
                break;
            case R.id.rl_sex:
                Intent intent = new Intent();
                intent.putExtra("item", 4);
                // The gender extra is sent only once loadData has set it; the string is parsed as
                // an int, so "0" becomes 0.
                if (gender != null) {
                    intent.putExtra("gender", Integer.parseInt(gender));
                }
                intent.setClass(instance, PutQQActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_bindphone:
                // Taps are ignored until loadData has run, because the flag is still null then.
                if (is_valid_mobile == null) {
                    break;
                }
                // With the flag "0", the binding screen is passed "0"; otherwise the change screen
                // is passed the current number.
                if (is_valid_mobile.equals("0")) {
                    T.setOnc("0", instance, ChangePhoneTwoActivity.class);
                } else {
                    T.setOnc(mobile, instance, ChangePhoneActivity.class);
                }
                break;
            case R.id.rl_changepwd:
                // A password change needs a bound number: without one, the binding screen opens
                // and a toast is shown.
                if (TextUtils.isEmpty(mobile)) {
                    T.setOnc("0", instance, ChangePhoneTwoActivity.class);
                    T.toast("请先绑定手机号再更换密码!");
                } else {
                    T.setOnc(instance, FindPasswdActivity.class);
                }
                break;
            case R.id.btn_exit:
                exit();
                break;
        }
    }

    public void exit() {
        // Each call builds a fresh dialog and replaces any earlier reference.
        if (dialog != null) {
            dialog = null;
        }
        dialog = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
        dialog.setMessage("确认退出当前账号？");
        dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v, int which) {
                // Only which == 0 logs out, records the event, closes the screen and then clears
                // the stored uid to an empty string; every button press dismisses the dialog.
                if (which == 0) {
                    T.toLogout();
                    T.Statistics("10","sign_out","success");
                    instance.onBackPressed();
                    SPUtil.putString("uid","");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uploadPicture exists only after the avatar row has been tapped, so results that arrive
        // before that are ignored here.
        if (uploadPicture != null) {
            uploadPicture.onActivityResult(instance, requestCode, resultCode, data, true, new SimpleCallback() {
                @Override
                public void onCall(Object data) {
                    // The path is read from uploadPicture once its callback fires; if no file
                    // exists there, the upload is skipped and only a log line is written.
                    filepath = uploadPicture.photoPath;
                    if (new File(filepath).exists()) {
                        upload(filepath);
                    } else {
                        L.i("文件没找到");
                    }
                }
            });
        }

    }

    private void upload(String filepath1) {
        // Uploading needs a logged-in user; the token is sent as the access_token parameter
        // alongside the file.
        if(!T.checkLogin(instance)){
            return;
        }
        Map<String, String> params = New.map();
        params.put("access_token", T.getToken(instance, ""));
        File file = new File(filepath1);
        new UpLoad().upLoadUserIcon(params, file, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("request = " + call.request().url().toString());
                        System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.toast("上传成功");
                        onResume();
                    }
                });
            }
        });

    }


}

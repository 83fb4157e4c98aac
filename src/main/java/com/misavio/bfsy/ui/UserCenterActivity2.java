/*
 * Shows and edits the signed-in user's profile. onCreate sets up a title bar whose back icon and
 * right-hand text both leave through onBackPressed, then initView binds each row to the shared
 * onClick. Every onResume calls loadData, which fetches the profile and fills the nickname,
 * gender, username and masked phone views. It also caches gender, is_valid_mobile and mobile,
 * which later decide what the gender and phone rows open. Tapping the avatar row starts
 * UploadPicture; its result reaches onActivityResult, then upload(), which on response calls
 * onResume again so the new avatar is reloaded.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.UploadPicture;
import com.misavio.bfsy.utils.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class UserCenterActivity2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so the anonymous callbacks below can pass the activity as a Context without qualifying
	 * this.
	 */
	private UserCenterActivity2 instance;
	private LinearLayout ll_wanshanziliao;
	private RelativeLayout rl_icon;
	private RelativeLayout rl_niciname;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_bindphone;
	private RelativeLayout rl_changepwd;
	private TextView btn_exit;
	private ImageView iv_back;
	private ImageView icon;
	private TextView nickname;
	private TextView sex;
	private TextView tv_username;
	private TextView bindphone;
	private TextView v_right;
	/**
	 * Raw gender code from the last profile load, or null before the first load. It is shown as
	 * text and also passed to the editor as an int.
	 */
	private String gender;
	private String nickname2, gender2, avatar2, username2 ;
	/**
	 * Copied from the last load. The value "0" both clears the phone text and sends the phone row
	 * to ChangePhoneTwoActivity instead of ChangePhoneActivity.
	 */
	private String is_valid_mobile;
	private String mobile;
	/**
	 * Created only when the avatar row is tapped, so activity results that arrive before any
	 * avatar pick are ignored in onActivityResult.
	 */
	private UploadPicture uploadPicture;
	private String filepath;
	public int pageIndex = 0;
	private DialogHelper.ThreeButtonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_center);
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
		setTitle("完善资料");
		setRight("跳过");
		v_right.setText("跳过");
		v_right.setVisibility(View.VISIBLE);
		v_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume lets changes made in the editor activities show up when the
		// user returns here.
		loadData();
	}

	private void initView() {
		ll_wanshanziliao = (LinearLayout) findViewById(R.id.ll_wanshanziliao);
		// This variant hides the ll_wanshanziliao block and shows the rl_jump area, whose button
		// finishes the screen.
		ll_wanshanziliao.setVisibility(View.GONE);
		findViewById(R.id.rl_jump).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_jump).setOnClickListener(this);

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
			public void onSuccess(String result, int pageindex, String msg) {
				UserInfoBean info = New.parse(result, UserInfoBean.class);
				// A response that does not parse, or that lacks data or profile, returns without
				// touching any view, so the previously shown values stay.
				if (info == null || info.data == null || info.data.profile == null) {
					return;
				}
				UserInfoBean.Data data = info.data;
				UserInfoBean.Data.Profile profile = data.profile;
				is_valid_mobile = data.is_valid_mobile;
				gender = profile.gender;
				String avatar = profile.avatar;
				String nickname = profile.nickname;
				// Defaults to a single space so an empty gender still reaches setViewValue, which
				// skips only null, and the sex view is blanked.
				String sex1 = " ";
				if (!TextUtils.isEmpty(gender)) {
					// For example, "0" shows 女, while "1" or any other non-empty code shows 男.
					sex1 = gender.equalsIgnoreCase("0") ? "女" : "男";
				}
				String username = data.username;
				mobile = data.mobile;
				// An empty avatar URL falls back to the nav_logo drawable set as the background.
				if (TextUtils.isEmpty(avatar)) {
					icon.setBackgroundResource(R.drawable.nav_logo);
				} else {
					ViewHelper.LoadCircleImg(instance, icon, avatar);
				}

				// The field is qualified because the local String nickname shadows the nickname
				// TextView.
				setViewValue(UserCenterActivity2.this.nickname, nickname);
				setViewValue(sex, sex1);
				setViewValue(tv_username, username);
				setViewValue(bindphone, com.misavio.bfsy.utils.T.spitphone(mobile));
				// For a phone that is not validated, the masked number set just above is replaced
				// with empty text.
				if (is_valid_mobile.equals("0")) {
					bindphone.setText("");
				}
			}
		});
	}

	/**
	 * Null values are skipped, so the view keeps whatever text it had before.
	 */
	public void setViewValue(View view, Object value) {
		if (value != null) {
			ViewHelper.setViewValue(instance, view, value);
		}
	}

	/**
	 * The int is passed as the "item" extra to PutQQActivity; nickname editing uses 3 and gender
	 * editing uses 4.
	 */
	public void ChangeUserInfo(int i) {
		Intent intent = new Intent();
		intent.putExtra("item", i);
		intent.setClass(instance, PutQQActivity.class);
		startActivity(intent);
	}

	public void exit() {
		// A fresh dialog is built on every call and any earlier reference is simply dropped.
		if (dialog != null) {
			dialog = null;
		}
		dialog = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
		dialog.setMessage("确认退出当前账号？");
		dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
			@Override
			public void onClick(View view, int which) {
				// Only button 0 logs out, records the sign-out event and leaves the screen; any
				// other button only dismisses.
				if (which == 0) {
					com.misavio.bfsy.utils.T.toLogout();
					com.misavio.bfsy.utils.T.Statistics("10", "sign_out", "success");
					instance.onBackPressed();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_jump:
				finish();
				break;
			case R.id.rl_icon:
				uploadPicture = new UploadPicture();
				uploadPicture.start(instance);
				break;
			case R.id.rl_niciname:
				ChangeUserInfo(3);
				break;
			case R.id.rl_sex: {
				Intent intent = new Intent();
				intent.putExtra("item", 4);
				if (gender != null) {
					// Sent only after a load has set gender, so the editor receives the current
					// value as an int.
					intent.putExtra("gender", Integer.parseInt(gender));
				}
				intent.setClass(instance, PutQQActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.rl_bindphone:
				// Until the first profile load finishes, tapping the phone row does nothing.
				if (is_valid_mobile == null) {
					break;
				}
				if (is_valid_mobile.equals("0")) {
					com.misavio.bfsy.utils.T.setOnc("0", instance, ChangePhoneTwoActivity.class);
				} else {
					com.misavio.bfsy.utils.T.setOnc(mobile, instance, ChangePhoneActivity.class);
				}
				break;
			case R.id.rl_changepwd:
				com.misavio.bfsy.utils.T.setOnc(instance, FindPasswdActivity.class);
				break;
			case R.id.btn_exit:// 退出登录
				exit();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调
		if (uploadPicture == null) {
			return;
		}
		// The true flag and the callback are handed to UploadPicture, which then exposes the
		// chosen file through photoPath.
		uploadPicture.onActivityResult(instance, requestCode, resultCode, data, true, new SimpleCallback() {
			@Override
			public void onCall(Object data) {
				filepath = uploadPicture.photoPath;
				File file = new File(filepath);
				// Uploads only when the picked file exists on disk; otherwise it only logs.
				if (file.exists()) {
					upload(filepath);
				} else {
					L.i("文件没找到");
				}
			}
		});
	}

	private void upload(String path) {
		// Returns without uploading when checkLogin reports no login.
		if (!com.misavio.bfsy.utils.T.checkLogin(instance)) {
			return;
		}
		Map<String, String> params = New.map();
		params.put("access_token", com.misavio.bfsy.utils.T.getToken(instance, ""));
		File file = new File(path);
		UpLoad fp = new UpLoad();
		fp.upLoadUserIcon(params, file, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A failed upload is only printed; the screen shows nothing.
				System.out.println("request = " + call.request().url().toString());
				System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// OkHttp delivers onResponse on a background thread, so the toast and the reload
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						L.i("上传成功！");
						com.misavio.bfsy.utils.T.toast("上传成功");
						onResume();
					}
				});
			}
		});
	}
}

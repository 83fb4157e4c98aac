/*
 * Collects a feedback text, a contact string and an optional picture, and posts them to the server
 * when the title bar's right label is tapped. Tapping the image starts an UploadPicture flow whose
 * result returns through onActivityResult, which stores the picked path in upLoadPath and shows
 * the delete control. The delete control clears that path again. upload reads upLoadPath,
 * validates the form and sends everything through UpLoad.upLoadFeedback. Every UI step in the
 * response callback is posted with runOnUiThread, so it runs on the main thread whichever thread
 * delivers the callback.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.http.UpLoad;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UploadPicture;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 填写反馈
 */

public class FeedbackAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this Activity so the anonymous listeners can hand the Activity itself, not their own
     * instance, to helpers.
     */
    private FeedbackAddActivity instance;
    private ImageView iv_back;
    private EditText et_content;
    private EditText et_qq;
    private TextView textlength;
    private ImageView iv;
    private UploadPicture uploadPicture;
    /**
     * Path of the picked picture. It is null when no attachment is chosen; onActivityResult sets
     * it, the delete control clears it, and upload reads it.
     */
    private String upLoadPath;
    private RelativeLayout rl_deleteimg;
    DialogHelper progressDialogH ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedbackadd);
        instance = this;
        setBarType(1);
        StatusBarCompat.compat(instance);
        initData();
        initView();
    }

    private void initData() {
        setTitle("填写反馈");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // v_right is not declared in this class, so it is inherited from BaseActivity. Routing its
        // clicks to this Activity makes the right label the submit button handled in onClick.
        v_right = (TextView) findViewById(R.id.v_right);
        setRight("提交");
        v_right.setOnClickListener(this);
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        et_qq = (EditText) findViewById(R.id.et_qq);
        textlength = (TextView) findViewById(R.id.textlength);
        iv = (ImageView) findViewById(R.id.iv);
        rl_deleteimg = (RelativeLayout) findViewById(R.id.rl_deleteimg);
        rl_deleteimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the placeholder image and drops the path, so a later submit sends no
                // file.
                rl_deleteimg.setVisibility(View.GONE);
                iv.setBackgroundResource(R.drawable.btn_fankui_tianjia);
                upLoadPath = null;
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, e.g. 37 characters gives "37/200". Nothing
                // in this class stops input beyond 200.
                textlength.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UploadPicture is made on every tap. onActivityResult forwards results only
                // while this field is non-null.
                uploadPicture = new UploadPicture();
                uploadPicture.start(instance);
            }
        });
    }

    //提交
    private void upload() {
        // When checkLogin fails, nothing is validated or sent.
        if (!T.checkLogin(instance)) {
            return;
        }
        String content = et_content.getText().toString().trim();
        // The content is trimmed first, so whitespace alone counts as empty.
        if (content.length()==0) {
            T.toast("必须填写反馈内容！");
            return;
        }
        // The contact is checked untrimmed, so a value of only spaces passes and is sent as typed.
        if (TextUtils.isEmpty(et_qq.getText().toString())) {
            T.toast("必须填写联系方式！");
            return;
        }
        Map<String, String> map = New.map();
        map.put("access_token", T.getToken(instance,""));
        map.put("content", content);
        map.put("device", T.getimei(instance));
        map.put("contact", et_qq.getText().toString());
        File file = null;
        // A file is attached only if the path still exists on disk at submit time; otherwise file
        // stays null and the request carries no picture.
        if (upLoadPath != null) {
            file = new File(upLoadPath);
            if (file.exists()) {
                file = new File(upLoadPath);
            } else {
                file = null;
            }
        }
        new UpLoad().upLoadFeedback(map, file, new Callback() {
            // Kept as a field of the callback so the Runnable posted below can read the value
            // assigned in onResponse.
            private String error_description;

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.toast("服务器异常，提交失败!");
                        // On a network failure the screen is left and the typed feedback is lost.
                        instance.onBackPressed();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String request = response.request().toString();
                String res = response.body().string();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(res);
                    // The presence of the error_description key alone marks a failure. An empty
                    // message is replaced by a generic one, and the screen closes either way.
                    if (jo.has("error_description")) {
                        error_description = jo.optString("error_description", "");
                        if (TextUtils.isEmpty(error_description))
                            error_description = "提交失败!";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.closeInputMethod(instance);
                                T.toast("" + error_description);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.closeInputMethod(instance);
                                T.toast("提交成功，感谢您的反馈！");
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An unparsable body only shows a toast. The screen stays open, so the user
                    // can submit again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.toast("服务器异常，提交失败!");
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until a picture flow has started, results go to the superclass. After that, every result
        // is handed to uploadPicture whatever its requestCode, and super is not called.
        if (uploadPicture == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        uploadPicture.onActivityResult(instance, requestCode, resultCode, data, false, new SimpleCallback() {
            @Override
            public void onCall(Object result) {
                upLoadPath = null;
                upLoadPath = uploadPicture.photoPath;
                File file = new File(upLoadPath);
                // The preview and delete control appear only when the file exists. upload checks
                // for the file again before attaching it.
                if (file.exists()) {
                    rl_deleteimg.setVisibility(View.VISIBLE);
                    // Decodes the picture at that path into a drawable used as the image's
                    // background.
                    Drawable drawable = new BitmapDrawable(upLoadPath);
                    iv.setBackgroundDrawable(drawable);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only v_right is registered with this listener, so only submit reaches this switch.
        switch (v.getId()) {
            case R.id.v_right:
                upload();
                break;
        }
    }
}

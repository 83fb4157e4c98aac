/*
 * Lets the user enter or edit a payout account (account number, name and phone) and submits it as
 * a multipart POST. initData reads any existing binding from the launching Intent before initView
 * runs, because initView uses bank_id to decide whether to prefill the fields and change the
 * title. On submit, onClick checks the three required fields and passes them to requestData.
 * requestData posts them with the token and agent id and, on a success reply, returns result code
 * 100 to the caller and closes. Server errors are shown from the error_description field, whether
 * they arrive in onSuccess or inside the exception text in onError.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText edt_name;
    private EditText edt_local;
    private EditText edt_number;
    private EditText edt_user_name;
    private EditText edt_phone;
    private TextView tv_post;

    /**
     * 0 is the Intent default and means there is no existing binding. Any other value switches the
     * screen to edit mode and is sent with the request.
     */
    private int bank_id;
    private String bank_name;
    private String bank_openname;
    private String bank_card_number;
    private String user_name;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bindcard);
        initData();
        initView();
    }

    //传递过来的参数
    private void initData() {
        bank_id = getIntent().getIntExtra("bank_id", 0);
        bank_name = getIntent().getStringExtra("bank_name");
        bank_openname = getIntent().getStringExtra("bank_openname");
        bank_card_number = getIntent().getStringExtra("bank_card_number");
        user_name = getIntent().getStringExtra("user_name");
        phone = getIntent().getStringExtra("phone");
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_local = (EditText) findViewById(R.id.edt_local);
        edt_number = (EditText) findViewById(R.id.edt_number);
        edt_user_name = (EditText) findViewById(R.id.edt_user_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        tv_post = (TextView) findViewById(R.id.tv_post);
        iv_back.setOnClickListener(this);
        tv_post.setOnClickListener(this);

        // 已有绑定信息时进入修改模式
        if (bank_id != 0) {
            tv_title.setText("修改支付宝账号信息");
            edt_name.setText(bank_name);
            edt_local.setText(bank_openname);
            edt_number.setText(bank_card_number);
            edt_user_name.setText(user_name);
            edt_phone.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_post:
                String bank_card_number = edt_number.getText().toString().trim();
                String bank_user_name = edt_user_name.getText().toString().trim();
                String phone = edt_phone.getText().toString().trim();
                // Values are trimmed first, so whitespace-only input counts as empty. The checks
                // run in field order and stop at the first empty field, so one tap shows at most
                // one toast.
                if (TextUtils.isEmpty(bank_card_number)) {
                    Tools.toast("支付宝账号必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(bank_user_name)) {
                    Tools.toast("姓名必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Tools.toast("手机号必须填写！");
                    return;
                }
                requestData(bank_card_number, bank_user_name, phone);
                break;
        }

    }

    private void requestData(String card_number, String user_name, String phone) {
        RequestParams params = new RequestParams("http://api.shop.example/api/accountsales/user_bind_bank");
        // The shared credential from Urls goes in the Authorization header. The access token
        // travels separately, in the body.
        params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        params.addHeader("Content-Type", "multipart/form-data");

        List<KeyValue> queryStringList = new ArrayList<>();
        // bank_id is added only in edit mode, so a new binding sends no id at all.
        if (bank_id != 0)
            queryStringList.add(new KeyValue("bank_id", bank_id));
        queryStringList.add(new KeyValue("access_token", Tools.getToken("")));
        queryStringList.add(new KeyValue("bank_card_number", card_number));
        queryStringList.add(new KeyValue("user_name", user_name));
        queryStringList.add(new KeyValue("phone", phone));
        queryStringList.add(new KeyValue("platform", "android"));
        queryStringList.add(new KeyValue("agent_id", App.Agent));
        // Despite the list's name, every field goes into a UTF-8 multipart body, not the query
        // string.
        params.setRequestBody(new MultipartBody(queryStringList, "UTF-8"));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Either status 1 or info "success" counts as success. A reply with neither
                    // shows error_description, which comes out empty if the reply lacks that
                    // field.
                    if (jsonObject.optInt("status") == 1 || jsonObject.optString("info").equals("success")) {
                        Tools.toast("提交成功！");
                        // Result code 100 tells the launching screen that the binding was saved.
                        // It is set before finish so the caller receives it.
                        setResult(100);
                        finish();
                    } else {
                        Tools.toast("提交失败:" + jsonObject.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.toast("提交失败，请联系客服或稍后再试！");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    // The error body is recovered from the exception's text: the piece after the
                    // first "result:" marker is parsed as JSON. If there is no marker, or the text
                    // after it is not JSON, the same generic failure toast shows instead.
                    String[] parts = ex.toString().split("result:");
                    if (parts.length < 2) {
                        Tools.toast("请求失败，请联系客服或稍后再试！");
                        return;
                    }
                    String json = parts[1];
                    JSONObject jsonObject = new JSONObject(json);
                    Tools.toast("提交失败:" + jsonObject.optString("error_description"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.toast("请求失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation shows the exception's own text to the user.
                Tools.toast("请求取消：" + cex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}

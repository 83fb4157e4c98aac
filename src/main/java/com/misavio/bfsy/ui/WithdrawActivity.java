/*
 * Turns platform coins into a withdrawal request. The coin balance and fee percent come from the
 * launching intent. The first bound bank card is fetched at startup, and its fields are cached for
 * both the bind screen and the submit call. A text watcher previews the cash amount after the fee.
 * Submitting checks the amount against the balance and posts a multipart form; on success the
 * screen returns result 501 and finishes.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserBankCardBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

//提现
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_right;
    private TextView tv_money, tv_sure, tv_real_money;
    private EditText edt_money;
    private TextView tv_my_info;
    private LinearLayout ll_my_info;
    private String baifanMoney;
    private UserBankCardBean bean;
    private int bank_id;
    private String bank_name;
    private String bank_openname;
    private String bank_card_number;
    private String user_name;
    private String phone;
    private TextView withdraw_charge_tv;
    /**
     * Fee as a whole percent; it is 18 when the intent carries none.
     */
    private int withdrawCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw);

        baifanMoney = getIntent().getStringExtra("money");
        withdrawCharge = getIntent().getIntExtra("withdraw_charge", 18);

        initView();

    }

    private void initView() {
        tv_my_info = (TextView) findViewById(R.id.tv_my_info);
        // This starts before the other views are looked up, but its callback touches only
        // tv_my_info, which is already assigned.
        requestUserCard();

        ll_my_info = (LinearLayout) findViewById(R.id.ll_my_info);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_right = (TextView) findViewById(R.id.tv_right);

        edt_money = (EditText) findViewById(R.id.edt_money);
        tv_real_money = (TextView) findViewById(R.id.tv_real_money);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_money = (TextView) findViewById(R.id.tv_money);
        withdraw_charge_tv = (TextView) findViewById(R.id.withdraw_charge_tv);

        ll_my_info.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        tv_money.setText(baifanMoney + "个");
        withdraw_charge_tv.setText("交易手续费" + withdrawCharge + "%,可实际获得");

        edt_money.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    float v = Float.parseFloat(s.toString().trim());
                    // Applies the fee, then divides by 10. For example, 100 typed at an 18% fee
                    // gives 100 * 82 / 100 = 82, then 8.2, shown as "8.2元".
                    tv_real_money.setText((v * (100 - withdrawCharge) / 100) / 10 + "元");
                } else {
                    tv_real_money.setText("0元");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestUserCard() {
        new WKHttp()
                .get("http://api.example/api/accountsales/get_user_bank")
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        bean = New.parse(data, UserBankCardBean.class);
                        // With no card, the cached fields keep their current values, which start
                        // as 0 and nulls; the bind screen and the submit request then receive
                        // those values.
                        if (bean == null || bean.getData()==null || bean.getData().size() <= 0){
                            tv_my_info.setText("未绑定收款信息，去绑定>");
                        }else {
                            // Only the first card in the list is used, and its card number doubles
                            // as the label in tv_my_info.
                            tv_my_info.setText(bean.getData().get(0).getBank_card_number());
                            bank_id = bean.getData().get(0).getId();
                            bank_name = bean.getData().get(0).getBank_name();
                            bank_openname = bean.getData().get(0).getBank_openname();
                            bank_card_number = bean.getData().get(0).getBank_card_number();
                            user_name = bean.getData().get(0).getUser_name();
                            phone = bean.getData().get(0).getPhone();
                        }
                    }

                    @Override
                    public void onFail(String err, String msg) {
                        // The "无数据" error leaves tv_my_info unchanged and shows no toast; every
                        // other failure resets the label and shows a toast.
                        if (!err.equals("无数据")){
                            tv_my_info.setText("未绑定收款信息，去绑定>");
                            T.toast("请求用户绑定银行卡信息失败，请联系客服或稍后再试");
                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, BfMoneyRecordActivity.class));
                break;
            case R.id.ll_my_info:
                    // The cached card fields go to the bind screen so it can prefill them; request
                    // code 101 is matched in onActivityResult.
                    Intent intent = new Intent(this, BindCardActivity.class);
                    intent.putExtra("bank_id", bank_id);
                    intent.putExtra("bank_name", bank_name);
                    intent.putExtra("bank_openname", bank_openname);
                    intent.putExtra("bank_card_number", bank_card_number);
                    intent.putExtra("user_name", user_name);
                    intent.putExtra("phone", phone);
                    startActivityForResult(intent,101);
                break;
            case R.id.tv_sure:
                String money = edt_money.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    T.toast("提现平台币必须填写");
                    return;
                }
                // Both values are parsed as whole numbers. An amount larger than the balance stops
                // here, and no request is sent.
                if (Integer.parseInt(money) > Integer.parseInt(baifanMoney)) {
                    T.toast("提现平台币超出用户拥有，请重新输入");
                    return;
                }
                requestCoin(money);
                break;
        }
    }

    private void requestCoin(String money) {
        RequestParams params = new RequestParams("http://api.example/api/accountsales/apply_withdrawal");
        // The Authorization header comes from a shared constant. The form carries the token from
        // T.getToken, the amount as typed, the cached bank_id, the platform name and App.Agent.
        params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        params.addHeader("Content-Type", "multipart/form-data");
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("access_token", T.getToken("")));
        list.add(new KeyValue("money", money));
        list.add(new KeyValue("bank_id", bank_id));
        list.add(new KeyValue("platform", "android"));
        list.add(new KeyValue("agent_id", App.Agent));
        MultipartBody multipartBody = new MultipartBody(list, "UTF-8");
        params.setRequestBody(multipartBody);
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server signals success with the string "success" in the error field; any
                    // other value is shown with its error_description.
                    if (jsonObject.optString("error").equals("success")) {
                        T.toast("提交成功！");
                        // 501 tells the calling screen that a withdrawal was submitted.
                        setResult(501);
                        finish();
                    } else {
                        T.toast("提交失败:" + jsonObject.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.toast("提交失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // If the error text has no "result:" marker, the array index fails; if the text
                // after it is not JSON, parsing fails. Both cases land in the catch and show the
                // generic message.
                try {
                    // 错误信息中 "result:" 之后是服务端返回的 JSON
                    String str = ex.toString().split("result:")[1];
                    JSONObject jsonObject = new JSONObject(str);
                    T.toast("提交失败:" + jsonObject.optString("error_description"));
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    T.toast("请求失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                T.toast("请求取消：" + cex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 from the bind screen triggers a refetch, so backing out of that screen
        // keeps the cached card.
        if (requestCode == 101 && resultCode == 100){
            requestUserCard();
        }
    }
}

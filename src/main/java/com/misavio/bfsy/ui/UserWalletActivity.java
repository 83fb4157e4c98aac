/*
 * Shows the user's wallet screen. Level, experience and recharge totals come from the UserInfoBean
 * passed in the "user" intent extra. The voucher balance and a list come from one GET request
 * whose response is parsed into UserSCBean. onCreate wires the header buttons, reads the extra,
 * then calls initView before requestList, so every view exists before the asynchronous callback
 * fills it. The voucher text starts at "0" and changes only if the response has a non-empty list.
 * iv_right opens MyCoinActivity with type "0".
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SCAdapter;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.bean.UserSCBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;

public class UserWalletActivity extends BaseActivity {
    private LinearLayout ll_list;
    private ImageView iv_back,iv_right;
    private TextView tv_user_coin;
    private TextView tv_user_empirica_value,tv_reward, tv_sy_djj;
    private TextView tv_user_recharge;
    private TextView tv_user_level;
    private android.widget.ListView lv;
    private SCAdapter adapter;
    private UserSCBean scBean;
    private UserInfoBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_wallet);
        StatusBarCompat.compat(this);
        setTitle("账户明细");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserWalletActivity.this, MyCoinActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
        // This must be read before initView, which dereferences bean.data.wallet with no null
        // checks, so callers must pass a populated "user" extra.
        bean = (UserInfoBean) getIntent().getSerializableExtra("user");

        initView();
        requestList();
    }

    private void requestList() {
        // Asks for up to 100 items of page 1 in a single call, keyed by the "xmwid" preference
        // (empty string if unset); no later pages are ever requested.
        new WKHttp().get("http://api.example/api/firstpay/firstlist")
                .addParams("xmwopenid", SPUtil.getString("xmwid",""))
                .addParams("items", 100)
                .addParams("page", 1)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        scBean = New.parse(data, UserSCBean.class);
                        // A missing level at any depth, or an empty list, hides the whole list
                        // section and leaves the voucher text as initView set it.
                        if (scBean ==null || scBean.getData()==null || scBean.getData().getDatainfo() == null || scBean.getData().getDatainfo().size() <=0){
                            ll_list.setVisibility(View.GONE);
                        }else {
                            ll_list.setVisibility(View.VISIBLE);
                            // The adapter receives the whole data object rather than just the
                            // list, and it is attached only after the voucher text is written.
                            adapter = new SCAdapter(UserWalletActivity.this, scBean.getData());
                            if (scBean != null && scBean.getData() != null && !TextUtils.isEmpty(scBean.getData().getVouchers())) {
                                tv_user_coin.setText(scBean.getData().getVouchers());
                            } else {
                                tv_user_coin.setText("0");
                            }
                            lv.setAdapter(adapter);
                        }
                    }
                });
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initView() {
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        tv_user_coin = (TextView) findViewById(R.id.tv_user_coin);
        tv_user_empirica_value = (TextView) findViewById(R.id.tv_user_empirica_value);
        tv_user_recharge = (TextView) findViewById(R.id.tv_user_recharge);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
        tv_user_level = (TextView) findViewById(R.id.tv_user_level);
        tv_sy_djj = (TextView) findViewById(R.id.tv_sy_djj);

        lv = (android.widget.ListView) findViewById(R.id.lv);

        // scBean is always null here, because initView runs before requestList and scBean is
        // assigned only in the request callback, so this always writes "0".
        if (scBean != null && scBean.getData() != null && !TextUtils.isEmpty(scBean.getData().getVouchers())) {
            tv_user_coin.setText(scBean.getData().getVouchers());
        } else {
            tv_user_coin.setText("0");
        }
        // These three values come straight from the intent bean and are not refreshed by the
        // request.
        tv_user_empirica_value.setText(bean.data.wallet.experience);
        tv_user_recharge.setText(bean.data.wallet.accumulation);
        tv_user_level.setText(bean.data.wallet.level_id);
    }
}

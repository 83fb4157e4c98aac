/*
 * Shows an order summary passed in through the Intent, lets the user pick a payment method, and on
 * confirm opens the order-creation page in an embedded WebView. The WebView client checks every
 * navigation. Payment-app schemes are handed to the installed app through an Intent, after which
 * the screen returns result code 100 and closes. Ordinary links keep loading inside the WebView.
 * pay_type is the only state shared by the radio group and requestData, so the method selected at
 * the moment of the confirm tap is what goes into the order URL.
 */
package com.misavio.bfsy.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyRoleActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_sure;
    private ImageView iv_back;
    /**
     * Defaults to the Alipay option so an order can be placed without touching the radio group.
     * The radio listener replaces it.
     */
    private String pay_type = "xmw_alipay";
    private String title;
    private String amount;
    private String server;
    private String sale_id;
    private String sales_id;
    private String order_id;
    private String client_id;
    private String buy_id;
    private TextView tv_goods_name;
    private TextView tv_goods_platform;
    private TextView tv_goods_server;
    private TextView tv_goods_price;
    private RadioGroup rg;
    private WebView wb;
    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_buy_role);
        StatusBarCompat.compat(this);
        title = getIntent().getStringExtra("title");
        amount = getIntent().getStringExtra("amount");
        server = getIntent().getStringExtra("server");
        sale_id = getIntent().getStringExtra("sale_id");
        sales_id = getIntent().getStringExtra("sales_id");
        order_id = getIntent().getStringExtra("order_id");
        client_id = getIntent().getStringExtra("client_id");
        buy_id = getIntent().getStringExtra("buy_id");
        initView();
    }

    private void requestData() {
        // Every order value, including the token, is concatenated into the query string as-is, so
        // a missing extra becomes the text "null".
        String url = "http://api.shop.example/api/accountsales/create_order?client_id=" + client_id + "&sales_id=" + sales_id + "&sale_id=" + sale_id + "&amount=" + amount+"&payment="+pay_type+"&access_token="+ Tools.getToken("")+"&platform=android&agent_id="+ App.Agent;
        // The summary is hidden so the WebView fills the screen once the order page starts
        // loading.
        ll_content.setVisibility(View.GONE);
        Map<String, String> head = new HashMap<>();
        head.put("Authorization", Urls.base64EncodedCredentialsYW);
        wb.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl, so the very first redirect is already
        // intercepted.
        wb.setWebViewClient(new WebViewClient() {
            // This overload is called on Lollipop and later. The String overload below covers
            // earlier versions with the same routing.
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // An app link is opened only if the matching package is installed. Otherwise
                // nothing happens, and because true is returned, the WebView stays on its current
                // page.
                if (request.getUrl().toString().startsWith("alipays://platformapi")) {    // 优先跳转到支付宝
                    if(isWeixinAvilible("com.eg.android.AlipayGphone"))
                    startAlipayActivity(request.getUrl().toString().trim());
                } else if(request.getUrl().toString().startsWith("weixin://wap/pay")){
                    if(isWeixinAvilible("com.tencent.mm"))
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            String url = request.getUrl().toString().trim();
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            setResult(100);
                            finish();
                        }else {
                            Tools.toast("请先安装微信或者使用其他支付方式");
                        }
                }else {
                    // Any other URL is loaded explicitly in the same WebView. Returning true means
                    // the WebView does not load it a second time on its own.
                    view.loadUrl(request.getUrl().toString().trim());
                }
                    return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("alipays:")) {    // 优先跳转到支付宝
                    if(isWeixinAvilible("com.eg.android.AlipayGphone"))
                    startAlipayActivity(url);
                } else if(url.startsWith("weixin://wap/pay")){
                    if(isWeixinAvilible("com.tencent.mm")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // Result 100 is set before finish, so the caller receives it as soon as
                        // the external app has been launched.
                        setResult(100);
                        finish();
                    }else{
                        Tools.toast("请先安装微信或者使用其他支付方式");
                    }
                }else {
                    view.loadUrl(url);
                }
                return true;

            }
        });
        // The Authorization header is attached only to this first request. Later navigations go
        // through loadUrl without headers.
        wb.loadUrl(url,head);

    }

    private void initView() {
        ll_content=(LinearLayout)findViewById(R.id.ll_content);
        wb=(WebView)findViewById(R.id.wb);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_platform = (TextView) findViewById(R.id.tv_goods_platform);
        // The platform label is fixed text. The other labels come from the extras read in
        // onCreate, with the price prefixed by the yuan sign.
        tv_goods_platform.setText("Android");
        tv_goods_server = (TextView) findViewById(R.id.tv_goods_server);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_name.setText(title);
        tv_goods_price.setText("￥" + amount);
        tv_goods_server.setText(server);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves pay_type unchanged.
                switch (checkedId) {
                    case R.id.rb_wx:
                        pay_type="weixin_kj";
                        break;
                    case R.id.rb_zfb:
                        pay_type="xmw_alipay";
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_sure:
                    // Every tap rebuilds the URL and the client and loads the order URL again, so
                    // each tap sends a new order-creation request.
                    requestData();
                break;
        }
    }

    /**
     * Scans every installed package for an exact name match. Returns false when the package list
     * is null or the name is not found.
     */
    public boolean isWeixinAvilible(String packageName) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startAlipayActivity(String url) {
        Intent intent;
        try {
            // URI_INTENT_SCHEME parses "intent:" URIs with their extras. Any other scheme becomes
            // a plain VIEW intent carrying that URI as its data.
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            // The BROWSABLE category plus a cleared component restrict the launch to activities
            // that accept browsable links, so the URI cannot target an exact component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
            setResult(100);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.misavio.bfsy.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private XfermodeRoundImageView titlepic;
	private TextView tv_name,tv_content,tv_money,tv_buy;
	private RadioGroup rg;
	/**
	 * Payment name put in the order URL; onCheckedChanged switches it between "xmw_alipay" and
	 * "weixin_kj".
	 */
	private String pay_type="xmw_alipay";
	private String title,content,money,pic,client_id,group_id;
	private ImageView iv_back;
	private WebView wb;
	private LinearLayout ll_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_buy_group);
		StatusBarCompat.compat(this);
		// All offer fields arrive as string extras and go straight into the views and the order
		// URL.
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		money=getIntent().getStringExtra("money");
		pic=getIntent().getStringExtra("pic");
		client_id=getIntent().getStringExtra("client_id");
		group_id=getIntent().getStringExtra("group_id");
		initView();
	}

	private void initView() {
		ll_content=(LinearLayout)findViewById(R.id.ll_content);
		wb=(WebView)findViewById(R.id.wb);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		titlepic=(XfermodeRoundImageView)findViewById(R.id.titlepic);
		tv_name=(TextView)findViewById(R.id.tv_name);

		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_money=(TextView)findViewById(R.id.tv_money);
		tv_buy=(TextView)findViewById(R.id.tv_buy);
		rg=(RadioGroup)findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);
		iv_back.setOnClickListener(this);

		ViewHelper.setViewValue(this,titlepic,pic);
		tv_name.setText(title);
		// The content extra is read as HTML, and its text view scrolls on its own.
		tv_content.setText(Html.fromHtml(content));
		tv_money.setText("￥："+money);
		tv_buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_buy:
				// The weixin package is checked before any request, so that payment type never
				// opens the order page without the app installed.
				if(pay_type.equals("weixin_kj")){
					if(!isWeixinAvilible("com.tencent.mm")){
						T.toast("请先安装微信或者使用其他支付方式");
						return;
					}
				}
				requestData();
				break;
		}
	}

	private void requestData() {
		// The query joins the intent extras, the selected payment, the token from T.getToken and
		// App.Agent.
		String url="https://games.example/api/assemble/create_orders_pay_volumes?client_id="+client_id+"&group_buy_order_product_id="+group_id+
				"&money="+money+"&payment="+pay_type+"&access_token="+T.getToken("")+"&platform=android&agent_id="+ App.Agent;
		// Hides the offer details so the WebView takes over the screen for the payment page.
		ll_content.setVisibility(View.GONE);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Authorization",Urls.base64EncodedCredentialsYW);
		wb.getSettings().setJavaScriptEnabled(true);
		// The framework calls the WebResourceRequest overload on newer releases and the String one
		// on older ones. Both route links the same way and return true, so the WebView never
		// follows a link by itself and other URLs are reloaded explicitly. If the alipay app is
		// missing, nothing happens and the page stays.
		wb.setWebViewClient(new WebViewClient() {
									@TargetApi(Build.VERSION_CODES.LOLLIPOP)
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
										if (request.getUrl().toString().startsWith("alipays://platformapi")) {
											if (isWeixinAvilible("com.eg.android.AlipayGphone")) {
												startAlipayActivity(request.getUrl().toString().trim());
											}
										}else if(request.getUrl().toString().startsWith("weixin://wap/pay")){
											if (isWeixinAvilible("com.tencent.mm")) {
												Intent intent=new Intent();
												intent.setAction("android.intent.action.VIEW");
												Uri uri1 = Uri.parse(request.getUrl().toString().trim());
												intent.setData(uri1);
												startActivity(intent);
												// Result 100 is set before finishing so the caller
												// learns the payment was handed to another app.
												setResult(100);
												finish();
											}else {
												T.toast("请先安装微信或者使用其他支付方式");
											}
										} else {
											view.loadUrl(request.getUrl().toString().trim());
										}
										return true;
									}

									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url) {
										Log.e("url",":"+url);
										if (url.startsWith("alipays:")) {
											if (isWeixinAvilible("com.eg.android.AlipayGphone")) {
												startAlipayActivity(url);
											}
										}else if(url.startsWith("weixin://wap/pay")){
											if (isWeixinAvilible("com.tencent.mm")) {
												Intent intent=new Intent();
												intent.setAction("android.intent.action.VIEW");
												Uri uri1 = Uri.parse(url);
												intent.setData(uri1);
												startActivity(intent);
												setResult(100);
												finish();
											}else {
												T.toast("请先安装微信或者使用其他支付方式");
											}
										} else {
											view.loadUrl(url);
										}
										return true;
									}
								}
		);
		// The extra headers apply to this first load only; the reloads inside the client call
		// loadUrl without them.
		wb.loadUrl(url, extraHeaders);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_wx:
				pay_type="weixin_kj";
				break;
			case R.id.rb_zfb:
				pay_type="xmw_alipay";
				break;
		}
	}


	/**
	 * Scans every installed package for an exact name match. Returns false when the list is null
	 * or nothing matches.
	 */
	public boolean isWeixinAvilible(String packagename) {
		final PackageManager packageManager = getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals(packagename))
					return true;
			}
		}
		return false;
	}

	/**
	 * Parses the link as an intent URI, adds BROWSABLE and clears any explicit component, so only
	 * activities that accept browsable links can receive it. A malformed URI is caught and logged,
	 * and the activity stays open.
	 */
	private void startAlipayActivity(String url) {
		Intent intent;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			startActivity(intent);
			setResult(100);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

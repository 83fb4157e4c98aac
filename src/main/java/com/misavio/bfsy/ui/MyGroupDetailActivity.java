/*
 * Shows one group-buy order's details and lets the user share it or return to the caller to start
 * again. onCreate reads order_id and share_url from the launching Intent, wires the views in
 * initView, and then calls requestData, whose callback fills those views when the response
 * arrives. The parsed response is kept in bean, and the share click reads it later, so sharing
 * does nothing until a request succeeds. Share results come back through onActivityResult to the
 * UmengUtil created in initView.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.MyGroupDetailBean;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.Map;

public class MyGroupDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back,rl_share,rl_buy,rl_kt;
	private TextView tv_name, tv_content, tv_state, tv_start_time, tv_end_time, tv_again;
	private XfermodeRoundImageView kt_pic, titlepic;
	private String order_id,share_url;
	/**
	 * Stays null until the success callback parses a response, and stays null if parsing fails, in
	 * which case the screen stays open with empty fields.
	 */
	MyGroupDetailBean bean;
	private UmengUtil umengUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_group_detail);
		StatusBarCompat.compat(this);
		order_id=getIntent().getStringExtra("order_id");
		share_url=getIntent().getStringExtra("share_url");
		// initView must run before requestData, because the callback writes into the views that
		// initView looks up.
		initView();
		requestData();
	}
	private void requestData() {
		Map<String, String> map = New.map();
		map.put("accessToken", T.getToken(""));
		map.put("group_buy_orders_id", order_id);
		new WKHttp().get("https://game-portal.example/api/assemble/group_infos").addParams("map", map).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String result, int total, String allshuoshu) {
				bean= New.parse(result, MyGroupDetailBean.class);
				if(bean!=null){
					tv_name.setText(bean.getData().getGamename());
					tv_content.setText(Html.fromHtml(bean.getData().getTitle()));
					tv_start_time.setText(bean.getData().getStart_at());				
					ViewHelper.setViewValue(MyGroupDetailActivity.this, titlepic, bean.getData().getImages());
					// Status "0", "1" and "2" each pick a label, and any other value leaves
					// tv_state as laid out; the status must be non-null because equals is called
					// on it.
					if(bean.getData().getStatus().equals("0")){
						tv_state.setText("拼团中...");
					}else if(bean.getData().getStatus().equals("1")){
						tv_state.setText("拼团成功");
					}else if(bean.getData().getStatus().equals("2")){
						tv_state.setText("拼团失败");
					}					
				}else{
					T.toast("请求数据失败，请联系客服或稍后再试");
				}
			}

			@Override
			public void onFail(String e, String allshuoshu) {
				T.toast("请求数据失败，请联系客服或稍后再试");
				MyGroupDetailActivity.this.onBackPressed();
			}
		});
	}
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		titlepic = (XfermodeRoundImageView) findViewById(R.id.titlepic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_again = (TextView) findViewById(R.id.tv_again);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_again.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		umengUtil= new UmengUtil();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_share:
			// details may not have loaded yet
			if (bean == null) {
				break;
			}
			// The image is fetched asynchronously, and the share starts only when the bitmap
			// arrives, reading the title from bean at that moment.
			ViewHelper.getBitmap(bean.getData().getImages(), new WKBitmapCallback() {
				@Override
				public void onCall(Bitmap result) {
					if (bean != null) {
						String title = bean.getData().getGamename();
						umengUtil.setShareParams(MyGroupDetailActivity.this, share_url, title, "game", result)
								.Share(MyGroupDetailActivity.this);
					}
				}
			});
			break;
		case R.id.tv_again:
			// Result code 100 is what the launching activity receives when this button is pressed,
			// just before this screen finishes.
			setResult(100);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share flow receives the results of activities it launched.
		umengUtil.onActivityResult( this, requestCode, resultCode, data);
	}
}

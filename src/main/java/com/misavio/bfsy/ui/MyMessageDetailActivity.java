/*
 * Shows one system message whose title, time and content arrive as the Intent extras "tv_title",
 * "tv_time" and "tv_content". initData reads them before initView puts them into the layout's text
 * views.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavio.bfsy.R;

public class MyMessageDetailActivity extends BaseActivity {

	private String msg_title;
	private String msg_time;
	private String msg_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_messagedetail);
		setTitle("系统消息");
		setLeft(R.drawable.back);
		initData();
		initView();
	}
	
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}
	
	private void initData() {
		msg_title = getIntent().getStringExtra("tv_title");
		msg_time = getIntent().getStringExtra("tv_time");
		msg_content = getIntent().getStringExtra("tv_content");
	}


	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title.setText(msg_title);
		tv_time.setText(msg_time);
		// Content is indented by two spaces; if the extra is missing, the view shows "  null".
		tv_content.setText("  " + msg_content);
	}
}

/*
 * Last screen of the phone flow, showing the newly bound number taken from the "item" extra. Its
 * tv_change link opens FindPasswdActivity and finishes this screen. Both the back icon and the
 * base class's left-click hook lead to onBackPressed.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

public class ChangePhoneThreeActivity extends BaseActivity {
	private ChangePhoneThreeActivity instance;
	private ImageView iv_back;
	private TextView tv_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findphone_success);
		instance = this;
		StatusBarCompat.compat(instance);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setTitle("绑定手机号成功");
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("item"));
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T.setOnc(instance, FindPasswdActivity.class);
				finish();
			}
		});
	}
}

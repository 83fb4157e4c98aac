/*
 * Edits one profile field chosen by the "item" extra: 3 for nickname, 4 for gender, and 5 (the
 * default) for QQ number. init configures the shared layout for that field and stores the request
 * parameter name in key. Tapping the right-hand Save view runs Put(key), which reads the value,
 * rejects it if it is empty, sends it to the profile endpoint and closes the screen on success.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.WKTextWatcher;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.StatusBarCompat;

//QQ 性别 昵称
public class PutQQActivity extends  BaseActivity implements View.OnClickListener{
	private PutQQActivity instance;
	private EditText et;
	private ImageView iv_back,iv_delete_edit;
	private RadioGroup rg;
	/**
	 * Which field is being edited; it holds 5 until init reads the extra.
	 */
	private int itemid = 5;
	private TextView v_right;
	/**
	 * Parameter name that Put sends. init sets it to nickname, gender or qq, and it stays empty
	 * for any other item value.
	 */
	private String key="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_putqq);
		instance = this;
		StatusBarCompat.compat(instance);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		v_right = (TextView)findViewById(R.id.v_right);
		setRight("保存");
		v_right.setOnClickListener(this);
		init();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.v_right){
            // When T.isFastClick() returns true, the tap is dropped and no request is sent.
            if (com.misavio.bfsy.utils.T.isFastClick()) {
                return;
            }
			Put(key);
		}
		
	}
	private void init() {
		itemid = getIntent().getIntExtra("item",5);
		switch (itemid) {
		case 3://昵称
			setTitle("昵称");
			((TextView)findViewById(R.id.tv_item)).setText("昵称");
			et = (EditText)findViewById(R.id.et);
			// Nickname input is capped at 20 characters.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			et.setHint("请填写昵称");
			iv_delete_edit = (ImageView)findViewById(R.id.iv_delete_edit);
			et.addTextChangedListener(new WKTextWatcher(iv_delete_edit));
			iv_delete_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et.setText("");
				}
			});
			key = "nickname";
			break;
		case 4://性别
			setTitle("性别");
			((TextView)findViewById(R.id.tv_item)).setText("性别");
			// Gender uses the radio group instead of the text field, so et stays unset in this
			// case and Put reads rg instead.
			findViewById(R.id.ll_input).setVisibility(View.GONE);
			rg = (RadioGroup)findViewById(R.id.rg);
			rg.setVisibility(View.VISIBLE);
			key = "gender";
			// The current gender arrives under the same "gender" extra. A value of 1 checks rb1;
			// anything else, including a missing extra, checks rb2.
			if(getIntent().getIntExtra(key,0) == 1){
				rg.check(R.id.rb1);
			}else{
				rg.check(R.id.rb2);
			}
			break;
		case 5://QQ
			setTitle("QQ");
			((TextView)findViewById(R.id.tv_item)).setText("QQ号码");
			et = (EditText)findViewById(R.id.et);
			// The phone input type gives a numeric keypad for the QQ number.
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			et.setHint("填写QQ");
			key = "qq";
			break;
		default:
			break;
		}
	}
	public void Put(String key){
		String value;
		// Gender is sent as "1" when rb1 is checked and "0" otherwise, matching how init reads it.
		if(key.equalsIgnoreCase("gender")){
			if(rg.getCheckedRadioButtonId() == R.id.rb1){
				value = "1";
			}else{
				value = "0";
			}
		}else{
			value = et.getText().toString();
		}
		// The text is not trimmed, so only a truly empty value is rejected.
		if(null==value || value.equalsIgnoreCase("")){
			com.misavio.bfsy.utils.T.toast("输入不能为空！");
			return;
		}
		String url ="http://app.example/api/users/profile";
		// The value is sent as a parameter named by key, for example qq=12345. Only onSuccess
		// finishes the screen.
		new WKHttp().get(url).addParams(key, value).ok(new WKCallback() {
			@Override
			public void onSuccess(String value,int apiid,String msg) {
				L.i(value);
				com.misavio.bfsy.utils.T.toast("修改成功!");
				instance.finish();
			}
		});
	}

}

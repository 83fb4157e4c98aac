/*
 * Shows a fixed product introduction. The title bar's back icon returns through onBackPressed, and
 * initView fills the single text view.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavio.bfsy.R;

public class IntroduceActivity extends BaseActivity {
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_introduce);
        setTitle("产品介绍");
        setLeft(R.drawable.back);
    initView();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initView(){
        tv=(TextView)findViewById(R.id.tv);
        // The leading tab escapes indent the first line. The description is hard-coded here rather
        // than loaded from resources.
        tv.setText("\t\t百返手游是一款简单易用的手游返利工具,强调每笔充值永久100%返利,无需沟通,所有返利自动到账,并且随时享受百返手游提供的免费首充,手游礼包,活动福利,美女客服等良好服务.");
    }
}

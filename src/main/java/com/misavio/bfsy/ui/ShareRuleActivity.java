/*
 * Shows a fixed rules text in the shared introduce layout, with a title and a back icon; a tap on
 * the left icon runs the base handling and then leaves the screen.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavio.bfsy.R;

/**
 * "分享规则": the rules of inviting friends, a page of text (opened from the invite screens).
 */
public class ShareRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_introduce);
        setTitle("分享规则");
        setLeft(R.drawable.back);
        ((TextView) findViewById(R.id.tv)).setText("1.点击\"立即邀请\", 把邀请链接分享给好友;\n2.好友通过链接注册并登录游戏盒, 即成为您邀请的好友;\n3.好友每笔充值, 您都可获得相应的邀请收益, 在\"邀请好友\"中查看和提现.");
    }

    @Override
    public void onLeftClick(View v) {
        // super runs first so the base class's handling is kept; onBackPressed then closes this
        // screen.
        super.onLeftClick(v);
        onBackPressed();
    }
}

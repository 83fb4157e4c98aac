/*
 * Runs an invite-friends screen whose three click targets all go through the activity's one
 * onClick switch. The share button opens a MyDialog with the MyDialog2 style, the goods button
 * starts RechargeStateActivity, and the share-rule row starts ShareRuleActivity. initView must run
 * after setContentView, because findViewById searches the layout set there.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.misavio.bfsy.R;
import com.misavio.bfsy.view.MyDialog;

public class ShareFirendActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_share;
    private Button btn_goods;
    private LinearLayout ll_sharerule;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sharefriend);
    setLeft(R.drawable.back);
        setTitle("邀请好友");
        initData();
        initView();
    }


    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initData() {

    }



    private void initView() {
        btn_share=(Button)findViewById(R.id.btn_share);
        btn_goods=(Button)findViewById(R.id.btn_goods);
        ll_sharerule=(LinearLayout)findViewById(R.id.ll_sharerule);
        btn_share.setOnClickListener(this);
        btn_goods.setOnClickListener(this);
        ll_sharerule.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and ids not listed do nothing, so any new clickable view needs
        // its own case here.
        switch (v.getId()){
            case R.id.btn_share:
            // A new dialog instance is built on every tap instead of being kept in a field.
            Dialog dialog=new MyDialog(this,R.style.MyDialog2);
            dialog.show();
            break;
            case R.id.btn_goods:
                Intent intent=new Intent();
                intent.setClass(this,RechargeStateActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_sharerule:
                Intent i=new Intent();
                i.setClass(this,ShareRuleActivity.class);
                startActivity(i);
                break;
        }
    }
}

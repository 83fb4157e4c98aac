/*
 * Hosts ChargeRecordFragment and ChargeRecordFragment1 as two tabs in the TabsActivity2 pager and
 * opens on the tab chosen by the item extra. The left title button goes back, and the right one
 * opens MyGameActivity when downloads are shown.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;

import com.misavio.bfsy.R;
import com.misavio.bfsy.fragment.ChargeRecordFragment;
import com.misavio.bfsy.fragment.ChargeRecordFragment1;
import com.misavio.bfsy.utils.T;

/**
 * 领取记录界面，由首充卡和优惠券2个页面组成，继承TabsActivity2。
 */
public class ChargeRecordActivity2 extends TabsActivity2 {

    private ChargeRecordFragment todayFragment;
    private ChargeRecordFragment1 couponFragment;
    private String item;

    @Override
    public void init(Bundle savedInstanceState) {
        System.out.println("初始化");
        setTitle("领取记录");
        setLeft(R.drawable.back);
        if (!T.isHideDownload()) {
            setRight(R.drawable.ic_downtips);
        }

        // 创建两个标签页对应的Fragment
        todayFragment = new ChargeRecordFragment();
        couponFragment = new ChargeRecordFragment1();

        // 调用这个方法来传入标签名称，以及对应的Fragment
        addTab("我的首充卡", todayFragment);
        addTab("我的优惠券", couponFragment);

        // Hides the game header and the gray divider for this screen.
        findViewById(R.id.ll_gamehead).setVisibility(View.GONE);
        findViewById(R.id.view_cut_line_gray).setVisibility(View.GONE);

        // Runs after both tabs are added, so the index it selects refers to them.
        initData();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        if (!T.isFastClick()) {
            onBackPressed();
        }
    }

    /** 改变currentItem(位置) */
    public void setCurrentItem(int pos) {
        getViewPager().setCurrentItem(pos);
    }

    /** 改变标题 */
    public void setTheName(String name) {
        setTitle(name);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Fast repeat clicks are ignored; with downloads hidden, the right button does nothing.
        if (!T.isFastClick() && !T.isHideDownload()) {
            T.setOnc("0", this, MyGameActivity.class, false);
        }
    }

    /**
     * Item "1" selects the second tab, and "0" or a missing extra selects the first. Any other
     * value leaves the pager where it is.
     */
    private void initData() {
        item = getIntent().getStringExtra("item");
        if (item != null) {
            if (item.equals("0")) {
                setCurrentItem(0);
            } else if (item.equals("1")) {
                setCurrentItem(1);
            }
        } else {
            setCurrentItem(0);
        }
    }

}

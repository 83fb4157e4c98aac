/*
 * Puts type "0" into the intent before super.onCreate runs, so the parent's setup sees it; any
 * type sent by the caller is overwritten.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

/**
 * "充值记录": the user's recharges and their states, i.e. the records screen on its recharge tab
 * (opened from the invite screens, which send no extras).
 */
public class RechargeStateActivity extends MyCoinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "0");
        super.onCreate(savedInstanceState);
    }
}

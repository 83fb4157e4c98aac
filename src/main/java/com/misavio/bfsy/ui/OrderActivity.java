/*
 * Inflates act_order as its content view and adds no behaviour beyond BaseActivity.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

import com.misavio.bfsy.R;

public class OrderActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);
    }
}

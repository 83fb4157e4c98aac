/*
 * Sets title and url before super.onCreate, which reads them; the url carries the stored username,
 * empty when no one is logged in.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

import com.misavio.bfsy.utils.SharedPreferencesHelper;

/**
 * 购买记录: 当前账号在VIP商城兑换过的商品
 */
public class ShopRecordActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "购买记录").putExtra("url", "https://api.shop.example/goods/record?account=" + SharedPreferencesHelper.getString("username", ""));
        super.onCreate(savedInstanceState);
    }
}

/*
 * Puts title and url into the intent before super.onCreate, which reads them; the url carries the
 * stored username, or an empty one when nobody is logged in.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

import com.misavio.bfsy.utils.SharedPreferencesHelper;

/**
 * VIP礼包: 各等级的礼包, 标出当前账号已达到的等级
 */
public class GiftActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "VIP礼包").putExtra("url", "https://api.shop.example/vip/gift?account=" + SharedPreferencesHelper.getString("username", ""));
        super.onCreate(savedInstanceState);
    }
}

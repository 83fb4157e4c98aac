/*
 * Builds the goods page url from extra id before super.onCreate reads title and url; a missing id
 * puts the text null into the url.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

/**
 * VIP商品详情: VipShopActivity的商品格子传入extra "id", 显示商城的商品页
 */
public class ShopDetailActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "商品详情").putExtra("url", "https://api.shop.example/goods/detail?id=" + getIntent().getStringExtra("id"));
        super.onCreate(savedInstanceState);
    }
}

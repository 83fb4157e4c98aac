/*
 * Sets a fixed title and url before super.onCreate loads that page.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;

/**
 * VIP规则: 各等级所需的经验
 */
public class VipRuleActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "VIP规则").putExtra("url", "https://api.shop.example/vip/rule");
        super.onCreate(savedInstanceState);
    }
}

package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The order of an account for sale: WeChat chosen, the order page loads and the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyRoleActivityTest {

    @Test
    public void weChatOrderPageLeavesTheOrderUnpaid() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        // what the account detail sends
        Intent intent = new Intent().setClassName("com.misavio.bfsy", BuyRoleActivity.class.getName())
                .putExtra("client_id", "1").putExtra("sales_id", "1").putExtra("sale_id", "S1")
                .putExtra("server", "一区").putExtra("amount", "300").putExtra("title", "仙侠奇缘-仙侠满级号");
        BuyRoleActivity buy = Robolectric.buildActivity(BuyRoleActivity.class, intent).setup().get();
        assertEquals("仙侠奇缘-仙侠满级号", ((TextView) buy.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("￥300", ((TextView) buy.findViewById(R.id.tv_goods_price)).getText().toString());
        buy.findViewById(R.id.rb_wx).performClick();
        buy.findViewById(R.id.tv_sure).performClick();
        assertEquals(View.GONE, buy.findViewById(R.id.ll_content).getVisibility());
        String url = shadowOf((WebView) buy.findViewById(R.id.wb)).getLastLoadedUrl();
        assertEquals("http://api.shop.example/api/accountsales/create_order?client_id=1&sales_id=1&sale_id=S1&amount=300"
                + "&payment=weixin_kj&access_token=" + SPUtil.getString("token", "") + "&platform=android&agent_id=default", url);
        // the page the WebView loads: the order, left unpaid
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("未支付"));
        assertEquals("unpaid", Backend.field("trade_orders", "sales_id", "1", "status"));
        assertEquals("weixin_kj", Backend.field("trade_orders", "sales_id", "1", "payment"));
    }
}

/*
 * Opens the account-sale detail by explicit class name with sales_id and client_id extras, logged
 * in as player1 against the reset backend. The first test follows sale 101 through collect and
 * uncollect, the purchase notice and BuyRoleActivity. It ends with the order URL in the WebView,
 * which is fetched with OkHttp so the backend records an unpaid order. The second test checks that
 * an unreadable sale blocks share and buy, while a readable one opens the share popup.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** An account on sale, opened from a game's 交易 tab: its detail, collect, the buy notice, then an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class RoleDetailActivityTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        // Collecting, buying and the order URL all use the login's token, so every test logs in
        // first.
        Net.login("player1", "123456");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailCollectAndBuyLeavesAnUnpaidOrder() throws Exception {
        Intent open = new Intent().putExtra("sales_id", "101").putExtra("client_id", "1");
        RoleDetailActivity a = Robolectric.buildActivity(RoleDetailActivity.class, open.setClassName("com.misavio.bfsy", RoleDetailActivity.class.getName())).setup().get();
        // The title appearing marks the detail as loaded, so the other fields are read only after
        // it.
        Net.until(() -> "仙剑满级号".equals(text(a, R.id.tv_goods_title)));
        assertEquals("仙侠奇缘", text(a, R.id.tv_name));
        assertEquals("￥：30", text(a, R.id.tv_money));
        assertEquals("S1 青云", text(a, R.id.tv_server_name));
        assertEquals("￥100", text(a, R.id.tv_cz_money));
        // Sale 101 has two pictures, one child each in ll_pic.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_pic)).getChildCount());

        a.findViewById(R.id.iv_collect).performClick();
        Net.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Collecting adds a collections row for sale 101 with user "1"; uncollecting removes it,
        // so the lookup then reads empty.
        assertEquals("1", Backend.field("collections", "sales_id", "101", "user"));
        a.findViewById(R.id.iv_collect).performClick();
        Net.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Backend.field("collections", "sales_id", "101", "user"));

        a.findViewById(R.id.ll_btn).performClick();
        // ll_btn starts an activity carrying the game's client_id.
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("client_id"));

        // the notice must be ticked before buying
        a.findViewById(R.id.tv_buy).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_sure).performClick();
        // Confirming before cb_sure is ticked only shows this toast, and the same dialog stays in
        // use.
        assertEquals("请先阅读购买须知并勾选再进行购买", ShadowToast.getTextOfLatestToast());
        notice.findViewById(R.id.cb_sure).performClick();
        notice.findViewById(R.id.tv_sure).performClick();
        // Peeking waits without consuming the intent, which is taken on the next line.
        Net.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent buy = shadowOf(a).getNextStartedActivity();
        // sale_id "900" is separate from the sales_id extra 101, and both end up in the order URL.
        assertEquals("900", buy.getStringExtra("sale_id"));
        assertEquals("仙侠奇缘-仙剑满级号", buy.getStringExtra("title"));

        BuyRoleActivity pay = Robolectric.buildActivity(BuyRoleActivity.class, buy).setup().get();
        assertEquals("￥30", text(pay, R.id.tv_goods_price));
        assertEquals("S1 青云", text(pay, R.id.tv_goods_server));
        pay.findViewById(R.id.tv_sure).performClick();
        // Confirming hides ll_content and loads the order URL into the WebView.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_content).getVisibility());
        String url = shadowOf((WebView) pay.findViewById(R.id.wb)).getLastLoadedUrl();
        // The URL carries the stored token, so the comparison ties the order to the login.
        assertEquals("http://api.shop.example/api/accountsales/create_order?client_id=1&sales_id=101&sale_id=900&amount=30"
                + "&payment=xmw_alipay&access_token=" + SPUtil.getString("token", "") + "&platform=android&agent_id=default", url);
        // Robolectric's WebView does not fetch pages, so the URL is requested directly so that the
        // backend actually creates the order.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // Passing page as the message prints the body if the check fails.
        assertTrue(page, page.contains("未支付"));
        assertEquals("unpaid", Backend.field("trade_orders", "sales_id", "101", "status"));
    }

    @Test
    public void shareAndBuyWaitForTheDetail() throws Exception {
        Intent open = new Intent().setClassName("com.misavio.bfsy", RoleDetailActivity.class.getName())
                .putExtra("sales_id", "999").putExtra("client_id", "1");
        RoleDetailActivity gone = Robolectric.buildActivity(RoleDetailActivity.class, open).setup().get();
        // Sale 999 cannot be read, so the screen shows this toast.
        Net.until(() -> "查询小号出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.iv_share).performClick();
        // Share opens no popup while the detail is missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        gone.findViewById(R.id.tv_buy).performClick(); // no notice for a sale that could not be read
        // The latest dialog may be absent or some other dialog, but it must not be the notice with
        // cb_sure.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.cb_sure) == null);

        // putExtra changes the same Intent the first activity was built from, now pointing it at
        // sale 101.
        RoleDetailActivity a = Robolectric.buildActivity(RoleDetailActivity.class, open.putExtra("sales_id", "101")).setup().get();
        Net.until(() -> "仙剑满级号".equals(text(a, R.id.tv_goods_title)));
        a.findViewById(R.id.iv_share).performClick();
        Net.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
        // The test expects this failure toast from the ll_wx share target.
        Net.until(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}

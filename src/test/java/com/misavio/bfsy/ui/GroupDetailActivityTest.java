/*
 * Covers the group-buy deal page and the screens it starts. deal opens the page as the 拼团 tab does
 * and waits for its detail, and next builds whatever screen a page started last from the recorded
 * intent, after checking its class. Every activity built through open is kept in opened and torn
 * down in close once pending network work has settled, since the pages run countdown timers. The
 * tests cover the live detail with its countdowns, an expired deal, going back before the data
 * arrives, and joining a group, which is refused while logged out. Opening a group with its share
 * panel is covered too, and so is buying directly up to the payment page loaded in the WebView.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

/** A deal's page and what it leads to: join a group, open one (then invite), buy now. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    /** The screens a test opened: destroyed at its end, so no countdown Timer of theirs ticks on into the next test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void close() throws Exception {
        // Pending answers are let in first, so none of them reaches a screen that has already been
        // destroyed.
        Net.settle();
        for (ActivityController<?> c : opened) {
            // Ending each activity's lifecycle runs its own teardown before the next test starts.
            c.pause().stop().destroy();
        }
    }

    /**
     * With setup false the activity is only created, never started or resumed, so a test can act
     * on it before its data arrives.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent, boolean setup) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // Recorded before returning, so even a failing test's screens are destroyed in close.
        opened.add(setup ? c.setup() : c.create());
        return c.get();
    }

    /** The deal page as the 拼团 tab opens it, once its detail is in. */
    private GroupDetailActivity deal(String id, String sold) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("group_id", id).putExtra("join_quantity", sold).putExtra("icon", "http://games.example/images/a.png");
        GroupDetailActivity a = open(GroupDetailActivity.class, intent, true);
        // The price is filled in only from the server's detail, so a non-empty price means the
        // detail is in.
        Net.until(() -> text(a, R.id.tv_money).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, built from its intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A different screen fails here, before anything is built from its intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next, true);
    }

    @Test
    public void dealShowsDetailLiveCountdownsRunningGroupsAndSupportQq() throws Exception {
        GroupDetailActivity a = deal("1", "12");
        assertEquals("3人团", text(a, R.id.tv_group_tag));
        assertEquals("仙侠坐骑礼包", text(a, R.id.tv_name));
        assertEquals("￥9.9元", text(a, R.id.tv_money));
        assertEquals("已团12件", text(a, R.id.tv_sale_info));
        assertEquals("礼包内含：坐骑×1，元宝×100", text(a, R.id.tv_detail_info).trim());
        assertEquals("3人成团，拼团失败自动退款", text(a, R.id.tv_rule).trim());
        // The running groups arrive separately from the detail, and rl_kt_info appears once they
        // do.
        Net.until(() -> a.findViewById(R.id.rl_kt_info).getVisibility() == View.VISIBLE);
        assertEquals("3组正在拼团，可直接参与", text(a, R.id.tv_kt_info));
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // The page lists two of the three running groups; the third is only in the dialog of all
        // groups.
        assertEquals(2, lv.getCount());
        // getChildCount counts laid-out row views, so waiting for 2 makes getChildAt return real
        // rows whose countdowns are updated.
        Net.until(() -> lv.getChildCount() == 2);
        View first = lv.getChildAt(0);
        assertEquals("player2", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        // A 3-person group that has one member still lacks 2.
        assertEquals("还差2人可拼成", ((TextView) first.findViewById(R.id.tv_info)).getText().toString());
        // both countdowns tick (java.util.Timer on the wall clock: wait for the next second)
        String deal = text(a, R.id.tv_time), group = ((TextView) first.findViewById(R.id.tv_time)).getText().toString();
        // The deal's countdown shows days, then hours, minutes and seconds.
        assertTrue(deal, deal.matches("\\d+天\\d+:\\d+:\\d+"));
        // Both texts must differ from the ones read above, which needs at least one tick of each
        // countdown; the row is fetched again on every check.
        Net.until(() -> !text(a, R.id.tv_time).equals(deal)
                && !((TextView) lv.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().equals(group));

        // the third group is in the dialog of all groups
        a.findViewById(R.id.group_more_ll).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        ListView all = (ListView) more.findViewById(R.id.group_more_lv);
        // The list of all groups holds the 3 groups plus the footer row.
        assertEquals(3 + 1, all.getCount()); // and the foot
        assertEquals("没有更多了喔", ((TextView) more.findViewById(R.id.group_tv_foot)).getText().toString());
        more.findViewById(R.id.rl_close).performClick();

        // support QQ: the number the server gives, opened in QQ
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "Chat";
        // Registering a handler for this intent lets it resolve, so the page can start the chat.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(chat, qq);
        a.findViewById(R.id.tv_kf).performClick();
        // The start happens after the tap asynchronously, so the test waits for it before reading
        // it.
        Net.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(chat.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void endedDealIsExpiredAndCannotBeOpened() throws Exception {
        Net.login("player1", "123456");
        // Kept so the finally block can restore it whatever the test does.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        // An exception thrown on any other thread, such as the countdown's timer thread, is caught
        // here instead of ending the run, so the test can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // Deal 12's end time has already passed.
            GroupDetailActivity a = deal("12", "40");
            assertEquals("商品已过期", text(a, R.id.tv_time));
            assertEquals(View.GONE, a.findViewById(R.id.rl_kt_info).getVisibility());
            // the countdown's next ticks, after the end, reach the screen on the main thread
            long end = System.currentTimeMillis() + 1500;
            Net.until(() -> System.currentTimeMillis() > end);
            assertNull(crash[0]);
            assertEquals("商品已过期", text(a, R.id.tv_time));

            a.findViewById(R.id.tv_kt).performClick();
            GroupCommentActivity open = next(a, GroupCommentActivity.class);
            open.findViewById(R.id.tv_group).performClick();
            Net.until(() -> "该拼团活动已结束".equals(ShadowToast.getTextOfLatestToast()));
            // ll_state stays hidden because no group was opened.
            assertEquals(View.GONE, open.findViewById(R.id.ll_state).getVisibility());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void backBeforeTheDetailArrivesCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_id", "1");
        // Only created, so the taps below happen before the detail and the groups have arrived.
        GroupDetailActivity a = open(GroupDetailActivity.class, intent, false);
        a.findViewById(R.id.rl_share).performClick();
        a.findViewById(R.id.rl_back).performClick();
        assertTrue(a.isFinishing());
        // both answers still come to the closing screen: let them in before the test ends and destroys it
        Net.until(() -> text(a, R.id.tv_money).length() > 0 && a.findViewById(R.id.rl_kt_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void joinAGroupThenMyGroups() throws Exception {
        GroupDetailActivity a = deal("1", "12");
        ListView lv = (ListView) a.findViewById(R.id.lv);
        Net.until(() -> lv.getChildCount() == 2);
        lv.getChildAt(1).findViewById(R.id.tv_group).performClick();
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Logged out, the server refuses the join and the sold count stays at 12.
        assertEquals("数据请求有误，请联系客服或稍后再试", ShadowToast.getTextOfLatestToast()); // not logged in
        assertEquals("12", Backend.field("deals", "id", "1", "join_quantity"));

        Net.login("player1", "123456");
        // A new page is opened so that its groups are loaded with the new login.
        a = deal("1", "12");
        ListView lv2 = (ListView) a.findViewById(R.id.lv);
        Net.until(() -> lv2.getChildCount() == 2);
        // This group has 2 of 3 members, so the join fills it.
        lv2.getChildAt(1).findViewById(R.id.tv_group).performClick(); // 星河玩家's group, 2 of 3
        Net.until(() -> "加入拼团成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        // 12 sold plus this join gives 13.
        assertEquals("13", Backend.field("deals", "id", "1", "join_quantity"));
        MyGroupActivity mine = next(a, MyGroupActivity.class);
        ListView orders = ((com.misavio.bfsy.view.pull.PullToRefreshListView) mine.findViewById(R.id.plv)).getRefreshableView();
        Net.until(() -> orders.getCount() == 4);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("仙侠坐骑礼包", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The joined deal's order comes first, already in the full state.
        assertEquals("拼团成功", ((TextView) row.findViewById(R.id.tv_state)).getText().toString()); // now full
    }

    @Test
    public void openAGroupAndInviteFriends() throws Exception {
        Net.login("player1", "123456");
        // Together with the stale token set below, this makes the open request go out with an
        // outdated token, and the test requires that it still succeeds.
        SPUtil.putString("password", "123456"); // as LoginActivity keeps it
        String mine = SPUtil.getString("token", "");
        Net.login("player1", "123456"); // the account logs in elsewhere: this device's token is outdated
        // Puts the first token, now outdated, back on the device.
        SPUtil.putString("token", mine);
        GroupDetailActivity a = deal("2", "5");
        a.findViewById(R.id.tv_kt).performClick();
        GroupCommentActivity open = next(a, GroupCommentActivity.class);
        assertEquals("一键开团", text(open, R.id.tv_top_title));
        assertEquals("三国名将礼包", text(open, R.id.tv_title));
        open.findViewById(R.id.tv_group).performClick();
        // tv_state switches to 开团成功 only after the server accepts the open.
        Net.until(() -> "开团成功".equals(text(open, R.id.tv_state)));
        assertEquals(View.GONE, open.findViewById(R.id.rl_kt).getVisibility());
        // 5 sold plus the new group's opener gives 6.
        assertEquals("6", Backend.field("deals", "id", "2", "join_quantity"));
        // Group 7 is the one just opened, with the player as its opener.
        assertEquals("player1", Backend.field("deal_groups", "id", "7", "username"));

        // invite friends: the share panel; no share platform is reachable here
        assertEquals("邀请好友", text(open, R.id.tv_again));
        open.findViewById(R.id.tv_again).performClick();
        // The share panel is a PopupWindow that appears after the tap, so the test waits for it.
        Net.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // ll_wx is one platform's button in the panel.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wx).performClick();
        Net.until(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyNowLoadsAnUnpaidOrderPage() throws Exception {
        Net.login("player1", "123456");
        GroupDetailActivity a = deal("1", "12");
        a.findViewById(R.id.rl_buy).performClick();
        GroupCommentActivity buy = next(a, GroupCommentActivity.class);
        assertEquals("直接购买", text(buy, R.id.tv_top_title));
        // The button joins the deal's price with 确认付款.
        assertEquals("￥9.9元确认付款", text(buy, R.id.tv_buy));
        buy.findViewById(R.id.tv_buy).performClick();
        GroupBuyActivity pay = next(buy, GroupBuyActivity.class);
        assertEquals("仙侠坐骑礼包", text(pay, R.id.tv_name));
        assertEquals("￥：9.9", text(pay, R.id.tv_money));
        // WeChat is not installed
        pay.findViewById(R.id.rb_wx).performClick();
        pay.findViewById(R.id.tv_buy).performClick();
        // The choice is refused on the device, before any order or page is requested.
        assertEquals("请先安装微信或者使用其他支付方式", ShadowToast.getTextOfLatestToast());
        // rb_zfb selects the payment kind that is handled as a web page.
        pay.findViewById(R.id.rb_zfb).performClick();
        pay.findViewById(R.id.tv_buy).performClick();
        // The form is hidden and the WebView takes its place.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_content).getVisibility());
        String url = shadowOf((WebView) pay.findViewById(R.id.wb)).getLastLoadedUrl();
        // The url carries the order product, the price, the payment kind, the current token and
        // fixed platform and agent values; the token is read at assert time, so it must not change
        // in between.
        assertEquals("https://games.example/api/assemble/create_orders_pay_volumes?client_id=1&group_buy_order_product_id=1"
                + "&money=9.9&payment=xmw_alipay&access_token=" + SPUtil.getString("token", "") + "&platform=android&agent_id=default", url);
        // the page the WebView loads: an order left unpaid
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains("未支付"));
        // Fetching the page created order 1, which stays unpaid.
        assertEquals("unpaid", Backend.field("pay_orders", "id", "1", "status"));
        assertEquals("xmw_alipay", Backend.field("pay_orders", "id", "1", "payment"));
    }
}

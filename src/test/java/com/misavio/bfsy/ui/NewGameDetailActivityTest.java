/*
 * Opens the game detail the way Jump.game does, letting Jump start the activity and building it
 * from the captured intent, then checks what the local Backend fills in. The header, the 详情
 * fragment, the download button, the first-recharge voucher and the 交易 fragment each load on their
 * own, so every check waits for its data. tab() finds a fragment by class and returns its view,
 * and text() reads a TextView by id. No one is logged in when a test opens the screen, so the
 * voucher test begins as a visitor.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.fmt.GameDetailFragment;
import com.misavio.bfsy.fmt.GameTradeFragment;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.view.ExpandableTextView;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Game detail as Jump.game opens it: header, 详情 tab (description, screenshots, events, servers), download, first-recharge voucher, 交易 tab. */
@RunWith(RobolectricTestRunner.class)
public class NewGameDetailActivityTest {

    /**
     * Jump.game starts activities from this application, and shadowOf(app) reads them back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * The second argument is passed to Jump.game as the discount; the wait ends once the game name
     * is filled in, the first sign that the detail request has returned.
     */
    private NewGameDetailActivity open(String game, String zk) throws Exception {
        Jump.game(app, game, zk);
        NewGameDetailActivity a = Robolectric.buildActivity(NewGameDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Net.until(() -> ((TextView) a.findViewById(R.id.tv_game_name)).getText().length() > 0);
        return a;
    }

    /**
     * Returns the root view of the first fragment of the wanted type, failing with the class when
     * none is attached.
     */
    private static View tab(NewGameDetailActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheGameAndHandsItToTheDownloadService() throws Exception {
        // a banner opens it without the discount: the detail tab shows the game's
        NewGameDetailActivity a = open("1", "");
        View root = a.getWindow().getDecorView();
        assertEquals("仙侠奇缘", text(root, R.id.tv_game_name));
        assertEquals("版本：1.2.0    大小：120M", text(root, R.id.tv_game_type));
        // The discount is filled after the name, so it gets its own wait.
        Net.until(() -> "8.5".equals(text(root, R.id.tv_game_zk)));
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.ll_bt_root);
        // Two tag views are added; the second reads 回合.
        Net.until(() -> tags.getChildCount() == 2);
        assertEquals("回合", ((TextView) tags.getChildAt(1)).getText().toString());
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabs);
        assertEquals("交易", ((RadioButton) tabs.getChildAt(2)).getText().toString());

        View d = tab(a, GameDetailFragment.class);
        // ll_vp gets one child per screenshot, two for this game.
        Net.until(() -> ((ViewGroup) d.findViewById(R.id.ll_vp)).getChildCount() == 2);
        ExpandableTextView content = (ExpandableTextView) d.findViewById(R.id.content);
        assertEquals("御剑飞行的仙侠世界。", content.getText().toString().trim());
        d.findViewById(R.id.tv_more).performClick();
        assertEquals("收起∧", text(d, R.id.tv_more));
        // Expanding lifts the line limit to Integer.MAX_VALUE as well as switching the label to
        // 收起∧.
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        Net.until(() -> ((ListView) d.findViewById(R.id.lv_act)).getCount() == 2);
        // The events list lv_act fills to 2 rows and the servers list lv holds 4.
        assertEquals(4, ((ListView) d.findViewById(R.id.lv)).getCount());
        assertEquals("《仙侠奇缘》享30%回收，申请回收", text(d, R.id.tv_title));

        // the game is not installed: the button hands it to the download service
        while (shadowOf(app).getNextStartedService() != null) ;
        Net.tap(a.findViewById(R.id.download));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.FLAG_NEW_TASK, start.getIntExtra(DownloadService.KEY_FLAG, -1));
        DownloadBean game = (DownloadBean) start.getSerializableExtra(DownloadService.KEY_MODEL);
        assertEquals("http://games.example/files/xianxia.apk", game.getDownlink());
        assertEquals(1, game.getMgameid());
    }

    @Test
    public void firstRechargeVoucherOncePerUser() throws Exception {
        NewGameDetailActivity a = open("1", "");
        // a visitor is sent to log in
        a.findViewById(R.id.rl_get_sc).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logging in while the screen is open is enough; it is not reopened before the second tap.
        Net.login("player2", "abcdef"); // no coupons yet
        a.findViewById(R.id.rl_get_sc).performClick();
        Net.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The success toast comes with a dialog that is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // it is among the user's coupons (代金券)
        ListView coupons = ((PullToRefreshListView) Robolectric.buildActivity(UserDJQActivity.class).setup().get()
                .findViewById(R.id.plv)).getRefreshableView();
        // The adapter holds one row beyond the vouchers, so a count of 2 means exactly one
        // voucher.
        Net.until(() -> coupons.getAdapter().getCount() - 1 == 1);
        View voucher = coupons.getAdapter().getView(0, null, coupons);
        assertEquals("10", text(voucher, R.id.tv_money));
        assertEquals("适用游戏：《仙侠奇缘》单笔充值任意金额可使用", text(voucher, R.id.tv_game_info));
        // the detail read again knows it was taken
        NewGameDetailActivity again = open("1", "");
        // The tap is repeated inside the wait because the reopened detail may not have loaded yet,
        // and an early tap need not give the 已领取过了 toast.
        Net.until(() -> { again.findViewById(R.id.rl_get_sc).performClick(); return "已领取过了".equals(ShadowToast.getTextOfLatestToast()); });
    }

    @Test
    public void tradeTabPagesTheGamesAccountsOnSaleOrShowsNone() throws Exception {
        NewGameDetailActivity a = open("1", "");
        View t = tab(a, GameTradeFragment.class);
        ListView lv = (ListView) t.findViewById(R.id.lv);
        // The first page holds 10 of game 1's accounts.
        Net.until(() -> lv.getCount() == 10);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("低价号", text(row, R.id.tv_title));
        assertEquals("￥：130", text(row, R.id.tv_money));
        assertEquals("仙侠奇缘", text(row, R.id.tv_game_name));
        ((View) lv.getParent().getParent()).scrollTo(0, 100000);
        // A drag of -300 on scv loads the next page with one more account, after which the no-more
        // footer shows.
        Net.pull(t.findViewById(R.id.scv), -300);
        Net.until(() -> lv.getCount() == 11);
        assertEquals(View.VISIBLE, t.findViewById(R.id.tv_foot_nomore).getVisibility());

        // Row 10 is the eleventh account, sales id 101; the next screen also gets the game's
        // client_id "1".
        lv.performItemClick(null, 10, 10);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("sales_id"));
        assertEquals("1", next.getStringExtra("client_id"));

        // a game whose only account is sold: the empty view
        View none = tab(open("3", ""), GameTradeFragment.class);
        Net.until(() -> none.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
    }
}

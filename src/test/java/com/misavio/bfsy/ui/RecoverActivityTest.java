/*
 * Opens the buy-back screen with the extras the recycle banner passes and drives it end to end.
 * The user picks a sub-account in a dialog, reads the price and income, submits, and opens the
 * records screen to find the new row. Reselecting then shows that the sold account has left the
 * list. The second test covers the no-sub-account and logged-out toasts, and each test logs in
 * first because the query depends on the stored token.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sub-account buy-back, as the game detail's recycle banner opens it (gameid, gamename, point), and its records. */
@RunWith(RobolectricTestRunner.class)
public class RecoverActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * A point of "0.3" is shown as "30%".
     */
    private static RecoverActivity open() {
        return Robolectric.buildActivity(RecoverActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecoverActivity.class)
                .putExtra("gameid", "1").putExtra("gamename", "仙侠奇缘").putExtra("point", "0.3")).setup().get();
    }

    private static String text(RecoverActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseASubAccountSeeThePriceSubmitAndFindTheRecord() throws Exception {
        Net.login("player1", "123456");
        RecoverActivity activity = open();
        assertEquals("30%", text(activity, R.id.tv_point));
        activity.findViewById(R.id.tv_select).performClick();
        // The dialog appears only after the sub-account query returns.
        Net.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // In the reset data, player1 has two sub-accounts for game 1.
        assertEquals(2, accounts.getAdapter().getCount());
        // Picking row 0 fills the selector with its name, and the screen shows that account's
        // price and income.
        shadowOf(accounts).performItemClick(0);
        assertEquals("仙剑小号一", text(activity, R.id.tv_select));
        assertEquals("200元", text(activity, R.id.tv_money));
        assertEquals("600", text(activity, R.id.tv_income));
        activity.findViewById(R.id.tv_btn).performClick();
        Net.until(() -> "回收成功".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.tv_right).performClick();
        // The records screen is built from the intent the tv_right button started, so it gets
        // exactly the extras RecoverActivity sends.
        RecoverListActivity list = Robolectric.buildActivity(RecoverListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv);
        Net.until(() -> rows.getAdapter().getCount() == 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        // A new record starts as 审核中.
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("仙侠奇缘", ((TextView) row.findViewById(R.id.tv_game)).getText().toString());
        assertEquals("600", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("2000", ((TextView) row.findViewById(R.id.tv_coin)).getText().toString());
        // the account bought back is no longer offered
        activity.findViewById(R.id.tv_select).performClick();
        // The wait reads the list of the dialog found earlier, so it passes only when reselecting
        // refreshes that same list to one account.
        Net.until(() -> accounts.getAdapter().getCount() == 1);
    }

    @Test
    public void noSubAccountsAndLoggedOutAreTold() throws Exception {
        // player2 has no sub-accounts for game 1.
        Net.login("player2", "abcdef");
        RecoverActivity activity = open();
        activity.findViewById(R.id.tv_select).performClick();
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该账号该游戏下没有小号可出售", ShadowToast.getTextOfLatestToast());
        // Clearing the toast lets the next wait see only the new message.
        ShadowToast.reset();
        // An empty token counts as logged out, and the screen puts 查询小号出错: before the server's
        // message.
        com.misavio.bfsy.utils.SPUtil.putString("token", "");
        activity.findViewById(R.id.tv_select).performClick();
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("查询小号出错:请先登录", ShadowToast.getTextOfLatestToast());
    }
}

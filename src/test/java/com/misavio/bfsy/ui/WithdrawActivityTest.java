/*
 * Tests the withdraw screen, the BindCardActivity it opens for the payout account, and the
 * BfMoneyRecordActivity records list, against the backend. Each test logs in one of two users and
 * opens the screen through open, with the coin balance and a fee of 5 as extras, then waits for
 * the account info to load. player1 has a bound account and 1250 coins; player2 has none and 50
 * coins. Results are checked both on screen and in backend rows such as trade_wallets and
 * trade_banks, so changed amounts must keep the two in step.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Withdraw: balance, fee and net amount, the payout account (BindCardActivity), a withdrawal, its records. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** As the My tab of the trade page opens it: the balance and the fee it read. */
    private WithdrawActivity open(String user, String password, String coins) throws Exception {
        // The screen loads the payout account as soon as it opens, so the login must already be
        // stored.
        Net.login(user, password);
        // money is the coin balance as text and withdraw_charge is the fee percent as an int.
        Intent intent = new Intent().setClassName("com.misavio.bfsy", WithdrawActivity.class.getName())
                .putExtra("money", coins).putExtra("withdraw_charge", 5);
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // The info line stays empty until the account request answers. For an unbound user it
        // fills with the bind prompt instead, so the same wait works for both users.
        Net.until(() -> text(w, R.id.tv_my_info).length() > 0);
        return w;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the window's decor view, so any view in the activity's window is found.
     */
    private static String text(WithdrawActivity w, int id) {
        return text(w.getWindow().getDecorView(), id);
    }

    @Test
    public void showsFeeAndNetAmountAndWithdraws() throws Exception {
        WithdrawActivity w = open("player1", "123456", "1250");
        assertEquals("player1@example.com", text(w, R.id.tv_my_info));
        assertEquals("1250个", text(w, R.id.tv_money));
        assertEquals("交易手续费5%,可实际获得", text(w, R.id.withdraw_charge_tv));
        ((EditText) w.findViewById(R.id.edt_money)).setText("100");
        // The net amount updates as the text changes. 100 coins show as 9.5元, which is 10 yuan
        // less the 5% fee.
        assertEquals("9.5元", text(w, R.id.tv_real_money));
        w.findViewById(R.id.tv_sure).performClick();
        Net.until(w::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The screen finishes with result code 501, and the wallet drops by the 100 coins: 1250 −
        // 100 = 1150.
        assertEquals(501, shadowOf(w).getResultCode());
        assertEquals("1150", Backend.field("trade_wallets", "user", "1", "coin"));
    }

    @Test
    public void refusesEmptyAndTooMuch() throws Exception {
        WithdrawActivity w = open("player1", "123456", "1250");
        // An empty field, and then 2000 against a balance of 1250, are both refused before any
        // request, so the toasts are asserted without waiting.
        w.findViewById(R.id.tv_sure).performClick();
        assertEquals("提现平台币必须填写", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.edt_money)).setText("2000");
        w.findViewById(R.id.tv_sure).performClick();
        assertEquals("提现平台币超出用户拥有，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPayoutAccountBindsOneFirst() throws Exception {
        WithdrawActivity w = open("player2", "abcdef", "50");
        assertEquals("未绑定收款信息，去绑定>", text(w, R.id.tv_my_info));
        ((EditText) w.findViewById(R.id.edt_money)).setText("10");
        w.findViewById(R.id.tv_sure).performClick();
        // The backend refuses a withdrawal with no bound account, and the screen shows its message
        // after 提交失败:.
        Net.until(() -> "提交失败:请先绑定收款账号".equals(ShadowToast.getTextOfLatestToast()));

        w.findViewById(R.id.ll_my_info).performClick();
        // The bind screen is started for a result, so its intent comes from the for-result list
        // and is used again to hand the result back.
        Intent bind = shadowOf(w).getNextStartedActivityForResult().intent;
        BindCardActivity card = Robolectric.buildActivity(BindCardActivity.class, bind).setup().get();
        card.findViewById(R.id.tv_post).performClick();
        // The form checks the account number, then the phone, stopping at the first empty field
        // and saving nothing.
        assertEquals("支付宝账号必须填写！", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.edt_number)).setText("player2@example.com");
        ((EditText) card.findViewById(R.id.edt_user_name)).setText("李四");
        card.findViewById(R.id.tv_post).performClick();
        assertEquals("手机号必须填写！", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.edt_phone)).setText("13900000002");
        card.findViewById(R.id.tv_post).performClick();
        Net.until(card::isFinishing);
        // The bind screen's own result code is passed back to the withdraw screen, which then
        // reloads the account info.
        shadowOf(w).receiveResult(bind, shadowOf(card).getResultCode(), null);
        Net.until(() -> text(w, R.id.tv_my_info).equals("player2@example.com"));
        w.findViewById(R.id.tv_sure).performClick();
        Net.until(w::isFinishing);
        // The second submit takes 10 of player2's 50 coins, leaving 40.
        assertEquals("40", Backend.field("trade_wallets", "user", "2", "coin"));
    }

    @Test
    public void editsTheBoundAccount() throws Exception {
        WithdrawActivity w = open("player1", "123456", "1250");
        w.findViewById(R.id.ll_my_info).performClick();
        Intent bind = shadowOf(w).getNextStartedActivityForResult().intent;
        BindCardActivity card = Robolectric.buildActivity(BindCardActivity.class, bind).setup().get();
        // With an account already bound, the bind screen opens in edit mode with the current
        // number filled in. Saving ends with result code 100 and updates the bound row.
        assertEquals("修改支付宝账号信息", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        EditText number = card.findViewById(R.id.edt_number);
        assertEquals("player1@example.com", number.getText().toString());
        number.setText("new1@example.com");
        card.findViewById(R.id.tv_post).performClick();
        Net.until(card::isFinishing);
        assertEquals(100, shadowOf(card).getResultCode());
        assertEquals("new1@example.com", Backend.field("trade_banks", "id", "1", "bank_card_number"));
    }

    @Test
    public void recordsArePagedNewestFirst() throws Exception {
        WithdrawActivity w = open("player1", "123456", "1250");
        w.findViewById(R.id.tv_right).performClick();
        BfMoneyRecordActivity records = Robolectric.buildActivity(BfMoneyRecordActivity.class,
                shadowOf(w).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) records.findViewById(R.id.bfmoney_recyclerView)).getChildAt(0);
        UltimateViewAdapter<?> rows = (UltimateViewAdapter<?>) list.getAdapter();
        // The first page holds ten records. Scrolling to index 10 asks for the next page, which
        // brings the total to eleven.
        Net.until(() -> rows.getAdapterItemCount() == 10);
        // scrolling to the end asks for the next page
        list.scrollToPosition(10);
        Net.until(() -> rows.getAdapterItemCount() == 11);
        list.scrollToPosition(0);
        // Scrolling back and idling the main looper lets the layout place row 0, so
        // findViewByPosition can return it.
        shadowOf(getMainLooper()).idle();
        View first = list.getLayoutManager().findViewByPosition(0);
        // The newest record comes first: a pending one whose actual amount, 0.95, is one yuan less
        // the 5% fee.
        assertEquals("2024-05-11 10:00:00", text(first, R.id.tv_time));
        assertEquals("审核中", text(first, R.id.tv_status));
        assertEquals("0.95", text(first, R.id.tv_actual_money));
    }

    @Test
    public void noRecordsShowTheEmptyView() throws Exception {
        WithdrawActivity w = open("player2", "abcdef", "50");
        w.findViewById(R.id.tv_right).performClick();
        BfMoneyRecordActivity records = Robolectric.buildActivity(BfMoneyRecordActivity.class,
                shadowOf(w).getNextStartedActivity()).setup().get();
        // With no records the empty layout becomes visible and a 无数据 toast appears.
        Net.until(() -> records.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
    }
}

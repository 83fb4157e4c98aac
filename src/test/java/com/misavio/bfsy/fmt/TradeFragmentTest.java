package com.misavio.bfsy.fmt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.LoginActivity;
import com.misavio.bfsy.ui.RoleDetailActivity;
import com.misavio.bfsy.ui.WithdrawActivity;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The 交易 tab of the main screen: buy (sort, filter, pages, notice), sell, my trades and the balance. */
@RunWith(RobolectricTestRunner.class)
public class TradeFragmentTest {

    private FragmentActivity main;

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Until the main screen is in the build: the page in a plain host. */
    private TradeMyFragment openMyPage() {
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TradeMyFragment my = new TradeMyFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        return my;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows' titles as the list shows them. */
    private static List<String> titles(View page) {
        ListView lv = page.findViewById(R.id.lv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_title));
        }
        return titles;
    }

    @Test
    public void myTradesCancelASaleAndTheBalance() throws Exception {
        Net.login("player1", "123456");
        View my = openMyPage().getView();
        ListView lv = my.findViewById(R.id.lv);
        Net.until(() -> titles(my).equals(Arrays.asList("魔法学院号")));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_sale_state).getVisibility());
        // a bought account's detail has no buy button
        lv.performItemClick(null, 0, 0);
        RoleDetailActivity bought = Robolectric.buildActivity(RoleDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, bought.findViewById(R.id.tv_buy).getVisibility());
        my.findViewById(R.id.rb_collect).performClick();
        Net.until(() -> titles(my).equals(Arrays.asList("VIP8号")));

        // my sales with their badges; cancel the one in review
        my.findViewById(R.id.rb_sale).performClick();
        Net.until(() -> titles(my).equals(Arrays.asList("待审核号", "星际舰队号", "三国VIP号")) && lv.getChildCount() == 3);
        assertEquals("审核中", text(lv.getChildAt(0), R.id.tv_sale_state));
        assertEquals("已成交", text(lv.getChildAt(1), R.id.tv_sale_state));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.iv_del_account).getVisibility());
        assertEquals("出售中", text(lv.getChildAt(2), R.id.tv_sale_state));
        lv.getChildAt(0).findViewById(R.id.trade_sale_state_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Net.until(() -> "已取消".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_sale_state)));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("on", Backend.field("sales", "sales_id", "301", "status"));

        // the balance, and again after a withdrawal
        my.findViewById(R.id.rb_get).performClick();
        View panel = my.findViewById(R.id.ll_tx);
        Net.until(() -> text(panel, R.id.tv_money).equals("1250"));
        assertEquals("2.提现手续费为5%", text(panel, R.id.withdraw_charge_tv));
        my.findViewById(R.id.tv_tx).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("1250", open.intent.getStringExtra("money"));
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, open.intent).setup().get();
        Net.until(() -> text(withdraw.getWindow().getDecorView(), R.id.tv_my_info).length() > 0);
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("100");
        withdraw.findViewById(R.id.tv_sure).performClick();
        Net.until(withdraw::isFinishing);
        shadowOf(main).receiveResult(open.intent, shadowOf(withdraw).getResultCode(), null);
        Net.until(() -> text(panel, R.id.tv_money).equals("1150"));
    }
}

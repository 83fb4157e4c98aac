/*
 * Checks the group-order list and an order's detail against the local Backend as player1. The list
 * loads player1's orders newest first; a row tap starts MyGroupDetailActivity for a result with
 * the order id, and the test builds the detail from that captured intent itself. A result of 100
 * from the detail's again button makes the list finish as well. Paging past ten orders and refusal
 * of an order that is not player1's are checked separately.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的拼团: the user's group orders and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupActivityTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersWithTheirStatesOpenTheDetailAndAgainClosesBoth() throws Exception {
        MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.plv)).getRefreshableView();
        Net.until(() -> lv.getCount() == 3);
        // Expected row texts, newest order first: order 3 is still grouping, 2 failed, 1
        // succeeded.
        String[][] rows = {{"拼团编号：3", "学院新生礼包", "拼团中..."}, {"拼团编号：2", "星舰补给箱", "拼团失败"}, {"拼团编号：1", "三国名将礼包", "拼团成功"}};
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(rows[i][0], text(row, R.id.tv_order_id));
            assertEquals(rows[i][1], text(row, R.id.tv_name));
            assertEquals(rows[i][2], text(row, R.id.tv_state));
        }
        // The click is made on the row's inner layout, the view that carries the listener.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.my_group_list_item_ll).performClick();
        // Started for a result so the list can react to the detail's answer.
        Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("3", open.getStringExtra("order_id"));
        MyGroupDetailActivity detail = Robolectric.buildActivity(MyGroupDetailActivity.class, open).setup().get();
        // The detail fills its fields once its request returns, so a non-empty state text marks
        // the load as done.
        Net.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_state).length() > 0);
        View d = detail.getWindow().getDecorView();
        assertEquals("魔法学院", text(d, R.id.tv_name));
        assertEquals("学院新生礼包", text(d, R.id.tv_content));
        assertEquals("2024-04-01 09:30:00", text(d, R.id.tv_start_time));
        assertEquals("拼团中...", text(d, R.id.tv_state));

        // 再来一单: the detail answers 100 and the list closes too, back to the deals
        detail.findViewById(R.id.tv_again).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(100, shadowOf(detail).getResultCode());
        // Robolectric does not route results by itself, so the detail's 100 is handed to the list
        // here.
        shadowOf(mine).receiveResult(open, 100, null);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void pullingUpShowsTheOrdersPastTheFirstTen() throws Exception {
        // Ids 5 to 12 plus the existing 1 to 3 give player1 eleven orders, one more than a page of
        // ten.
        for (int i = 5; i <= 12; i++) { // eight more groups opened
            Backend.add("deal_orders", "{\"id\": \"" + i + "\", \"user_id\": \"1\", \"group_id\": \"4\", \"start_at\": \"2024-05-01 10:00:00\"}");
        }
        MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        PullToRefreshListView plv = (PullToRefreshListView) mine.findViewById(R.id.plv);
        ListAdapter rows = plv.getRefreshableView().getAdapter();
        Net.until(() -> rows.getCount() >= 10);
        Net.pull(plv, true);
        // After the pull-up the eleventh and oldest order, id 1, is the last row.
        Net.until(() -> text(rows.getView(rows.getCount() - 1, null, plv.getRefreshableView()), R.id.tv_order_id).equals("拼团编号：1"));
    }

    @Test
    public void aStrangersOrderIsRefused() throws Exception {
        // Order 4 is not among player1's orders, so the detail closes itself with an error toast.
        Intent open = new Intent().putExtra("order_id", "4").putExtra("share_url", "http://share.example/group/1");
        MyGroupDetailActivity detail = Robolectric.buildActivity(MyGroupDetailActivity.class, open).setup().get();
        Net.until(detail::isFinishing);
        assertEquals("请求数据失败，请联系客服或稍后再试", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the coupon list screen for logged-in player1. Setup opens the screen and waits for the
 * first page. The tests then render rows straight from the adapter to read texts and backgrounds,
 * or scroll to the end to load the next page.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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

/** Coupons: first-pay coupons and group vouchers in one list, used ones marked, the next page after a failed one. */
@RunWith(RobolectricTestRunner.class)
public class UserDJQActivityTest {

    /**
     * The inner list of the pull-to-refresh view. Its adapter counts one row more than there are
     * coupons, so every count check subtracts one: eight coupons at indexes 0 to 7.
     */
    private ListView lv;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        UserDJQActivity djq = Robolectric.buildActivity(UserDJQActivity.class).setup().get();
        lv = ((PullToRefreshListView) djq.findViewById(R.id.plv)).getRefreshableView();
        Net.until(() -> lv.getAdapter().getCount() - 1 == 8);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int background(int i) {
        // Renders a fresh row and reads which drawable resource its background came from, which
        // tells used coupons from unused ones.
        return shadowOf(lv.getAdapter().getView(i, null, lv).findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mergedListWithUsedOnesMarked() {
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("5", text(first, R.id.tv_money));
        assertEquals("满10可用", text(first, R.id.tv_use));
        assertEquals("有效期至2027-01-31", text(first, R.id.tv_time));
        assertEquals("适用游戏：《仙侠奇缘》单笔充值任意金额可使用", text(first, R.id.tv_game_info));
        // Row 6 comes from the group vouchers and is worded differently from a first-pay coupon.
        assertEquals("拼团券: 全部游戏可用", text(lv.getAdapter().getView(6, null, lv), R.id.tv_game_info));
        assertEquals(R.drawable.ic_djq_item_bg_used, background(0));
        assertEquals(R.drawable.ic_djq_item_bg, background(1));
        assertEquals(R.drawable.ic_djq_item_bg_used, background(7));
    }

    @Test
    public void nextPageAfterAFailedOne() throws Exception {
        // Resetting the backend makes the next-page request fail with 密码错误. After logging in
        // again, a second scroll must still load page two, adding an eleven-yuan coupon at index
        // 8.
        Backend.reset();
        Net.scrollToEnd(lv);
        Net.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Net.login("player1", "123456");
        Net.scrollToEnd(lv);
        Net.until(() -> lv.getAdapter().getCount() - 1 == 9);
        assertEquals("11", text(lv.getAdapter().getView(8, null, lv), R.id.tv_money));
    }
}

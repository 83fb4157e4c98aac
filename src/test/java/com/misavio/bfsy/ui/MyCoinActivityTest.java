/*
 * Drives the coin-records screen against the local Backend after logging in as player1, opening it
 * with a "type" extra of "0". Both tabs are children of the vp_content ViewPager, each holding a
 * pull-to-refresh list. page() digs that list out of pager child i, and cell() renders a row
 * through the adapter to read one of its texts. The recharges tab loads 12 rows, one pull-up
 * brings it to 14, and a second pull-up only shows the no-more toast while the count stays at 14.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coin records: the recharges page (paged by 12) and the purchases page. */
@RunWith(RobolectricTestRunner.class)
public class MyCoinActivityTest {

    private MyCoinActivity coin;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        coin = Robolectric.buildActivity(MyCoinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCoinActivity.class).putExtra("type", "0")).setup().get();
    }

    /**
     * Index 0 is the recharges tab and 1 the purchases tab; both must already be children of the
     * pager, so this is only called after setup().
     */
    private PullToRefreshListView page(int i) {
        return (PullToRefreshListView) ((android.support.v4.view.ViewPager) coin.findViewById(R.id.vp_content))
                .getChildAt(i).findViewById(R.id.plv);
    }

    /**
     * Builds a fresh row view with a null convertView, so rows that are not laid out on screen can
     * still be read.
     */
    private String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void rechargesPageByPageThenNoMore() throws Exception {
        final ListView lv = page(0).getRefreshableView();
        Net.until(() -> lv.getAdapter().getCount() == 12);
        assertEquals("2026-11-01 10:00:00", cell(lv, 0, R.id.tv_time));
        assertEquals("10", cell(lv, 0, R.id.tv_coin));
        assertEquals("未支付", cell(lv, 0, R.id.tv_msg));
        assertEquals("成功", cell(lv, 1, R.id.tv_msg));
        // The second page adds only 2 rows, 12 + 2 = 14, so the next pull-up has nothing left to
        // fetch.
        Net.pull(page(0), true);
        Net.until(() -> lv.getAdapter().getCount() == 14);
        Net.pull(page(0), true);
        Net.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, lv.getAdapter().getCount());
    }

    @Test
    public void purchasesTab() throws Exception {
        // The purchases list is looked up only after the radio button has switched tabs.
        coin.findViewById(R.id.rb_xf).performClick();
        final ListView lv = page(1).getRefreshableView();
        Net.until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("仙侠奇缘", cell(lv, 0, R.id.tv_game));
        assertEquals("成功", cell(lv, 0, R.id.tv_state));
        assertEquals("无", cell(lv, 1, R.id.tv_game));
        assertEquals("未支付", cell(lv, 1, R.id.tv_state));
    }
}

/*
 * Checks ChargeRecordActivity2, the two-tab record screen, logged in as player1. The item extra
 * picks the opening tab. Tab 1 lists the user's coupons and a row opens its game. Tab 0 pages the
 * first-charge cards, reacts to an installed game, and the title bar's right button opens the
 * downloads screen. open builds the activity, runs pending main-looper work, checks the current
 * tab and returns that tab fragment's ListView.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** 领取记录 with its two old-generation tabs: 我的首充卡 and 我的优惠券, opened on the tab of extra item. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordActivity2Test {

    private Application app;
    private ChargeRecordActivity2 activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    private ListView open(String item, int tab) {
        activity = Robolectric.buildActivity(ChargeRecordActivity2.class,
                new Intent(app, ChargeRecordActivity2.class).putExtra("item", item)).setup().get();
        // Idling first lets the fragments attach and create their views. Before that, getView
        // could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, activity.getViewPager().getCurrentItem());
        // Looks the fragment up by tab index, which assumes the fragment manager lists the
        // fragments in pager order.
        return (ListView) activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.plv);
    }

    private static int rows(ListView plv) {
        // Footer rows are left out, so the count covers data rows only.
        return plv.getAdapter().getCount() - plv.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void itemOneListsTheUsersCouponsAndARowOpensItsGame() throws Exception {
        ListView plv = open("1", 1);
        assertEquals("我的优惠券", activity.getViewPager().getAdapter().getPageTitle(1));
        Net.until(() -> rows(plv) == 2); // player2's coupon is not listed
        assertEquals("《三国霸业》", text(plv.getChildAt(0), R.id.tv_title));
        assertEquals("12000", text(plv.getChildAt(0), R.id.tv_new_rmb));
        assertEquals("仅售30元", text(plv.getChildAt(0), R.id.tv_old_rmb));
        // Row 1 is a coupon for game 1, whose id goes to the detail screen as client_id.
        plv.performItemClick(plv.getChildAt(1), 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("client_id"));
    }

    @Test
    public void itemZeroPagesTheCardsUseOpensTheGameAndRightOpensTheDownloads() throws Exception {
        ListView plv = open("0", 0);
        Net.until(() -> rows(plv) == 10);
        assertEquals("《星际战舰》首充", text(plv.getChildAt(0), R.id.name));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.sanguo";
        shadowOf(app.getPackageManager()).installPackage(installed);
        plv.getChildAt(1).findViewById(R.id.btn).performClick(); // 三国霸业 is installed: it opens
        Net.until(() -> "进入游戏即可充值！".equals(ShadowToast.getTextOfLatestToast()));
        plv.setSelection(9);
        // With the last of ten rows selected, a drag on the list loads the second page, which
        // holds one more card.
        Net.drag(plv, 300, 100);
        Net.until(() -> rows(plv) == 11);
        // The title bar's right button opens MyGameActivity on its first tab, item 0.
        Net.tap(activity.findViewById(R.id.rl_right));
        Intent downloads = shadowOf(app).getNextStartedActivity();
        assertEquals(MyGameActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("0", downloads.getStringExtra("item"));
    }
}

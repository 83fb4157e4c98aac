/*
 * Exercises the rebate screens as a logged-in player against a reset backend. Each test opens
 * FLSQActivity for gameid 1. Its first fragment page lists recharge days, each with an apply
 * button, and the second, reached with the rb_xf radio button, holds an expandable handbook. The
 * first test chains the whole flow: apply for a day, be refused on a repeat, then follow the title
 * bar's right button to SQRecordActivity with the same gameid and read the records' states. With
 * an empty token the first page shows its empty view instead of the list.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rebate request (from the game detail's 申请返利: extra gameid), its handbook page and the records screen. */
@RunWith(RobolectricTestRunner.class)
public class FLSQActivityTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        // Logging in stores the token the screens send; the logged-out test clears it again.
        Net.login("player1", "123456");
    }

    private static Intent forGame(Class<?> screen) {
        // Both screens read "gameid", and "1" must name a game the backend holds.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("gameid", "1");
    }

    private static View page(FLSQActivity activity, int i) {
        // The index follows the order in which the fragments were added: 0 is the recharge list
        // page, 1 the handbook page.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(i);
        return f.getView();
    }

    private static TextView cell(ListAdapter adapter, int row, int id) {
        // The row is built with no parent and no recycled view, and clicking a cell of it runs
        // that row's own listener.
        return (TextView) adapter.getView(row, null, null).findViewById(id);
    }

    @Test
    public void rechargeDaysApplyOnceThenTheRecordWaits() throws Exception {
        FLSQActivity activity = Robolectric.buildActivity(FLSQActivity.class, forGame(FLSQActivity.class)).setup().get();
        // The adapter sits on the ListView wrapped inside the pull-to-refresh view, not on the
        // wrapper.
        final ListView list = ((PullToRefreshListView) page(activity, 0).findViewById(R.id.plv)).getRefreshableView();
        Net.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("05-01", cell(list.getAdapter(), 0, R.id.tv_time).getText().toString());
        assertEquals("328", cell(list.getAdapter(), 1, R.id.tv_money).getText().toString());
        // Row 1 is the day with 328 charged; the same amount later shows in the waiting record.
        cell(list.getAdapter(), 1, R.id.tv_sq).performClick();
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("申请成功, 请等待审核", ShadowToast.getTextOfLatestToast());
        // the same day again: the server refuses it
        ShadowToast.reset();
        cell(list.getAdapter(), 1, R.id.tv_sq).performClick();
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());

        // v_right is the title bar's right button.
        activity.findViewById(R.id.v_right).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("gameid"));
        SQRecordActivity records = Robolectric.buildActivity(SQRecordActivity.class, next).setup().get();
        final ListView rows = (ListView) records.findViewById(R.id.lv);
        // Three records: the two the backend already held and the one just applied for, which
        // comes last and is still waiting.
        Net.until(() -> rows.getAdapter().getCount() == 3);
        assertEquals(View.GONE, records.findViewById(R.id.null_layout).getVisibility());
        assertEquals("审核成功", cell(rows.getAdapter(), 0, R.id.tv_state).getText().toString());
        assertEquals("审核失败", cell(rows.getAdapter(), 1, R.id.tv_state).getText().toString());
        assertEquals("等待审核", cell(rows.getAdapter(), 2, R.id.tv_state).getText().toString());
        assertEquals("328", cell(rows.getAdapter(), 2, R.id.tv_coin).getText().toString());
    }

    @Test
    public void handbookPageListsTheGamesEntries() throws Exception {
        FLSQActivity activity = Robolectric.buildActivity(FLSQActivity.class, forGame(FLSQActivity.class)).setup().get();
        // Clicking the radio button switches to the handbook page, whose fragment then loads this
        // game's entries.
        activity.findViewById(R.id.rb_xf).performClick();
        final ExpandableListView book = (ExpandableListView) page(activity, 1).findViewById(R.id.ex_lv);
        Net.until(() -> book.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("如何获得坐骑", book.getExpandableListAdapter().getGroup(0));
        // Group 1, child 0 is the answer under the second question.
        assertEquals("等级达到三十级可与好友结为仙侣", book.getExpandableListAdapter().getChild(1, 0));
    }

    @Test
    public void loggedOutShowsTheEmptyView() throws Exception {
        // An empty token makes this screen treat the player as logged out.
        com.misavio.bfsy.utils.SPUtil.putString("token", "");
        FLSQActivity activity = Robolectric.buildActivity(FLSQActivity.class, forGame(FLSQActivity.class)).setup().get();
        final View plv = page(activity, 0).findViewById(R.id.plv);
        // The list is hidden only once the load has been answered, and null_layout is shown in its
        // place.
        Net.until(() -> plv.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.null_layout).getVisibility());
    }
}

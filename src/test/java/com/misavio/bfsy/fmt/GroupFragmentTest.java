/*
 * Drives the group-buy tab of MainActivity under Robolectric against the Backend, which is started
 * and reset before each test so every test sees the same data. The setup opens the main screen
 * through Net, selects the tab with rb02, and keeps the tab's root view and its ListView for the
 * tests. One test checks the first page of ten deals, the second page added by a pull up, the
 * refresh back to page 1 by a pull down, and the extras a row tap sends to the detail screen. The
 * other checks that the my-groups entry leads to login until Net.login has run.
 */
package com.misavio.bfsy.fmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.GroupDetailActivity;
import com.misavio.bfsy.ui.LoginActivity;
import com.misavio.bfsy.ui.MainActivity;
import com.misavio.bfsy.ui.MyGroupActivity;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 拼团 tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    private MainActivity host;
    private View tab;
    private ListView lv;

    @Before
    public void tab() {
        Backend.start();
        Backend.reset();
        host = Net.main();
        tab = Net.tab(host, R.id.rb02, GroupFragment.class);
        lv = (ListView) tab.findViewById(R.id.lv);
    }

    /**
     * Builds a fresh row view for position i by passing a null convertView, so it reads rows
     * whether or not the list has laid them out. An id missing from the row, or one that is not a
     * TextView, throws instead of returning text.
     */
    private String row(int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }


    @Test
    public void dealsArePagedAndOpenTheirDetail() throws Exception {
        Net.until(() -> lv.getCount() == 10);
        assertEquals("3人团", row(0, R.id.tv_name));
        assertEquals("仙侠坐骑礼包", row(0, R.id.tv_title));
        assertEquals("已团12件", row(0, R.id.tv_number));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_foot_nomore).getVisibility());
        // the tab asks for page 1 twice (when made and when resumed): both answers land before the pull
        Net.settle();
        // pull up at the bottom: the second and last page is added
        Net.pull((PullToRefreshScrollView) tab.findViewById(R.id.scv), true);
        Net.until(() -> lv.getCount() == 12);
        assertEquals("学院毕业礼包", row(11, R.id.tv_title));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_foot_nomore).getVisibility());
        // pull down at the top: page 1 again
        Net.pull((PullToRefreshScrollView) tab.findViewById(R.id.scv), false);
        Net.until(() -> lv.getCount() == 10);

        // Taps the second row, with position and id both 1. The pull down has just restored page
        // 1, so this is the deal whose extras are checked below.
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("group_id"));
        assertEquals("5", next.getStringExtra("join_quantity"));
        assertEquals("http://games.example/images/sanguo.png", next.getStringExtra("icon"));
    }

    @Test
    public void myGroupsNeedLogin() throws Exception {
        Net.until(() -> lv.getCount() == 10);
        tab.findViewById(R.id.tv_my_group).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Net.login("player1", "123456");
        // The tab is not rebuilt between the two clicks, so the entry's target follows the login
        // state at the moment of the click.
        tab.findViewById(R.id.tv_my_group).performClick();
        assertEquals(MyGroupActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}

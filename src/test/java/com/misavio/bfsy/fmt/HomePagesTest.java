package com.misavio.bfsy.fmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's pages, each hosted as MainActivity's home tab hosts it: a fragment in an activity. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View show(Fragment page) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    /** A finger scrolls the page to its end and pulls up. */
    private void pullUp(View page) {
        PullToRefreshScrollView scv = (PullToRefreshScrollView) page.findViewById(R.id.scv);
        scv.getRefreshableView().scrollTo(0, 100000);
        Net.pull(scv, -400);
    }

    @Test
    public void eventsPagePagesAndOpensAnEvent() throws Exception {
        View v = show(new NewThreeFragment());
        final ListView lv = (ListView) v.findViewById(R.id.lv);
        Net.until(() -> lv.getCount() == 10);
        pullUp(v);
        Net.until(() -> lv.getCount() == 12);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_foot_nomore).getVisibility());
        shadowOf(lv).performItemClick(0);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals("http://web.example/event/1", web.getStringExtra("url"));
        assertEquals("活动详情", web.getStringExtra("title"));
    }
}

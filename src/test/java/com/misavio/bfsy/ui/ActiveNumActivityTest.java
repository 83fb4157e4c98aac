/*
 * Opens ActiveNumActivity against reset backend data and checks its pull-to-refresh event list. It
 * covers the first page and the next page loading once the list is scrolled to its last row and
 * left idle. It also covers a row opening a web page with its URL and title, and the empty view
 * with its pull-down. The scroll is simulated by calling the list's scroll listener directly.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The events list screen: paged events, a row opens its page, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class ActiveNumActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void pagesEventsAndOpensOne() throws Exception {
        ActiveNumActivity a = Robolectric.buildActivity(ActiveNumActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
        // The first page holds ten rows. The next page adds two, so the list reaches 12 and the
        // no-more footer becomes visible.
        Net.until(() -> lv.getCount() == 10);
        // scrolled to the last row: the next page follows
        lv.setSelection(9);
        // Runs pending main-looper work so the selection is applied before the scroll listener is
        // called.
        shadowOf(getMainLooper()).idle();
        // State 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE, the state a scroll ends in.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        Net.until(() -> lv.getCount() == 12);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ttvv_nomore).getVisibility());
        // Row 11 is the last event. Its page URL and title are passed to the started activity as
        // extras.
        shadowOf(lv).performItemClick(11);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("http://web.example/event/12", web.getStringExtra("url"));
        assertEquals("活动详情", web.getStringExtra("title"));
    }

    @Test
    public void noEventsShowsTheEmptyView() throws Exception {
        Backend.clear("events");
        ActiveNumActivity a = Robolectric.buildActivity(ActiveNumActivity.class).setup().get();
        Net.until(() -> a.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        // a pull-down on the empty list ends its spinner
        PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.plv);
        Net.pull(plv, 400);
        // Net.pull drags the list down by 400. The wait ends only when the first child, the pull
        // header, is back to a height of 0.
        Net.until(() -> plv.getChildAt(0).getLayoutParams().height == 0);
    }
}

/*
 * Drives the server-opening screen against the local backend. It finds each tab's fragment view by
 * its "type" argument and waits for the three lists to fill. It then checks row text and tag
 * visibility, pages the history list with a pull-up, and checks that tapping a row starts the game
 * detail with its extras. Net.until polls for every result because the lists load asynchronously.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Server openings: today, tomorrow and history tabs, paging by pull-up, a row opens the game. */
@RunWith(RobolectricTestRunner.class)
public class OpenServerActivityTest {

    @Before
    public void backend() {
        // Reset after start so every run sees the same seeded rows: two openings today, one
        // tomorrow, and eleven in history.
        Backend.start();
        Backend.reset();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void todayTomorrowAndPagedHistory() throws Exception {
        OpenServerActivity a = Robolectric.buildActivity(OpenServerActivity.class).setup().get();
        View[] tabs = new View[3];
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The "type" argument is a 1-based number string, so "1" lands in tabs[0] (today), "2"
            // in tabs[1] and "3" in tabs[2]. A non-numeric type would throw NumberFormatException
            // here.
            tabs[Integer.parseInt(f.getArguments().getString("type")) - 1] = f.getView();
        }
        ListView today = (ListView) tabs[0].findViewById(R.id.lv), tomorrow = (ListView) tabs[1].findViewById(R.id.lv),
                history = (ListView) tabs[2].findViewById(R.id.lv);
        // History stops at 10, one page, so the eleventh row appears only after the pull-up below.
        Net.until(() -> today.getCount() == 2 && tomorrow.getCount() == 1 && history.getCount() == 10);
        // A null convertView makes the adapter inflate a fresh row, so the texts read are exactly
        // what it binds for position 0.
        View row = today.getAdapter().getView(0, null, today);
        assertEquals("仙侠奇缘", text(row, R.id.tv_name));
        assertEquals("S12 青云", text(row, R.id.tv_server_num));
        assertEquals("今日-10:00:", text(row, R.id.tv_open_time));
        assertEquals("8.5折", text(row, R.id.tv_zk));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_tag_two).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_tag_three).getVisibility());
        row = tomorrow.getAdapter().getView(0, null, tomorrow);
        assertEquals("明日-09:00:", text(row, R.id.tv_open_time));
        assertEquals(View.GONE, row.findViewById(R.id.tv_zk).getVisibility());
        // History rows show a date instead of a 今日/明日 time label, and the expected text is
        // yesterday in yyyy-MM-dd by the local clock. The check therefore holds only while the
        // first history row is dated one day back from now.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)),
                text(history.getAdapter().getView(0, null, history), R.id.tv_open_time));

        // pull up at the bottom of the history: the second page, then no more
        ((View) history.getParent().getParent()).scrollTo(0, 100000);
        // Scrolling the list's grandparent to its end first makes the -300 drag on scv read as a
        // pull-up at the bottom, which asks for the next page.
        Net.pull(tabs[2].findViewById(R.id.scv), -300);
        Net.until(() -> history.getCount() == 11);
        // Index 10 is the only row of the second page, appended after the first ten.
        assertEquals("S1 老区", text(history.getAdapter().getView(10, null, history), R.id.tv_server_num));
        ((View) history.getParent().getParent()).scrollTo(0, 100000);
        Net.pull(tabs[2].findViewById(R.id.scv), -300);
        // The second pull finds no further page, so the screen shows this toast and the count
        // stays at 11.
        Net.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, history.getCount());

        // Position 1 is the second row of today's list; its extras are client_id "3" and zk "7.0",
        // unlike row 0, which shows 8.5折.
        today.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("client_id"));
        assertEquals("7.0", next.getStringExtra("zk"));
    }
}

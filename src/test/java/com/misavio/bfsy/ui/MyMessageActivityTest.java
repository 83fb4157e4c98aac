/*
 * Opens the message screen as player1; its ViewPager holds the unread list at child 0 and the read
 * list at child 1, both loaded from the backend. The read tab sits inside a
 * PullToRefreshScrollView: pulling up adds the next page, and pulling down reloads the first. The
 * detail screen is filled only from intent extras and makes no backend call.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages: the unread tab, the read tab paged by pulling up, and a message's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadAndReadListsAndReadPaging() throws Exception {
        MyMessageActivity msg = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ViewPager pager = (ViewPager) msg.findViewById(R.id.view_pager);
        final ListView unread = (ListView) pager.getChildAt(0).findViewById(R.id.lv);
        final ListView read = (ListView) pager.getChildAt(1).findViewById(R.id.lv);
        // Both tabs load at once: 2 unread messages and the read list's first page of 10.
        Net.until(() -> unread.getAdapter().getCount() == 2 && read.getAdapter().getCount() == 10);
        View row = unread.getAdapter().getView(0, null, unread);
        assertEquals("系统消息1", text(row, R.id.title));
        assertEquals("消息内容1", text(row, R.id.content));
        assertEquals("2026-12-01", text(row, R.id.created_at));
        assertEquals("系统消息3", text(read.getAdapter().getView(0, null, read), R.id.title));
        PullToRefreshScrollView scv = (PullToRefreshScrollView) pager.getChildAt(1).findViewById(R.id.scv);
        // true asks for the next page; 2 more messages make 12, the last being 系统消息14.
        Net.pull(scv, true);
        Net.until(() -> read.getAdapter().getCount() == 12);
        assertEquals("系统消息14", text(read.getAdapter().getView(11, null, read), R.id.title));
        Net.pull(scv, true); // past the last page: paging ends
        // The no-more footer, not a change in count, shows that paging has ended.
        Net.until(() -> pager.getChildAt(1).findViewById(R.id.tv_foot_nomore).getVisibility() == View.VISIBLE);
        Net.pull(scv, false); // a refresh starts again from the first page
        Net.until(() -> read.getAdapter().getCount() == 10);
    }

    @Test
    public void detailScreenShowsTheMessage() {
        // Title, time and content all arrive as extras.
        MyMessageDetailActivity detail = Robolectric.buildActivity(MyMessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageDetailActivity.class).putExtra("tv_title", "系统消息1")
                        .putExtra("tv_time", "2026-12-01").putExtra("tv_content", "消息内容1")).setup().get();
        assertEquals("系统消息", ((TextView) detail.findViewById(R.id.v_title)).getText().toString());
        assertEquals("系统消息1", text(detail.getWindow().getDecorView(), R.id.tv_title));
        // The content is shown with two spaces in front of the extra's text.
        assertEquals("  消息内容1", text(detail.getWindow().getDecorView(), R.id.tv_content));
    }
}

/*
 * Lists the logged-in user's gift codes, twelve to a page, with a footer row the adapter counts.
 * Scrolling to the end requests the next page. A failed request leaves the list able to ask again,
 * and a row's copy button puts its code on the clipboard.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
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

/** My gift codes: 12 a page, the next page at the end of the list (again after a failed load), copy a code. */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

    private MyCardActivity cards;
    private ListView lv;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        lv = ((PullToRefreshListView) cards.findViewById(R.id.plv)).getRefreshableView();
        // The first page is loaded when its 12 rows are in the adapter.
        Net.until(() -> rows() == 12);
    }

    /** the rows, without the footer */
    private int rows() {
        // The adapter counts one footer row, so 13 entries mean 12 codes.
        return lv.getAdapter().getCount() - 1;
    }

    private String footer() {
        return ((TextView) cards.findViewById(R.id.tv_foot)).getText().toString();
    }

    @Test
    public void pagesAndAFailedLoadIsAskedAgain() throws Exception {
        // After the reset the saved login is no longer accepted, so the next page fails with the
        // server's error toast.
        Backend.reset(); // the login has expired: the next page fails
        Net.scrollToEnd(lv);
        Net.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Net.login("player1", "123456");
        // Logging in again and scrolling to the end once more retries the page. It adds one row,
        // 12 + 1 = 13, and the footer then says there is no more.
        Net.scrollToEnd(lv);
        Net.until(() -> rows() == 13 && footer().equals("没有更多了~"));
    }

    @Test
    public void copiesACode() {
        // A null convertView inflates a fresh row for the first code.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("新手礼包1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2026-12-01至2027-01-31", ((TextView) row.findViewById(R.id.time)).getText().toString());
        row.findViewById(R.id.copy).performClick();
        assertEquals("XH0001", ((ClipboardManager) cards.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }
}

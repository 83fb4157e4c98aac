/*
 * Hosts the gift tab in a bare FragmentActivity with client_id 1 and works its two gifts, one with
 * codes in stock and one without. Claiming takes a code, shows it in a dialog and copies it.
 * Rebuilding the tab then shows the stock one lower and the button turned to copy, and the code
 * heads MyCardActivity's list. For the gift with no stock the button takes a used code instead,
 * with a dialog offering another try. Dialogs are found through ShadowDialog by comparing against
 * the one shown before the tap.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.fmt.GameGiftFragment;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game detail's 礼包 tab (argument client_id): claim a code from stock, pick a used one, copy. */
@RunWith(RobolectricTestRunner.class)
public class GameGiftFragmentTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
    }

    private static ListAdapter gifts() throws Exception {
        // Each call builds a new host and fragment, so calling it again shows the tab as freshly
        // opened, with the backend's current data.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameGiftFragment tab = new GameGiftFragment();
        Bundle args = new Bundle();
        args.putString("client_id", "1");
        tab.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final ListAdapter adapter = ((android.widget.ListView) tab.getView().findViewById(R.id.lv_gift)).getAdapter();
        // Returns only once both gifts are in.
        Net.until(() -> adapter.getCount() == 2);
        return adapter;
    }

    private static TextView cell(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static Dialog tapAndWait(TextView button) throws Exception {
        // Remembering the dialog shown before the tap makes the wait end only when a new one
        // appears, not on a leftover one.
        final Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Net.until(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void claimTakesACodeFromStockAndCopies() throws Exception {
        View row = gifts().getView(0, null, null);
        // This gift starts with 2 codes in stock.
        assertEquals("剩余：2个", cell(row, R.id.tv_resum).getText().toString());
        assertEquals("领取", cell(row, R.id.tv_get).getText().toString());
        Dialog d = tapAndWait(cell(row, R.id.tv_get));
        // The dialog's fields are read from its decor view.
        assertEquals("领取成功", cell(d.getWindow().getDecorView(), R.id.title).getText().toString());
        assertEquals("XX-NEW-0001", cell(d.getWindow().getDecorView(), R.id.code).getText().toString());
        d.findViewById(R.id.copy).performClick();
        // The copy is read back from the clipboard service reached through the dialog's context.
        ClipboardManager clip = (ClipboardManager) d.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XX-NEW-0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // the tab shown again: one left, and the user's code is offered for copying
        row = gifts().getView(0, null, null);
        // 2 in stock minus the one claimed leaves 1.
        assertEquals("剩余：1个", cell(row, R.id.tv_resum).getText().toString());
        // The player already holds a code for this gift, so the button now copies it instead of
        // claiming again.
        assertEquals("复制", cell(row, R.id.tv_get).getText().toString());
        assertEquals("XX-NEW-0001", cell(tapAndWait(cell(row, R.id.tv_get)).getWindow().getDecorView(), R.id.code).getText().toString());
        // and it heads the user's own codes (我的礼包)
        ListView mine = ((PullToRefreshListView) Robolectric.buildActivity(MyCardActivity.class).setup().get()
                .findViewById(R.id.plv)).getRefreshableView();
        Net.until(() -> mine.getAdapter().getCount() > 1);
        row = mine.getAdapter().getView(0, null, mine);
        assertEquals("仙侠新手礼包", cell(row, R.id.title).getText().toString());
        assertEquals("XX-NEW-0001", cell(row, R.id.num).getText().toString());
    }

    @Test
    public void noneLeftOffersAUsedCode() throws Exception {
        View row = gifts().getView(1, null, null);
        // The gift at row 1 has no stock, so its button offers a used code (淘号) instead of 领取.
        assertEquals("淘号", cell(row, R.id.tv_get).getText().toString());
        Dialog d = tapAndWait(cell(row, R.id.tv_get));
        assertEquals("淘号成功", cell(d.getWindow().getDecorView(), R.id.title).getText().toString());
        assertEquals("XX-VIP-0001", cell(d.getWindow().getDecorView(), R.id.code).getText().toString());
        // tao_again is shown for a used code, to take another one.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tao_again).getVisibility());
    }
}

/*
 * Drives the invite-friends screen after a login against Backend, which is started and reset
 * before each test. Setup waits until the balance and the invitee list have both loaded, so every
 * test reads a filled screen. The tests then cover three things: the money figures and a row of
 * the list, the two-dialog payee form followed by the claim, and the share flow. The share flow
 * reaches the share panel through the JavaScript bridge that the code dialog's WebView exposes.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite friends: earnings and invitees, the payee and the claim, the invite pages and the share panel. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    /**
     * Built anew in every setup, so a claim made in one test leaves this field untouched for the
     * next.
     */
    private InviteFriendsActivity invite;

    @Before
    public void open() throws Exception {
        // Start comes before reset, and reset runs before each test, so data changed by an earlier
        // test, such as a claimed balance, is not meant to be seen by a later one.
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        final ListView lv = (ListView) invite.findViewById(R.id.lv);
        // The list is held in a final local because the lambda captures it. The wait requires both
        // the "6.20" balance and two adapter rows, since either could be checked first by a test.
        Net.until(() -> text(invite.findViewById(R.id.tv_money)).equals("6.20") && lv.getAdapter().getCount() == 2);
    }

    /**
     * Casts without checking, so any view that is not a TextView fails here with a
     * ClassCastException.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns whichever dialog was shown last, so after each click that opens a new dialog this
     * yields the new one and not the earlier one.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void earningsAndInvitees() {
        assertEquals("0.00", text(invite.findViewById(R.id.tv_sh_money)));
        assertEquals("20.00", text(invite.findViewById(R.id.tv_ytx_money)));
        ListView lv = (ListView) invite.findViewById(R.id.lv);
        // A null convertView makes the adapter inflate a fresh row for the first invitee, without
        // needing the list to be laid out.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("friend01", text(row.findViewById(R.id.tv_user)));
        assertEquals("12.50", text(row.findViewById(R.id.tv_total)));
        assertEquals("5.00", text(row.findViewById(R.id.tv_can_get)));
    }

    @Test
    public void setThePayeeThenClaim() throws Exception {
        invite.findViewById(R.id.tv_btn).performClick();
        // The first dialog's tv_band opens a second dialog. It is kept in a local because later
        // clicks open further dialogs that dialog() would return instead.
        dialog().findViewById(R.id.tv_band).performClick();
        final Dialog set = dialog();
        // Submitting the empty form must be refused with the required-field toast before anything
        // is filled in.
        set.findViewById(R.id.tv_sure).performClick();
        assertEquals("用户名必须填写", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.edt_name)).setText("张三");
        ((EditText) set.findViewById(R.id.edt_zfb)).setText("zhangsan@example.com");
        ((EditText) set.findViewById(R.id.edt_phone)).setText("13800000001");
        set.findViewById(R.id.tv_sure).performClick();
        Net.until(() -> "信息提交成功，可点击提现".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the claim dialog now shows the saved account instead of asking for one.
        invite.findViewById(R.id.tv_btn).performClick();
        assertEquals("zhangsan@example.com", text(dialog().findViewById(R.id.tv_zfb)));
        dialog().findViewById(R.id.tv_sure).performClick();
        Net.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The claim moves the whole balance across, so tv_money goes from 6.20 to 0.00 and
        // tv_sh_money goes from 0.00 to 6.20.
        Net.until(() -> text(invite.findViewById(R.id.tv_money)).equals("0.00")
                && text(invite.findViewById(R.id.tv_sh_money)).equals("6.20"));
        invite.findViewById(R.id.tv_btn).performClick();
        // With nothing left to claim, the button shows a toast instead of opening the dialog.
        assertEquals("可提现金额为0元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitePagesAndTheSharePanel() throws Exception {
        invite.findViewById(R.id.iv_share).performClick();
        Intent page = shadowOf(invite).getNextStartedActivity();
        // The share image opens a page activity and passes the address in the "url" extra.
        assertEquals("http://server.example/H5/inviteshare", page.getStringExtra("url"));
        invite.findViewById(R.id.iv_code).performClick();
        WebView wb = (WebView) dialog().findViewById(R.id.wb);
        // The code dialog's WebView loads the page with the current token appended as
        // access_token.
        assertEquals("http://server.example/H5/inviteshare2?access_token=" + T.getToken(""), shadowOf(wb).getLastLoadedUrl());
        // The page calls into the app through the object registered under "xmwhome".
        InviteFriendsActivity.Xmwhome bridge = (InviteFriendsActivity.Xmwhome) shadowOf(wb).getJavascriptInterface("xmwhome");
        assertEquals(T.getToken(""), bridge.getToken());
        // Called the way the page would call it: picture, link, title, then description.
        bridge.toShareU("http://server.example/images/invite.png", "http://server.example/H5/activity", "邀请你来玩", "一起玩");
        dialog().findViewById(R.id.tv_share).performClick();
        // The share panel appears asynchronously after tv_share, so the test waits for a
        // PopupWindow to exist.
        Net.until(() -> shadowOf(invite.getApplication()).getLatestPopupWindow() != null);
        PopupWindow panel = shadowOf(invite.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(R.id.ll_wx).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // the share stand-in reaches no platform
    }
}

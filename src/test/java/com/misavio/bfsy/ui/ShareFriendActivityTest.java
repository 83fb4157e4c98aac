/*
 * Opens the two invite-share activities, ShareFriendActivity and ShareFirendActivity, plus
 * IntroduceActivity with Robolectric. It clicks their buttons and checks the toasts, dialogs and
 * started screens. The helper next builds whatever activity was just started from that same
 * intent, so a test can read the opened screen's text. No backend is started here, so only content
 * held in the app is checked.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.misavio.bfsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two invite-share screens, the screens they open, and the product introduction. */
@RunWith(RobolectricTestRunner.class)
public class ShareFriendActivityTest {

    private static <A extends Activity> A open(Class<A> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Reads the component class name from the started intent, loads that class and builds it with
     * the same intent, so the extras reach the new screen. A class that cannot be found fails the
     * test.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareToAPlatformReportsThatItFailed() {
        ShareFriendActivity share = open(ShareFriendActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        // The latest dialog is the panel the share button opened; clicking one of its platform
        // rows attempts the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        assertEquals("分享失败啦！", ShadowToast.getTextOfLatestToast()); // the share stand-in reaches no platform
    }

    @Test
    public void rulesAndRechargeRecordsFromBothScreens() {
        // Both screens are held to the same rules. The rules row opens text that begins with the
        // invite step, and the goods button opens a records screen with the rb_jb tab checked.
        for (Activity share : new Activity[] {open(ShareFriendActivity.class), open(ShareFirendActivity.class)}) {
            share.findViewById(R.id.ll_sharerule).performClick();
            assertTrue(text(next(share), R.id.tv).startsWith("1.点击\"立即邀请\""));
            share.findViewById(R.id.btn_goods).performClick();
            Activity records = next(share);
            assertEquals("记录", text(records, R.id.v_title));
            assertTrue(((android.widget.RadioButton) records.findViewById(R.id.rb_jb)).isChecked());
        }
    }

    @Test
    public void misspeltScreensSharePanelSharesAndReportsThatItFailed() {
        ShareFirendActivity share = open(ShareFirendActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast()); // the share stand-in reaches no platform
        // After the failed share the panel is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void productIntroduction() {
        IntroduceActivity intro = open(IntroduceActivity.class);
        assertEquals("产品介绍", text(intro, R.id.v_title));
        assertTrue(text(intro, R.id.tv).contains("百返手游是一款简单易用的手游返利工具"));
    }
}

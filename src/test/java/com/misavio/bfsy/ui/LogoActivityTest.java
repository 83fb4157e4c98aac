/*
 * Drives the splash activity against Backend. It covers the storage permission, which after a
 * refusal leads through dialogs to the app-details settings screen until it is granted, and device
 * activation recorded in Backend. It also covers the launch ad, saved to disk and shown on the
 * next start, and the version check, whose dialog holds back the countdown. The countdown text
 * ends by starting MainActivity. Whether storage is granted is decided before the activity is
 * built, because setup already checks it.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The splash, started as the launcher: permission, device activation, launch ad, update check, countdown. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * The permission must be granted before buildActivity, because the check runs during setup.
     */
    private LogoActivity start(boolean storageAllowed) {
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(LogoActivity.class).setup().get();
    }

    private static String time(LogoActivity logo) {
        return ((TextView) logo.findViewById(R.id.tv_time)).getText().toString();
    }

    /**
     * If the first started intent has no component, as a system permission request does, it is
     * skipped and the following intent is returned. Only one intent is ever skipped.
     */
    private static Intent next(LogoActivity logo) {
        Intent next = shadowOf(logo).getNextStartedActivity();
        return next != null && next.getComponent() == null ? shadowOf(logo).getNextStartedActivity() : next;
    }

    /** The started activity with this action (the system's permission request comes first). */
    private static Intent started(LogoActivity logo, String action) {
        // Drains the started-intent queue up to the first match. Intents before the match are
        // discarded, so a later call sees only what was started afterwards.
        for (Intent i; (i = shadowOf(logo).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void refusedStorageAsksAgainUntilGranted() throws Exception {
        LogoActivity logo = start(false);
        // Reuses the activity's own request code so the result goes to the same branch that asked.
        int code = shadowOf(logo).getLastRequestedPermission().requestCode;
        logo.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限申请", shadowOf(asked).getTitle().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true. The call is kept only for what Net.until does besides
        // checking, before the started intents are read.
        Net.until(() -> true);
        Intent settings = started(logo, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // A result code of 0 is Activity.RESULT_CANCELED.
        shadowOf(logo).receiveResult(settings, 0, null); // back from settings, still refused
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The countdown stays hidden for as long as storage is refused.
        assertEquals(View.GONE, logo.findViewById(R.id.tv_time).getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.until(() -> true);
        // Granted before the second return from settings, so that return finds the permission and
        // the countdown can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(logo).receiveResult(started(logo, Settings.ACTION_APPLICATION_DETAILS_SETTINGS), 0, null);
        Net.until(() -> time(logo).startsWith("跳过"));
    }

    @Test
    public void splashActivatesKeepsTheAdForTheNextStartAndCountsDownIntoMain() throws Exception {
        LogoActivity logo = start(true);
        File ad = new File(App.PICTURE_PATH, "launch.jpg");
        // Waits both for the ad file to be written and for Backend to record this client's imei.
        Net.until(() -> ad.length() > 0 && !Backend.field("devices", "client_id", App.client_id, "imei").isEmpty());
        assertEquals("default", Backend.field("devices", "client_id", App.client_id, "agent_id"));
        // Waiting for 4 and then 0 checks that the count runs down before the activity finishes.
        Net.until(() -> time(logo).equals("跳过  4"));
        Net.until(() -> time(logo).equals("跳过  0"));
        Net.until(() -> logo.isFinishing());
        // next() skips the component-less permission intent, so this is the intent that leaves the
        // splash.
        assertEquals(MainActivity.class.getName(), next(logo).getComponent().getClassName());

        // the next start shows the kept picture; a tap opens its page
        LogoActivity again = start(true);
        // The second splash shows the picture kept on disk by the first.
        Net.until(() -> ((ImageView) again.findViewById(R.id.iv_adv)).getDrawable() != null);
        again.findViewById(R.id.iv_adv).performClick();
        Intent page = next(again);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The address comes from the banner's jump_url.
        assertEquals("http://web.example/event/1", page.getStringExtra("url"));
    }

    @Test
    public void skipGoesStraightToMain() throws Exception {
        LogoActivity logo = start(true);
        Net.until(() -> time(logo).startsWith("跳过"));
        logo.findViewById(R.id.tv_time).performClick();
        assertTrue(logo.isFinishing());
        assertEquals(MainActivity.class.getName(), next(logo).getComponent().getClassName());
    }

    @Test
    public void backDuringTheCountdownOpensNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        LogoActivity logo = splash.get();
        Net.until(() -> time(logo).equals("跳过  4"));
        logo.onBackPressed();
        splash.pause().stop().destroy();
        Thread.sleep(5000); // the countdown would have ended by now
        Net.until(() -> true);
        // None of the intents started after back and destroy may target MainActivity. Intents
        // without a component are allowed.
        for (Intent i; (i = shadowOf(logo).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void newerVersionAsksFirstAndLaterCountsDownIntoMain() throws Exception {
        // A versionCode of 0 makes the version reported by Backend count as newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        LogoActivity logo = start(true);
        // The update dialog appears only after the asynchronous check, hence the wait.
        Net.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("新版本 1.0 已发布, 是否更新?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        Thread.sleep(1200); // a countdown would have ticked by now
        Net.until(() -> true);
        // The countdown stays hidden while the update dialog is open.
        assertEquals(View.GONE, logo.findViewById(R.id.tv_time).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick(); // 以后再说
        // Dismissing the dialog lets the countdown run down to 0.
        Net.until(() -> time(logo).equals("跳过  0"));
        Net.until(() -> logo.isFinishing());
        assertEquals(MainActivity.class.getName(), next(logo).getComponent().getClassName());
    }

    @Test
    public void noAdAnAdWithoutPictureOrAFailedUpdateCheckStillCountDown() throws Exception {
        // With no banners and no version rows, there is no ad to show and the update check fails.
        // The countdown must start anyway.
        Backend.clear("banners");
        Backend.clear("versions");
        LogoActivity logo = start(true);
        Net.until(() -> time(logo).equals("跳过  4"));
        assertEquals(null, ((ImageView) logo.findViewById(R.id.iv_adv)).getDrawable());
        assertTrue(!new File(App.PICTURE_PATH, "launch.jpg").exists());

        // A banner with an empty title_pic. No file named after its title may be created, yet the
        // countdown still starts.
        Backend.add("banners", "{\"type\": 1, \"title\": \"nopic\", \"title_pic\": \"\", \"jump_type\": \"h5\", \"jump_url\": \"\"}");
        LogoActivity second = start(true);
        Net.until(() -> time(second).equals("跳过  4"));
        assertTrue(!new File(App.PICTURE_PATH, "nopic.jpg").exists());
    }
}

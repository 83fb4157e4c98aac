/*
 * Exercises the settings screen one row at a time with Robolectric. Each test gets a fresh
 * activity after the backend is started and reset, then clicks a row or switch and checks what it
 * stores, what toast it shows, or what it starts. Switch states are read back through SPUtil and
 * through a second activity to show they persist. The update tests compare the installed
 * versionCode with the release the backend reports, then follow the download through to an install
 * intent.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings: the two switches kept, clear cache, check update (none, and a newer version), feedback, downloads. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity setting;

    @Before
    public void open() {
        Backend.start();
        Backend.reset();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void switchesAreKept() {
        // The Wi-Fi switch starts off. Two clicks on the delete switch take it from off to on and
        // back to off.
        Switch wifi = (Switch) setting.findViewById(R.id.switch_btn), delete = (Switch) setting.findViewById(R.id.switch_btn2);
        assertFalse(wifi.isChecked());
        wifi.performClick();
        delete.performClick();
        delete.performClick();
        assertTrue(SPUtil.getBoolean("is_only_wifi", false));
        // Reading with a default of true proves that false was actually written, not just missing.
        assertFalse(SPUtil.getBoolean("deletePackage", true));
        // A second activity reads the stored values back into both switches.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch_btn)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_btn2)).isChecked());
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        // A file inside a subfolder of the cache directory must be gone after the clear-cache row
        // is clicked, so the clear also removes nested files.
        File cached = new File(setting.getCacheDir(), "img/1.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.rl04).performClick();
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateWithNoNewerVersion() throws Exception {
        // The shown version is 1.0. With the package's own versionCode, the check finds nothing
        // newer and only shows the toast.
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_ver)).getText().toString());
        setting.findViewById(R.id.rl05).performClick();
        Net.until(() -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkUpdateOffersANewerVersionAndInstallsIt() throws Exception {
        // Setting the installed versionCode to 0 makes the backend's 1.0 release count as newer.
        // The check then shows the update dialog instead of the toast.
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 0;
        setting.findViewById(R.id.rl05).performClick();
        Net.until(() -> DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing());
        assertEquals("新版本 1.0 已发布, 是否更新?",
                ((TextView) DialogHelper.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
        // Confirming starts a download. The test waits until the download location exists and an
        // activity has been started, then expects an APK install view intent.
        Net.until(() -> new File(T.getXMWHomePath()).exists() && shadowOf(setting).peekNextStartedActivity() != null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void feedbackAndDownloadManagerRows() {
        // The feedback and download-manager rows only start their screens; nothing is sent.
        setting.findViewById(R.id.rl03).performClick();
        assertEquals(FeedbackAddActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rl06).performClick();
        assertEquals(MyGameActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}

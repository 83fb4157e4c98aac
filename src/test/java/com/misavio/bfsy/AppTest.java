package com.misavio.bfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsWithTheManifestSettings() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertEquals("default", App.Agent);
        assertEquals("1", App.client_id);
        assertEquals(App.Agent, App.getInstance().getAgent());
        assertTrue(new File(App.PICTURE_PATH).isDirectory());
    }

    @Test
    public void downloadedPackagesAreSharedThroughTheFileProvider() {
        File apk = new File(App.getApkDirectory(), "game.apk");
        Uri uri = FileProvider.getUriForFile(App.getInstance(), "com.misavio.bfsy.fileprovider", apk);
        assertEquals("content://com.misavio.bfsy.fileprovider/apk/game.apk", uri.toString());
    }
}

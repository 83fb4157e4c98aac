package com.misavio.bfsy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misavio.bfsy.bean.DownloadBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download records, kept through DatabaseHelper in App's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void recordIsKeptFoundUpdatedAndDeleted() {
        DownloadBean bean = DownloadBean.create("游戏一", "http://api.example/images/1.png", "1MB", "0",
                "http://api.example/files/game1.apk", 1);
        DatabaseHelper.saveOrUpdate(bean);
        DatabaseHelper.saveOrUpdate(DownloadBean.create("游戏二", "", "2MB", "0", "http://api.example/files/game2.apk", 2));

        DownloadBean found = DatabaseHelper.findByKeyValue(DownloadBean.class, "mgameid", 1);
        assertEquals("游戏一", found.getTitle());
        found.setState(DownloadBean.STATE_LOADING);
        found.setProgress(40);
        DatabaseHelper.saveOrUpdate(found);

        assertEquals(2, DatabaseHelper.findAll(DownloadBean.class).size());
        DownloadBean again = DatabaseHelper.findById(DownloadBean.class, found.getId());
        assertEquals(DownloadBean.STATE_LOADING, again.getState());
        assertEquals(40f, again.getProgress(), 0f);

        DatabaseHelper.delete(again);
        assertNull(DatabaseHelper.findByKeyValue(DownloadBean.class, "mgameid", 1));
        assertTrue(DatabaseHelper.findAll(DownloadBean.class).size() == 1);
    }
}

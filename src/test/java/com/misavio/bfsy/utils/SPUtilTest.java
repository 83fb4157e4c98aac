package com.misavio.bfsy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    @Test
    public void whatSPUtilWritesSharedPreferencesHelperReads() {
        assertEquals("", SharedPreferencesHelper.getString("username", ""));
        SPUtil.putString("username", "13800000000");
        SPUtil.putString("token", "t-1");
        SPUtil.putBoolean("ismobiledown", true);
        assertEquals("13800000000", SharedPreferencesHelper.getString("username", ""));
        assertEquals("t-1", SharedPreferencesHelper.getString("token", null));
        assertTrue(SharedPreferencesHelper.getBoolean("ismobiledown", false));
        assertFalse(SPUtil.getBoolean("deletePackage", false));
    }
}

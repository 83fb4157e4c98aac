/*
 * Drives MainActivity, opened through Net.main against Backend. The screen starts on the home tab,
 * each tab of the RadioGroup shows its own fragment, and going back to a tab reuses the same view.
 * A name between double hashes on the clipboard opens its search at startup and clears the
 * clipboard. A first back press only warns, and the permission result for request 101 either shows
 * a toast or opens the share dialog.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.fmt.GroupFragment;
import com.misavio.bfsy.fmt.MyCountFragment;
import com.misavio.bfsy.fmt.NewOneFragment;
import com.misavio.bfsy.fmt.TradeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its four tabs, the clipboard search, back, and the results it hands on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void homeFirstEachTabShowsItsPageAndKeepsItsState() throws Exception {
        MainActivity main = Net.main();
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.rg);
        // rb01 is checked on start, and the home fragment is the page shown.
        assertEquals(R.id.rb01, bar.getCheckedRadioButtonId());
        Net.tab(main, R.id.rb01, NewOneFragment.class);

        // Net.tab's result is searched for R.id.lv. This group list fills to ten rows.
        ListView deals = (ListView) Net.tab(main, R.id.rb02, GroupFragment.class).findViewById(R.id.lv);
        Net.until(() -> deals.getCount() == 10);
        ListView sales = (ListView) Net.tab(main, R.id.rb03, TradeFragment.class).findViewById(R.id.lv);
        Net.until(() -> sales.getCount() > 0);
        TextView name = (TextView) Net.tab(main, R.id.rb04, MyCountFragment.class).findViewById(R.id.tv_name);
        // No login happens in this test, so the account tab shows the login label.
        assertEquals("登录", name.getText().toString());

        // back on the group tab: the same page with its rows, not a new one
        assertSame(deals, Net.tab(main, R.id.rb02, GroupFragment.class).findViewById(R.id.lv));
        assertEquals(10, deals.getCount());
        // a tab chosen from code moves the tab bar with it
        main.setTabSelection(2, null, null);
        assertEquals(R.id.rb03, bar.getCheckedRadioButtonId());
    }

    @Test
    public void nameBetweenHashesOnTheClipboardOpensItsSearch() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the activity is built, because the clipboard is read during
        // startup.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "##仙侠##"));
        MainActivity main = Net.main();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(GameNumActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("仙侠", search.getStringExtra("name"));
        // The search screen is told to search with type 4.
        assertEquals(4, search.getIntExtra("type", 0));
        // The clipboard is emptied so the same text does not open the search again on the next
        // start.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backOnceAsksForASecondPress() {
        MainActivity main = Net.main();
        main.onBackPressed();
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sharePermissionOpensTheShareOrSaysWhy() {
        MainActivity main = Net.main();
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 101 has to match the code the activity uses for its storage request.
        main.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无读写权限", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Reads the share dialog through the umengUtil field on the activity.
        assertTrue(main.umengUtil.dialog.isShowing());
    }
}

/*
 * Checks the 我的 tab of MainActivity, reached through Net with the rb04 button, with the Backend
 * reset before each test. tab builds a new main screen on each call and stores it in host. opens
 * clicks one entry and returns the class name of the activity it started, and because
 * getNextStartedActivity removes that intent, each call sees only its own click. Net.login runs
 * before tab so the tab is made with the user already logged in. Other tests add a user without
 * coin data to the backend, or change App.Agent, before building the tab.
 */
package com.misavio.bfsy.fmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.ConnetUsActivity;
import com.misavio.bfsy.ui.InviteFriendsActivity;
import com.misavio.bfsy.ui.LoginActivity;
import com.misavio.bfsy.ui.MainActivity;
import com.misavio.bfsy.ui.MyCardActivity;
import com.misavio.bfsy.ui.MyCoinActivity;
import com.misavio.bfsy.ui.MyMessageActivity;
import com.misavio.bfsy.ui.SettingActivity;
import com.misavio.bfsy.ui.UserCenterActivity;
import com.misavio.bfsy.ui.UserDJQActivity;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我的 tab of MainActivity: logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MyCountFragmentTest {

    private MainActivity host;

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    private View tab() {
        host = Net.main();
        return Net.tab(host, R.id.rb04, MyCountFragment.class);
    }

    private String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private String opens(View tab, int entry) {
        tab.findViewById(entry).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsTheLoginEntryAndAsksForLogin() throws Exception {
        final View tab = tab();
        assertEquals("登录", text(tab, R.id.tv_name));
        assertEquals("0", text(tab, R.id.tv_coin));
        // rl06 turns visible only after an answer, so the test waits for it before tapping it in
        // the loop below. In the channel test the same entry ends hidden.
        Net.until(() -> tab.findViewById(R.id.rl06).getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.class.getName(), opens(tab, R.id.ll_login));
        // While logged out, each of these entries leads to login. rl04 and rl05 below open their
        // own screens without a login.
        for (int entry : new int[] {R.id.rl00, R.id.rl01, R.id.rl02, R.id.rl03, R.id.rl06}) {
            assertEquals(LoginActivity.class.getName(), opens(tab, entry));
        }
        assertEquals(SettingActivity.class.getName(), opens(tab, R.id.rl04));
        assertEquals(ConnetUsActivity.class.getName(), opens(tab, R.id.rl05));
    }

    @Test
    public void loggedInShowsTheUserAndOpensEachEntry() throws Exception {
        Net.login("player1", "123456");
        final View tab = tab();
        // The name and earnings come from answers, so both are waited on. The coin count and the
        // stored uid are then read directly.
        Net.until(() -> text(tab, R.id.tv_name).equals("玩家一") && text(tab, R.id.tv_earn_coin).equals("15.50"));
        assertEquals("120", text(tab, R.id.tv_coin));
        // The uid is read with an empty default, so a missing key fails the comparison with "1".
        assertEquals("1", SPUtil.getString("uid", ""));
        assertEquals(MyCoinActivity.class.getName(), opens(tab, R.id.rl00));
        assertEquals(UserDJQActivity.class.getName(), opens(tab, R.id.rl01));
        assertEquals(MyCardActivity.class.getName(), opens(tab, R.id.rl02));
        assertEquals(MyMessageActivity.class.getName(), opens(tab, R.id.rl03));
        assertEquals(InviteFriendsActivity.class.getName(), opens(tab, R.id.rl06));
        tab.findViewById(R.id.iv_icon).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen must receive the user object as a serializable extra, not only the
        // start.
        assertNotNull(profile.getSerializableExtra("userinfobean"));
    }

    @Test
    public void aNewUsersWalletShowsNoCoins() throws Exception {
        // The added user has no nickname and no coin fields, so the tab falls back to the username
        // and a coin count of 0.
        Backend.add("users", "{\"id\": 3, \"username\": \"player3\", \"password\": \"123456\"}"); // just registered
        Net.login("player3", "123456");
        final View tab = tab();
        Net.until(() -> text(tab, R.id.tv_name).equals("player3"));
        assertEquals("0", text(tab, R.id.tv_coin));
    }

    @Test
    public void inviteEntryHiddenForAChannelWithoutInvites() throws Exception {
        // App.Agent is set before tab() so the tab is built for this channel, which makes the
        // invite entry rl06 end GONE.
        com.misavio.bfsy.App.Agent = "other";
        final View tab = tab();
        Net.until(() -> tab.findViewById(R.id.rl06).getVisibility() == View.GONE);
    }
}

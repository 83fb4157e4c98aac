/*
 * Checks linking a signed-in user's XMW account. Each test starts from the seed data with player1
 * logged in, types an account and password into the link screen and clicks its button. It then
 * checks the toast, the activity result and the xmw_open_id the store holds for player1.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XMWLoginActivityTest {

    private XMWLoginActivity activity;

    @Before
    public void loggedIn() throws Exception {
        Backend.start();
        Backend.reset();
        // The link screen acts for a signed-in user, so player1 is logged in before the screen is
        // built.
        Net.login("player1", "123456");
        activity = Robolectric.buildActivity(XMWLoginActivity.class).setup().get();
    }

    private void link(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void linksTheXmwAccount() throws Exception {
        link("xinghe01", "xh8888");
        Net.until(() -> activity.isFinishing());
        assertEquals("关联星河账号成功", ShadowToast.getTextOfLatestToast());
        // 99 is the result code the register screen expects after it offers the link.
        assertEquals(99, shadowOf(activity).getResultCode());
        assertEquals("xmw-10001", Backend.field("users", "username", "player1", "xmw_open_id"));
        assertTrue(Backend.overTls("/api/users/bindxmw")); // the password and token go over TLS
    }

    @Test
    public void wrongXmwPasswordIsRefused() throws Exception {
        link("xinghe01", "wrong");
        // On refusal the screen stays open, and the test waits for the button to be enabled again.
        Net.until(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("关联请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty field means no open id was stored for player1.
        assertEquals("", Backend.field("users", "username", "player1", "xmw_open_id"));
    }
}

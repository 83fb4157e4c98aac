/*
 * Submits the real-name form as player1 and checks both the screen and the backend's users row. A
 * valid name and ID number finish the screen with a success toast and store both values. A
 * malformed number keeps the screen open with the server's message and leaves id_card empty.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class RealNameActivityTest {

    private RealNameActivity activity;

    /** Logged in through the login screen: its token is what this screen sends. */
    @Before
    public void loggedIn() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
    }

    private void submit(String name, String idCard) throws Exception {
        ((EditText) activity.findViewById(R.id.et_realname)).setText(name);
        ((EditText) activity.findViewById(R.id.et_idcard)).setText(idCard);
        // The request runs asynchronously, so callers wait for its outcome with Net.until.
        Net.tap(activity.findViewById(R.id.btn));
    }

    @Test
    public void verifiesNameAndIdNumber() throws Exception {
        submit("张三", "11010519491231002X");
        // Finishing is the success signal, and the toast is read after it.
        Net.until(() -> activity.isFinishing());
        assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("11010519491231002X", Backend.field("users", "username", "player1", "id_card"));
        assertEquals("张三", Backend.field("users", "username", "player1", "name"));
    }

    @Test
    public void badIdNumberShowsTheServersError() throws Exception {
        submit("张三", "1234");
        // Any toast ends the wait, so a different message fails the next assert and shows its
        // text.
        Net.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写正确的姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The column reads as an empty string, meaning the rejected number was not stored.
        assertTrue(Backend.field("users", "username", "player1", "id_card").isEmpty());
    }
}

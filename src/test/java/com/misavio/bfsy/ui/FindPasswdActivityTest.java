/*
 * Resets a password through the SMS code flow. Setup opens the screen the way the login screen
 * does, types the phone number and asks for a code. It then waits until the code button is
 * disabled, which shows the backend has answered and stored a code in its sms table. The tests
 * read that code back to succeed, type a code certain to differ to fail, or leave every field
 * empty.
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
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswdActivityTest {

    private FindPasswdActivity activity;

    /** Opened from the login screen's "忘记密码?"; the SMS code is asked for 13800000001. */
    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_getpasswd).performClick();
        // The intent the login screen started is used as it is, so any extras it carries reach
        // FindPasswdActivity.
        activity = Robolectric.buildActivity(FindPasswdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(R.id.et_phone, "13800000001");
        activity.findViewById(R.id.btn_getCode).performClick();
        Net.until(() -> !activity.findViewById(R.id.btn_getCode).isEnabled()); // the code's answer (and its toast) is in
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordWithSmsCodeThenLoggedInWithIt() throws Exception {
        // The code comes from the backend's sms table rather than being written into the test,
        // since the backend issues it.
        type(R.id.et_securitycode, Backend.field("sms", "mobile", "13800000001", "code"));
        type(R.id.et_pw, "newpass1");
        activity.findViewById(R.id.tv_ok).performClick();
        Net.until(() -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", Backend.field("users", "mobile", "13800000001", "password"));
        // A successful reset also logs the user in: the stored token is the backend's token for
        // the user, and the username stored is the phone number.
        assertEquals(Backend.field("users", "mobile", "13800000001", "token"), SPUtil.getString("token", ""));
        assertEquals("13800000001", SPUtil.getString("username", ""));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        // Picks whichever of two fixed codes the backend did not issue, so the code is wrong
        // whatever was generated; an issued 000000 makes the test type 111111.
        type(R.id.et_securitycode, "000000".equals(Backend.field("sms", "mobile", "13800000001", "code")) ? "111111" : "000000");
        type(R.id.et_pw, "newpass1");
        activity.findViewById(R.id.tv_ok).performClick();
        // tv_ok stays disabled while the request runs, so its being enabled again means the answer
        // is in.
        Net.until(() -> activity.findViewById(R.id.tv_ok).isEnabled());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The password is still the seeded 123456.
        assertEquals("123456", Backend.field("users", "mobile", "13800000001", "password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefused() {
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // Empty input is refused before the button is disabled for a request.
        assertTrue(activity.findViewById(R.id.tv_ok).isEnabled());
    }
}

/*
 * Robolectric tests of LoginActivity against the local Backend, reset before each test: a
 * successful login, a wrong password, the captcha that repeated failures bring, and an empty
 * password. login builds the screen, fills the account and password fields and taps the button.
 * send repeats a try on the same screen and waits until the button is enabled again, which the
 * tests take as the end of that request. Saved values are read back through SPUtil.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginKeepsTokenAndUserForTheOtherScreens() throws Exception {
        // External storage is mounted so that the later check that bfname is absent there means
        // something, since an unmounted card could not hold it anyway.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final LoginActivity activity = login("player1", "123456");
        // The test treats the saved uid as the sign that the login answer was handled before
        // checking the rest.
        Net.until(() -> !SPUtil.getString("uid", "").isEmpty());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // the password goes over TLS; the saved accounts stay in the app's own folder
        assertTrue(Backend.overTls("/api/users/login"));
        assertTrue(new File(activity.getFilesDir(), "bfname").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "bfname").exists());
        assertEquals("player1", SPUtil.getString("username", ""));
        // The saved token must be the one the backend stores for player1, not just any non-empty
        // string.
        assertEquals(Backend.field("users", "username", "player1", "token"), SPUtil.getString("token", ""));
        assertEquals("1", SPUtil.getString("uid", ""));
        assertTrue(T.isLogin(activity));
        // the next login screen brings back the last account
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("player1", ((EditText) next.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void wrongPasswordByPhoneShowsTheServersError() throws Exception {
        // A phone number is used as the account here; the toast shows the server's own error text.
        final LoginActivity activity = login("13800000001", "654321");
        Net.until(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("", SPUtil.getString("token", ""));
    }

    private static void send(LoginActivity a, String password, String captcha) throws Exception {
        ((EditText) a.findViewById(R.id.et_pw)).setText(password);
        ((EditText) a.findViewById(R.id.et_yz)).setText(captcha);
        a.findViewById(R.id.btn_login).performClick();
        Net.until(() -> a.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void repeatedWrongPasswordsAskForTheDevicesCaptcha() throws Exception {
        // Tries 1 and 2 fail without the captcha; only the third failure (222222) makes ll_yz
        // visible with a fetched bitmap.
        LoginActivity a = login("player1", "000000");
        Net.until(() -> a.findViewById(R.id.btn_login).isEnabled());
        send(a, "111111", "");
        assertEquals(View.GONE, a.findViewById(R.id.ll_yz).getVisibility());
        send(a, "222222", "");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_yz).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_yz)).getDrawable()).getBitmap());
        // the right password without the picture's code: a new picture is fetched
        send(a, "123456", "");
        // The empty captcha is caught first; the test then waits for iv_yz to be enabled again,
        // its sign that the new picture has arrived.
        assertEquals("请先填写验证码", ShadowToast.getTextOfLatestToast());
        Net.until(() -> a.findViewById(R.id.iv_yz).isEnabled());
        // The captcha is stored per device under T.getUUID(); sending 1111 when the code is 0000,
        // and 0000 otherwise, guarantees a wrong code.
        String code = Backend.field("captchas", "device", T.getUUID(), "code");
        send(a, "123456", code.equals("0000") ? "1111" : "0000");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong captcha saves no token even with the right password.
        assertTrue(SPUtil.getString("token", "").isEmpty());
        // the code of the picture now shown
        send(a, "123456", Backend.field("captchas", "device", T.getUUID(), "code"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefused() {
        // The empty password is refused before any request, so the toast is already there without
        // waiting.
        login("player1", "");
        assertEquals("密码为空！", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the register screen under Robolectric against the in-process Backend, reaching it through
 * the login screen's button so that it gets the intent the app itself sends. Each test fills one
 * registration page, found by its fragment type, and clicks register. It then checks the toast,
 * the activity result, what the store holds and that the password's requests came over TLS. A
 * successful test follows on into the next screen.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.fmt.RegistFragment1;
import com.misavio.bfsy.fmt.RegistFragment2;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    private LoginActivity login;
    private RegistActivity regist;

    /** The register screen as the login screen's "注册" opens it. */
    @Before
    public void openFromLogin() {
        // start runs the server once per JVM; reset reloads the seed data so no test sees a user
        // registered by an earlier one.
        Backend.start();
        Backend.reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.v_right).performClick();
        // The login screen's click only records the intent it started, and the register activity
        // is then built from that intent by hand.
        Intent intent = shadowOf(login).getNextStartedActivity();
        regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first shown fragment of the given type, and fails the test when the
     * register screen holds none.
     */
    private View page(Class<?> type) {
        for (Fragment f : regist.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void byUsernameThenLoginOpensCompleteProfile() throws Exception {
        View page = page(RegistFragment2.class);
        type(page, R.id.et_phone, "newplayer");
        type(page, R.id.et_pw, "pass123");
        page.findViewById(R.id.tv_regist).performClick();
        Net.until(() -> regist.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // 66 is the code the login screen is handed below; the phone test expects the same value
        // after an XMW account is linked.
        assertEquals(66, shadowOf(regist).getResultCode());
        assertEquals("pass123", Backend.field("users", "username", "newplayer", "password"));
        assertEquals("newplayer", SPUtil.getString("username", ""));
        // overTls reports only on the last request to each path.
        assertTrue(Backend.overTls("/api/users") && Backend.overTls("/api/users/login")); // the password goes over TLS

        // Hands the login screen the result that ended the register screen, as Android would, so
        // it goes on to the profile-completing screen.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 66, null);
        Intent complete = shadowOf(login).getNextStartedActivity();
        assertEquals(UserCenterActivity2.class.getName(), complete.getComponent().getClassName());
        // 完善资料: the new user has set no gender yet, and the 性别 row opens its editor
        UserCenterActivity2 profile = Robolectric.buildActivity(UserCenterActivity2.class, complete).setup().get();
        // The row is clicked only once the new username is shown on the profile screen.
        Net.until(() -> "newplayer".equals(((TextView) profile.findViewById(R.id.username)).getText().toString()));
        profile.findViewById(R.id.rl_sex).performClick();
        Intent sex = shadowOf(profile).getNextStartedActivity();
        assertEquals(PutQQActivity.class.getName(), sex.getComponent().getClassName());
        // With no gender extra, the editor opens with no gender preset.
        assertFalse(sex.hasExtra("gender"));
    }

    @Test
    public void byPhoneWithSmsCodeThenOffersXmwLink() throws Exception {
        View page = page(RegistFragment1.class);
        type(page, R.id.et_phone, "13900000009");
        page.findViewById(R.id.btn_getCode).performClick();
        Net.until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the store, where the server recorded the one it sent to this
        // number.
        type(page, R.id.et_captcha, Backend.field("sms", "mobile", "13900000009", "code"));
        type(page, R.id.et_pw, "pass123");
        page.findViewById(R.id.tv_regist).performClick();
        Net.until(() -> DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing());
        // A phone registration stores the number as the username as well.
        assertEquals("13900000009", Backend.field("users", "mobile", "13900000009", "username"));
        assertEquals(Backend.field("users", "mobile", "13900000009", "token"), SPUtil.getString("token", ""));
        assertTrue(Backend.overTls("/api/users/register") && Backend.overTls("/api/users/login"));

        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
        Intent xmw = shadowOf(regist).getNextStartedActivity();
        assertEquals(XMWLoginActivity.class.getName(), xmw.getComponent().getClassName());
        // 99 is what the XMW link screen returns on success; the register screen then finishes
        // with 66, as after a plain registration.
        shadowOf(regist).receiveResult(xmw, 99, null);
        assertEquals(66, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        View page = page(RegistFragment1.class);
        type(page, R.id.et_phone, "13900000009");
        page.findViewById(R.id.btn_getCode).performClick();
        Net.until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code sure to differ from the stored one: 111111 when the stored code is 000000,
        // otherwise 000000.
        type(page, R.id.et_captcha, "000000".equals(Backend.field("sms", "mobile", "13900000009", "code")) ? "111111" : "000000");
        type(page, R.id.et_pw, "pass123");
        page.findViewById(R.id.tv_regist).performClick();
        // The test takes the register button being enabled again as the end of the refused
        // request.
        Net.until(() -> page.findViewById(R.id.tv_regist).isEnabled());
        assertEquals("注册失败:验证码错误", ShadowToast.getTextOfLatestToast());
        // field gives an empty string when no stored row has this mobile, so no user was created.
        assertEquals("", Backend.field("users", "mobile", "13900000009", "id"));
    }
}

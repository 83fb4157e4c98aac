/*
 * Tests the logged-in profile screen and the PutQQActivity editor it opens, with Robolectric
 * against the backend. Before each test the backend is reset, player1 logs in, and the profile
 * waits for a nickname, so every test starts from loaded user data. Edits go through edit, which
 * builds the editor from the row's intent, then through save. save taps the save button, waits for
 * the editor to finish, then pauses and resumes the profile through the kept controller so the
 * change shows. Other tests cover the picker result for the avatar, logout, and the second profile
 * screen.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Kept so save can pause and resume this same profile instance. The tests then wait for the
     * edited value on it without a new launch.
     */
    private ActivityController<UserCenterActivity> controller;
    private UserCenterActivity profile;

    @Before
    public void loggedInProfile() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        profile = controller.get();
        // The nickname stays empty until the user info arrives, so its length marks that the load
        // is done.
        Net.until(() -> text(R.id.nickname).length() > 0);
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Saves in the PutQQ screen that the row opens, then comes back to the profile. */
    private PutQQActivity edit(int row) throws Exception {
        profile.findViewById(row).performClick();
        return Robolectric.buildActivity(PutQQActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    private void save(PutQQActivity put) throws Exception {
        Net.tap(put.findViewById(R.id.v_right));
        Net.until(() -> put.isFinishing());
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming brings the profile back to the front, as returning from the editor
        // would; the new value then appears on the same screen.
        controller.pause().resume();
    }

    @Test
    public void showsTheUserAndANewNicknameOnReturn() throws Exception {
        assertEquals("玩家一", text(R.id.nickname));
        assertEquals("男", text(R.id.sex));
        assertEquals("1", text(R.id.username));
        // The phone number is shown masked, with its middle digits replaced by asterisks.
        assertEquals("138****0001", text(R.id.bindphone));
        PutQQActivity put = edit(R.id.rl_niciname);
        ((EditText) put.findViewById(R.id.et)).setText("新昵称");
        save(put);
        Net.until(() -> text(R.id.nickname).equals("新昵称"));
    }

    @Test
    public void genderEdit() throws Exception {
        PutQQActivity put = edit(R.id.rl_sex);
        // The editor opens with the current gender already checked; rb1 matches the 男 shown on the
        // profile.
        assertEquals(R.id.rb1, ((RadioGroup) put.findViewById(R.id.rg)).getCheckedRadioButtonId());
        ((RadioGroup) put.findViewById(R.id.rg)).check(R.id.rb2);
        save(put);
        Net.until(() -> text(R.id.sex).equals("女"));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        PutQQActivity put = edit(R.id.rl_niciname);
        // Saving with the field left empty shows a toast and keeps the editor open. The toast is
        // asserted without waiting, so this check happens before any request.
        Net.tap(put.findViewById(R.id.v_right));
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(put.isFinishing());
    }

    @Test
    public void avatarUpload() throws Exception {
        profile.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        // The picked URI is given the bytes decoded from the Base64 text, so the screen has
        // content to read when the picker result comes back.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==", 0)));
        // Returning RESULT_OK with the URI as data starts the upload. Success shows a toast, and
        // the backend's stored avatar becomes an uploads URL.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Net.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.field("users", "id", "1", "avatar").startsWith("http://api.example/images/uploads/"));
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        profile.findViewById(R.id.btn_exit).performClick();
        // dialog_btn0 confirms the logout, which finishes the profile and removes the login.
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(T.isLogin(profile));
        // a screen that needs the login sends the user to log in
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        ((EditText) realName.findViewById(R.id.et_realname)).setText("张三");
        ((EditText) realName.findViewById(R.id.et_idcard)).setText("11010519491231002X");
        // After logout, submitting the filled real-name form opens the login screen instead.
        Net.tap(realName.findViewById(R.id.btn));
        assertEquals(LoginActivity.class.getName(), shadowOf(realName).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completeProfileScreenShowsTheUserAndSkips() throws Exception {
        UserCenterActivity2 second = Robolectric.buildActivity(UserCenterActivity2.class).setup().get();
        // The second screen shows the login name player1, while the first profile shows the user
        // id 1; its skip button just closes it.
        Net.until(() -> ((TextView) second.findViewById(R.id.username)).getText().toString().equals("player1"));
        second.findViewById(R.id.btn_jump).performClick();
        assertTrue(second.isFinishing());
    }
}

/*
 * Walks the phone screens. Binding goes from ChangePhoneTwo to Three for a user without a phone.
 * Changing goes from ChangePhone to Two to Three for a user with one. A wrong SMS code is also
 * checked. fromProfile loads UserCenterActivity as the logged-in user and returns the intent its
 * phone row starts, so the extras are the ones real navigation sends. step requests a code, enters
 * the code the backend stored for that phone and presses next. It then waits for the screen to
 * finish and returns the intent that screen started, which builds the next screen.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone and changing the bound phone (ChangePhone → Two → Three), opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** The profile screen, loaded, and the intent its phone row sends. */
    private static Intent fromProfile() throws Exception {
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // A non-empty nickname means the profile answer has been applied, so the phone row then
        // acts on that user's data.
        Net.until(() -> ((TextView) profile.findViewById(R.id.nickname)).length() > 0);
        profile.findViewById(R.id.rl_bindphone).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    /** Asks a code for the phone typed into et1 (or the shown one), types it into et, clicks "next". */
    private static Intent step(Activity a, String phone, int codeField) throws Exception {
        a.findViewById(R.id.tv_getcode).performClick();
        Net.until(() -> !a.findViewById(R.id.tv_getcode).isEnabled()); // the code's answer is in: the button counts down
        ((EditText) a.findViewById(codeField)).setText(Backend.field("sms", "mobile", phone, "code"));
        a.findViewById(R.id.v_right).performClick();
        // The screen finishing means the code was accepted. The started intent is read only after
        // that.
        Net.until(() -> a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bindPhone() throws Exception {
        Net.login("player2", "abcdef");
        Intent intent = fromProfile();
        // Item 0 marks the binding path for a user without a phone.
        assertEquals("0", intent.getStringExtra("item"));
        ChangePhoneTwoActivity two = Robolectric.buildActivity(ChangePhoneTwoActivity.class, intent).setup().get();
        ((EditText) two.findViewById(R.id.et1)).setText("13900000002");
        Intent done = step(two, "13900000002", R.id.et2);
        // The backend record is checked to confirm the binding was stored, not just shown.
        assertEquals("13900000002", Backend.field("users", "username", "player2", "mobile"));
        ChangePhoneThreeActivity three = Robolectric.buildActivity(ChangePhoneThreeActivity.class, done).setup().get();
        assertEquals("13900000002", ((TextView) three.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void changePhoneInThreeSteps() throws Exception {
        Net.login("player1", "123456");
        Intent intent = fromProfile();
        ChangePhoneActivity one = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        assertEquals("13800000001", ((TextView) one.findViewById(R.id.tv_phone)).getText().toString());
        // The first step sends a code to the current phone. The next screen then takes and
        // verifies the new number.
        Intent next = step(one, "13800000001", R.id.et);
        ChangePhoneTwoActivity two = Robolectric.buildActivity(ChangePhoneTwoActivity.class, next).setup().get();
        // On the change path the second screen carries the title for changing, not binding.
        assertEquals("修改手机号", two.getMyTitle().getText().toString());
        ((EditText) two.findViewById(R.id.et1)).setText("13900000003");
        Intent done = step(two, "13900000003", R.id.et2);
        assertEquals(ChangePhoneThreeActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("13900000003", Backend.field("users", "username", "player1", "mobile"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Net.login("player2", "abcdef");
        // Built by hand with item 0, the binding path, without going through the profile.
        Intent intent = new Intent().putExtra("item", "0");
        ChangePhoneTwoActivity two = Robolectric.buildActivity(ChangePhoneTwoActivity.class, intent).setup().get();
        ((EditText) two.findViewById(R.id.et1)).setText("13900000002");
        two.findViewById(R.id.tv_getcode).performClick();
        Net.until(() -> !two.findViewById(R.id.tv_getcode).isEnabled()); // its toast is in before ours
        ((EditText) two.findViewById(R.id.et2)).setText("0000000");
        two.findViewById(R.id.v_right).performClick();
        Net.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(two).getNextStartedActivity());
        // player2 keeps an empty mobile, so the refused code changed nothing.
        assertEquals("", Backend.field("users", "username", "player2", "mobile"));
    }
}

/*
 * Fills in the feedback form as a logged-in player and submits it with the title bar's right
 * button. The sending test goes through the picture picker. The activity's pick intent is answered
 * with a content Uri whose bytes were registered on the shadow content resolver, after which the
 * delete badge shows and the picture goes up with the submission. The backend's feedbacks row for
 * the player then carries the text, the contact and an uploaded image path. The refusal test shows
 * the checks run on the device before any request, text first and contact second.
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
import android.view.View;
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

import java.io.ByteArrayInputStream;

/** Feedback: text with its counter, contact and a picture, sent and acknowledged; an empty text refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAddActivityTest {

    private FeedbackAddActivity feedback;

    @Before
    public void open() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        feedback = Robolectric.buildActivity(FeedbackAddActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) feedback.findViewById(id)).setText(text);
    }

    @Test
    public void sentWithAPictureAndAcknowledged() throws Exception {
        type(R.id.et_content, "下载太慢了");
        // The counter shows the typed length out of 200; the text typed above is five characters.
        assertEquals("5/200", ((TextView) feedback.findViewById(R.id.textlength)).getText().toString());
        type(R.id.et_qq, "123456789");
        feedback.findViewById(R.id.iv).performClick();
        // The pick intent is kept so the result can be delivered back to the request that asked
        // for it.
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/picked/2");
        // Registered before the result arrives, so when the activity opens the picked Uri it reads
        // these bytes.
        shadowOf(feedback.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==", 0)));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // rl_deleteimg appears only once a picture is attached.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rl_deleteimg).getVisibility());
        feedback.findViewById(R.id.v_right).performClick();
        // The activity finishes only after the server accepts, so finishing marks the end of the
        // request.
        Net.until(() -> feedback.isFinishing());
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // user_id 1 is the logged-in player's row in the backend.
        assertEquals("下载太慢了", Backend.field("feedbacks", "user_id", "1", "content"));
        assertEquals("123456789", Backend.field("feedbacks", "user_id", "1", "contact"));
        assertTrue(Backend.field("feedbacks", "user_id", "1", "images").startsWith("/images/uploads/"));
    }

    @Test
    public void emptyTextOrContactIsRefused() {
        // Whitespace alone is refused as empty, so the text is trimmed before the check.
        type(R.id.et_content, "   ");
        feedback.findViewById(R.id.v_right).performClick();
        assertEquals("必须填写反馈内容！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_content, "好");
        feedback.findViewById(R.id.v_right).performClick();
        // The contact is still empty, so the second check fails; no request goes out and the
        // screen stays open.
        assertEquals("必须填写联系方式！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}

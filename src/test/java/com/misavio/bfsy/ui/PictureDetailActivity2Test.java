/*
 * Opens the picture-set screen with an "mId" extra against the reset backend. It checks the page
 * counter, the per-picture like count and the like action, then the jump to login when no username
 * is stored and the server's error toast for an unknown set. open builds a fully set-up activity,
 * and text reads from whichever activity open stored last, so open must run first in each test.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.photoview.MyPhotoView;
import com.misavio.bfsy.photoview.MyViewPager;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 福利图: a picture set page by page, each picture shown, likes counted by the server. */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivity2Test {

    private Application app;
    private PictureDetailActivity2 activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open(String set) {
        activity = Robolectric.buildActivity(PictureDetailActivity2.class,
                new Intent(app, PictureDetailActivity2.class).putExtra("mId", set)).setup().get();
    }

    @Test
    public void showsThePicturesAndCountsALike() throws Exception {
        // Logging in before open means the like request below is made as player1.
        Net.login("player1", "123456");
        open("7");
        MyViewPager mvp = (MyViewPager) activity.findViewById(R.id.mvp);
        // The set and each picture load asynchronously, so the wait covers the counter, the first
        // page view and its drawable.
        Net.until(() -> "1/3".equals(text(R.id.page_text)) && mvp.getChildCount() > 0
                && ((MyPhotoView) mvp.getChildAt(0)).getDrawable() != null);
        assertEquals("3", text(R.id.tv_zan));
        activity.findViewById(R.id.layout_zan).performClick();
        Net.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Flipping to page 1 and back rebinds page 0's count, and the loop repeats until the
        // server's new total of 4 (3 plus this like) appears.
        Net.until(() -> {
            mvp.setCurrentItem(1);
            mvp.setCurrentItem(0);
            return "4".equals(text(R.id.tv_zan));
        });
        mvp.setCurrentItem(1);
        assertEquals("2/3", text(R.id.page_text));
        // The count follows the current page, so page 1 shows its own value of 5.
        assertEquals("5", text(R.id.tv_zan));
    }

    @Test
    public void likeWithoutLoginGoesToLogin() throws Exception {
        // An empty stored username counts as logged out for the like button.
        SPUtil.putString("username", "");
        open("7");
        // Waiting for the counter ensures the set has loaded before the like is tapped.
        Net.until(() -> "1/3".equals(text(R.id.page_text)));
        activity.findViewById(R.id.layout_zan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownSetShowsTheServersError() throws Exception {
        // Set "99" has no data, and the toast text is the server's own message.
        open("99");
        Net.until(() -> "图集不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Follows screenshots from the thumbnail strip into the full-screen viewer. An HScrollViewAdapter
 * fills a bare LinearLayout hosted by a GameActivityH5. A thumbnail tap yields an intent, and its
 * "pos" and "list" extras are used to build the viewer, which is then paged, long-pressed to save
 * and tapped to close. A second test checks that GameActivityH5 loads its "url" extra into the
 * WebView.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.HScrollViewAdapter;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.photoview.MyViewPager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screenshots: the detail's thumbnail strip opens them full screen; page through, long press saves, tap closes. */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {

    /**
     * Two URLs, so the viewer's counter reads n/2.
     */
    private static final String[] SHOTS = {"http://games.example/images/xianxia-1.png", "http://games.example/images/xianxia-2.png"};

    @Before
    public void backend() {
        // No reset: nothing here reads or changes backend rows.
        Backend.start();
    }

    @Test
    public void stripOpensTheViewerThatPagesSavesAndCloses() throws Exception {
        // Any set-up activity can serve as the adapter's context, and its shadow records the
        // intent the thumbnail starts.
        GameActivityH5 any = Robolectric.buildActivity(GameActivityH5.class).setup().get();
        final LinearLayout strip = new LinearLayout(any);
        // The adapter adds one child per URL to strip, so the strip, not the adapter instance, is
        // what the test keeps.
        new HScrollViewAdapter(any, strip, Arrays.asList(SHOTS));
        Net.until(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        Intent open = shadowOf(any).getNextStartedActivity();
        // Child 1 passes pos 1 and the whole list, so the viewer opens on the second picture and
        // shows 2/2.
        assertEquals(1, open.getIntExtra("pos", 0));
        assertArrayEquals(SHOTS, open.getStringArrayExtra("list"));

        PictureDetailActivity viewer = Robolectric.buildActivity(PictureDetailActivity.class, open).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.page_text);
        MyViewPager pager = (MyViewPager) viewer.findViewById(R.id.mvp);
        assertEquals("2/2", counter.getText().toString());
        pager.setCurrentItem(0);
        // The counter updates as soon as the page changes, with no wait needed.
        assertEquals("1/2", counter.getText().toString());

        // A long press opens a popup, and its tv1 entry saves the picture; the toast is awaited by
        // its prefix because a path follows it.
        pager.getChildAt(0).performLongClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv1).performClick();
        Net.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功保存到："));

        // Page 0's image must be loaded before the tap; the tap then finishes the viewer.
        Net.until(() -> ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void eventPageLoadsItsUrl() {
        Intent i = new Intent().putExtra("url", "http://web.example/event/1");
        GameActivityH5 page = Robolectric.buildActivity(GameActivityH5.class, i).setup().get();
        assertEquals("http://web.example/event/1", shadowOf((android.webkit.WebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
        // With only a url extra, the page shows this title.
        assertEquals("独家活动", ((TextView) page.findViewById(R.id.v_title)).getText().toString());
    }
}

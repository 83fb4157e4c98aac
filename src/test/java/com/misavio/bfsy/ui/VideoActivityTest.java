/*
 * Builds VideoActivity and OrderActivity with Robolectric. The video test reads the URI and
 * playing state from the VideoView shadow, then calls its completion listener directly to show the
 * screen finishes when playback ends.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.misavio.bfsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video screen plays its file and closes at the end; the order screen shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsItsFileAndClosesAtTheEnd() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.videoview);
        // Only the end of the video URI is checked.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/1111apk/guochang.mp4"));
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderShowsItsLayout() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.v_title) != null);
    }
}

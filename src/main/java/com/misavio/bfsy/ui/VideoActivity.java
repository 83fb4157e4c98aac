/*
 * Plays a fixed MP4 file from external storage full screen with a MediaController, and leaves the
 * screen when playback ends. The URI is set and playback started in onStart. onPause records the
 * position and stops playback, and onResume seeks back to that position. Playback errors are left
 * unhandled here, so they end in the same completion path.
 */
package com.misavio.bfsy.ui;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.L;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {


    public static final String TAG = "VideoPlayer";
    private VideoView mVideoView;
    private Uri mUri;
    /**
     * -1 means no saved position; any value of 0 or more is used once by onResume and then reset.
     */
    private int mPositionWhenPaused = -1;
    private MediaController mMediaController;
    private RelativeLayout mVideoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_videoview);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoLayout = (RelativeLayout) findViewById(R.id.mVideoLayout);
        mUri = Uri.parse(Environment.getExternalStorageDirectory() + "/1111apk/guochang.mp4");
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rotation is only logged; the layout is reset to fill its parent whatever the new
        // orientation is.
        int rot = getWindowManager().getDefaultDisplay().getRotation();
        L.d("onConfigurationChanged : " + config + ", rot : " + rot);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 让视频布局铺满父布局
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mVideoLayout.setLayoutParams(rllp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        L.i("视频播放完成---");
        // Going back here closes the screen as soon as the clip finishes, and also after an error
        // (see onError).
        onBackPressed();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, so the media framework then calls the
        // completion listener, which closes the activity.
        return false;
    }

    @Override
    public void onStart() {
        // The URI is set again on every start, which reloads the file; onResume runs after onStart
        // and applies any saved position.
        mVideoView.setVideoURI(mUri);
        mVideoView.start();
        super.onStart();
    }

    @Override
    public void onPause() {
        // The position has to be read before stopPlayback, because that call releases the player.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        Log.d(TAG, "OnStop: mPositionWhenPaused = " +  mPositionWhenPaused);
        Log.d(TAG, "OnStop: getDuration  = " +  mVideoView.getDuration());
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }

}

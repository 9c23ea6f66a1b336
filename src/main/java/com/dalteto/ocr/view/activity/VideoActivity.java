/*
 * Plays one video in a screen-width SurfaceView, either streaming it through a caching HTTP proxy
 * or reading the cached local copy. onCreate binds the views and registers a surface callback.
 * Each surfaceCreated builds a new MediaPlayer and prepares it asynchronously, and onPrepared
 * sizes the view to the video's aspect ratio and starts playback only if the activity is resumed.
 * Taps on the surface pause or resume the video and show or hide the play icon, and reaching the
 * end rewinds the video and shows the icon. onPause, onResume and onDestroy share mediaPlayer with
 * these callbacks, and resumePlayback carries a paused or deferred start across a trip away from
 * the screen.
 */
package com.dalteto.ocr.view.activity;

import android.arch.lifecycle.Lifecycle;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalteto.ocr.R;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.CacheUtil;
import com.dalteto.ocr.util.PreferenceUtil;
import com.dalteto.ocr.util.ScreenUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private ImageView playImage;
    /**
     * False until the first onResume has run, so onResume can tell the first call apart from a
     * return to the screen.
     */
    private boolean resumed;
    // Set when onPause paused the video or it was prepared while away, for onResume to start it.
    private boolean resumePlayback;
    /**
     * Static, so one proxy reference is shared by every instance; bindViews and surfaceCreated
     * both reassign it from CacheUtil.getProxy with the same name.
     */
    private static HttpProxyCacheServer proxyCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // bindViews must run before hidePlayImage, which uses playImage and then sets up the
        // surface.
        bindViews();
        hidePlayImage();
        AnalyticsTracker.logViewShow("video","");
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                .init();
    }




    /**
     * The play icon starts hidden because playback begins by itself once the video is prepared;
     * this also wires up the surface view.
     */
    private void hidePlayImage() {
        playImage.setVisibility(View.INVISIBLE);
        initSurfaceView();
    }

    private void initSurfaceView() {
        surfaceView = findViewById(R.id.sv_sureface);
        // This toggle serves until preparation finishes; onPrepared replaces it with an identical
        // listener.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    playImage.setVisibility(View.VISIBLE);
                    mediaPlayer.pause();
                } else {
                    playImage.setVisibility(View.INVISIBLE);
                    mediaPlayer.start();
                }
            }
        });
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can be created again after being destroyed, so any earlier player is
                // released and preparation starts over with a fresh one.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                proxyCache = CacheUtil.getProxy("DalteToVideo");
                try {
                    // Play the cached local file when present, otherwise stream through the proxy
                    if (proxyCache.isCached("http://media.example:8080/videos/demo.mp4")) {
                        // The cached copy is read from DalteToVideo.mp4 inside CacheUtil's cache
                        // directory rather than through the proxy URL.
                        String path = CacheUtil.getCacheDir(getApplicationContext()) +"/DalteToVideo.mp4";
                        Log.e("Alex","从本地加载视频,路径为"+path);
                        mediaPlayer.setDataSource(path);
                    }else{
                        mediaPlayer.setDataSource(proxyCache.getProxyUrl("http://media.example:8080/videos/demo.mp4"));
                        Log.e("Alex","从网络加载视频");
                    }
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepareAsync returns at once, and the player's callbacks arrive through the
                    // main thread's looper, so the listeners set below, still inside this
                    // callback, are in place before onPrepared can run.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("Alex", "SuCreate http://media.example:8080/videos/demo.mp4");

                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        surfaceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer.isPlaying()) {
                                    playImage.setVisibility(View.VISIBLE);
                                    mediaPlayer.pause();
                                } else {
                                    playImage.setVisibility(View.INVISIBLE);
                                    mediaPlayer.start();
                                }
                            }
                        });
                        progressBar.setVisibility(View.GONE);
                        // The flag is written only the first time a video is prepared; later plays
                        // leave the stored value alone.
                        if (!PreferenceUtil.contains("isFirstPlay")) {
                            PreferenceUtil.put("isFirstPlay", true);
                        }

                        Log.e("Alex", "onPrepared=" + System.currentTimeMillis());

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int screenHeight = dm.heightPixels;
                        int screenWidth = dm.widthPixels;
                        // This gives the screen width in dp, at the density dpToPx converts back
                        // with. For example, 1080 px at density 3 gives 360.
                        int screenWidthDp = Math.round(dm.widthPixels / dm.density);
                        int screenHeightDp = Math.round(dm.heightPixels / (dm.xdpi / 160.0F));
                        int videoWidth = mediaPlayer.getVideoWidth();
                        int videoHeight = mediaPlayer.getVideoHeight();

                        // Scales the video to the screen width in dp and keeps its aspect ratio.
                        // For example, a 1920 by 1080 video on a 360 dp wide screen gives a ratio
                        // of 0.1875 and a height of 202.5 dp, which ScreenUtil.dpToPx turns into
                        // pixels, while the width is the full screen width in pixels.
                        float ratio = (float) screenWidthDp / videoWidth;
                        float scaledHeight = videoHeight * ratio;

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, ScreenUtil.dpToPx(scaledHeight));
                        surfaceView.setLayoutParams(layoutParams);

                        // Prepared after the user left: onResume starts it on return.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            mediaPlayer.start();
                        } else {
                            resumePlayback = true;
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Like isFirstPlay, this flag is set only on the first completion.
                        if (!PreferenceUtil.contains("isFirstOver")) {
                            PreferenceUtil.put("isFirstOver", true);
                        }
                        if (mediaPlayer != null) {
                            // Rewinding and then pausing leaves the player at the start, so the
                            // next tap on the surface plays the video again from the beginning.
                            mediaPlayer.seekTo(0);
                            mediaPlayer.pause();
                            playImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e("Alex", "onSurfaceDestroyed");
            }
        });
    }

    private void bindViews() {

        progressBar = findViewById(R.id.video_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        playImage = findViewById(R.id.play_img);
        proxyCache = CacheUtil.getProxy("DalteToVideo");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only if the video is playing, then releases the player. Clearing the field makes
        // the null checks in onPause and onCompletion skip the released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Alex", "onPause");
        if (mediaPlayer != null) {
            // Only a video that was actually playing is marked for resumption, so a video the user
            // paused stays paused on return.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playImage.setVisibility(View.VISIBLE);
                resumePlayback = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume is skipped so playback starts from onPrepared. Later calls resume
        // what onPause paused, or what was prepared while the screen was away.
        if (resumed) {
            if (mediaPlayer != null && resumePlayback) {
                mediaPlayer.start();
                playImage.setVisibility(View.INVISIBLE);
            }
        }
        resumed = true;
        // Cleared on every call, so a pending start is used at most once and cannot carry over
        // into a later return.
        resumePlayback = false;
    }
}

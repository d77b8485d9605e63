/*
 * Previews one local video passed in the intent extra "VideoLocal": it shows a first-frame
 * thumbnail and an mm:ss countdown, and hands the same object back with result code 10002 when the
 * upload text is tapped. Playback runs on a VideoView alongside a background timer thread. While
 * isPlaying is true, that thread lowers videoTimeTemp once per second and posts it to the handler,
 * which formats the time label. Pausing clears isPlaying, so the thread pauses the view and waits
 * on lock until continuePlay or onDestroy notifies it. Screen-off and user-present broadcasts set
 * wasScreenOn, which onResume checks before resuming.
 */
package com.zenratro.expert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.main.BaseActivity;

/**
 * 视频预览界面
 */

public class VideoScanActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_video_play_icon;
    private ImageView iv_video_play_thumbnail;
    private View ll_video_play_time;
    private TextView tv_video_play_time;
    private ImageView mIVBack;
    private VideoView vv_video_play;
    /**
     * True from startPlayVideo until the countdown reaches zero, onCompletion or onDestroy; it
     * keeps the timer loop alive and stops a fresh start from the play icon.
     */
    private boolean videoNotComplete = false;
    private int videoTime;
    private Thread videoTimeThread;
    private String minute;
    private String second;
    /**
     * Read by the timer thread inside the lock block; false makes the loop pause the view and
     * wait.
     */
    private boolean isPlaying = false;
    private Object lock = new Object();
    private String videoFilePath;
    private Bitmap videoThumbnail;
    /**
     * Millisecond position captured when the timer thread parks, used for seekTo on resume; it
     * stays 0 until the first pause.
     */
    private int videoCurrentPosition;
    private TextView tv_upload;
    private TextView mTVtitle;
    VideoLocal mVideoLocal;
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mm_house_video_play);
        initView();
        initData();

        registerListener();

    }

    private void initView() {
        iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
        iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
        mIVBack = (ImageView) findViewById(R.id.mIVBack);
        vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
        ll_video_play_time = findViewById(R.id.ll_video_play_time);
        tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
        tv_upload = (TextView) findViewById(R.id.tv_upload);

        mTVtitle=(TextView) findViewById(R.id.mTVtitle);
    }

    private void initData() {
        mVideoLocal = (VideoLocal) getIntent().getSerializableExtra("VideoLocal");
        videoFilePath = mVideoLocal.path;
        // Integer division truncates to whole seconds: 125900 ms gives 125, and any duration under
        // 1000 ms gives 0, which hides the time label below.
        videoTime =(int)mVideoLocal.duration/1000;

        if (videoTime==0) {
            tv_video_play_time.setVisibility(View.GONE);
        }
        iv_video_play_icon.setVisibility(View.VISIBLE);
        vv_video_play.setVideoPath(videoFilePath);
        // Two-digit minutes and seconds: 125 gives 125/60=2 as "02" and 125%60=5 as "05", shown as
        // 02:05; minutes of 100 or more print every digit.
        if (videoTime > 0) {
            if (videoTime < 60) {
                minute = "00";

                if (videoTime < 10) {
                    if (videoTime >= 0) {
                        second = "0" + videoTime;
                    } else {
                        second = "00";
                    }
                } else {
                    second = "" + videoTime;
                }
            } else {
                minute = (videoTime / 60 < 10 ? "0" : "") + videoTime / 60;
                if ((videoTime % 60) < 10) {
                    second = "0" + videoTime % 60;
                } else {
                    second = "" + videoTime % 60;
                }
            }

            tv_video_play_time.setText(minute + ":" + second);

        }
        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        // The frame is kept in a field so onCompletion can show it again after playback.
        videoThumbnail = getBitmap(videoFilePath);
        iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
        mTVtitle.setText("视频预览");
    }

    /**
     * Returns the frame MediaMetadataRetriever picks by default; finally releases the retriever
     * whether setDataSource succeeds or throws, and an exception from setDataSource still reaches
     * initData.
     */
    private Bitmap getBitmap(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();
            return bitmap;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerListener() {
        VideoPlayListener videoPlayListener = new VideoPlayListener();
        iv_video_play_icon.setOnClickListener(videoPlayListener);
        vv_video_play.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Only ACTION_DOWN while the play icon is hidden (playback started) toggles; any
                // other event returns false and is left to the VideoView.
                if ((iv_video_play_icon.getVisibility() == View.GONE) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (isPlaying) {
                        pausePlay();
                    } else {
                        continuePlay(videoCurrentPosition);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        mIVBack.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        vv_video_play.setOnCompletionListener(videoPlayListener);
        // Two instances of one receiver class, one per action, both write wasScreenOn; onDestroy
        // unregisters both.
        userPresentReceiver = new ScreenReceiver();
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userPresentFilter);
        screenOffReceiver = new ScreenReceiver();
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    ScreenReceiver userPresentReceiver;
    ScreenReceiver screenOffReceiver;

    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Entered Broadcaste Reciever");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off clears the flag and only unlocking sets it again, so onResume resumes
                // only after the user has unlocked.
                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                wasScreenOn = true;
            }

        }

    }

    /**
     * 0 = not started or completed, 1 = timer thread last parked in wait, 2 = last pass ticked;
     * the icon click and continuePlay branch on it.
     */
    int pauseState = 0;

    @Override
    protected void onResume() {
        // Starts false, so the first onResume after creation never autoplays; if nothing has
        // played yet (position 0) the countdown is reset to the full length.
        if (wasScreenOn) {
            if (videoCurrentPosition == 0) {
                videoTimeTemp = videoTime;
            }
            continuePlay(videoCurrentPosition);
        }
        super.onResume();
    }

    public boolean wasScreenOn = false;

    private void startPlayVideo() {
        iv_video_play_icon.setVisibility(View.GONE);
        vv_video_play.setVisibility(View.VISIBLE);
        iv_video_play_thumbnail.setVisibility(View.GONE);
        // Resets the path so the view reloads from the start, then redraws the full-length label
        // the same way initData does.
        vv_video_play.setVideoPath(videoFilePath);
        if (videoTime > 0) {
            if (videoTime < 60) {
                minute = "00";
                if (videoTime < 10) {

                    if (videoTime >= 0) {
                        second = "0" + videoTime;
                    } else {
                        second = "00";
                    }
                } else {
                    second = "" + videoTime;
                }
            } else {
                minute = (videoTime / 60 < 10 ? "0" : "") + videoTime / 60;
                if ((videoTime % 60) < 10) {
                    second = "0" + videoTime % 60;
                } else {
                    second = "" + videoTime % 60;
                }
            }
            tv_video_play_time.setText(minute + ":" + second);
        }
        ll_video_play_time.setVisibility(View.VISIBLE);
        videoNotComplete = true;
        isPlaying = true;
        // The thread object is reused while non-null; onCompletion nulls it so the next start
        // builds a new one.
        if (videoTimeThread == null) {
            videoTimeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each run restarts the countdown from the full length.
                    videoTimeTemp = videoTime;
                    while (videoNotComplete) {
                        try {
                            boolean ticking = false;

                            // The isPlaying test and wait() share one lock hold, so continuePlay's
                            // notify, which also needs the lock, cannot land between them and be
                            // lost.
                            synchronized (lock) {
                                if (!isPlaying) { // 检查是否需要暂停
                                    pauseState = 1;
                                    vv_video_play.pause();
                                    videoCurrentPosition = vv_video_play.getCurrentPosition();
                                    iv_video_play_icon.setVisibility(View.VISIBLE);
                                    // Releases the lock until notified, then the loop re-checks
                                    // videoNotComplete and isPlaying.
                                    lock.wait();
                                } else {
                                    pauseState = 2;
                                    videoTimeTemp--;
                                    ticking = true;
                                }
                            }
                            if (ticking) {
                                // Sleeping outside the lock keeps a resume or destroy notify from
                                // waiting a full second; the remaining seconds go to the handler
                                // as msg.what, and a 3-second video ends after 3 ticks.
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(videoTimeTemp);
                                if (videoTimeTemp == 0) {
                                    videoNotComplete = false;
                                }
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the last pass had parked, the play icon is shown again via the UI thread.
                    if (pauseState == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                iv_video_play_icon.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                }
            });
        }
        videoTimeThread.start();
        vv_video_play.start();
    }

    private void pausePlay() {
        // Only sets the flag; the timer thread does the actual pause and position capture on its
        // next pass, up to about a second later.
        isPlaying = false;
        iv_video_play_icon.setVisibility(View.VISIBLE);
    }

    private void continuePlay(int position) {
        // The icon is hidden only when the timer thread had parked; the thread is then woken and
        // the view seeks to the stored position.
        if (pauseState == 1) {
            iv_video_play_icon.setVisibility(View.GONE);
        }
        isPlaying = true;
        synchronized (lock) {
            lock.notify();
        }
        vv_video_play.seekTo(position);
        vv_video_play.start();
    }

    private int videoTimeTemp;
    /**
     * Built with the no-arg constructor on the main thread, so label updates run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Same formatting as initData applied to the remaining seconds: 59 gives 00:59, 75
            // gives 01:15.
            if (msg.what < 60) {
                minute = "00";
                if (msg.what < 10) {
                    if (msg.what >= 0) {
                        second = "0" + msg.what;
                    } else {
                        second = "00";
                    }
                } else {
                    second = "" + msg.what;
                }
            } else {
                minute = (msg.what / 60 < 10 ? "0" : "") + msg.what / 60;
                if ((msg.what % 60) < 10) {
                    second = "0" + msg.what % 60;
                } else {
                    second = "" + msg.what % 60;
                }
            }
            tv_video_play_time.setText(minute + ":" + second);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        // Leaving the screen lets the timer thread park and store the position for a later
        // continuePlay.
        pausePlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(userPresentReceiver);
        unregisterReceiver(screenOffReceiver);
        // Clearing the flag and notifying lets a thread parked in wait() leave its loop.
        videoNotComplete = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    private class VideoPlayListener implements View.OnClickListener, MediaPlayer.OnCompletionListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_play_icon:
                    // State 0 starts a new playback unless a countdown is still running; any other
                    // state resumes from the stored position.
                    if (pauseState == 0) {
                        if (!videoNotComplete) {
                            startPlayVideo();
                        }
                    } else {
                        continuePlay(videoCurrentPosition);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restores the pre-play screen and resets state so the next icon click runs
            // startPlayVideo again.
            iv_video_play_thumbnail.setVisibility(View.VISIBLE);
            iv_video_play_icon.setVisibility(View.VISIBLE);
            ll_video_play_time.setVisibility(View.GONE);
            vv_video_play.setVisibility(View.GONE);
            iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
            pauseState = 0;
            videoNotComplete = false;
            videoTimeThread = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:  //返回
                finish();
                break;
            case R.id.tv_upload:
                // Returns the unchanged VideoLocal with code 10002, which VoiceAllVideosActivity
                // forwards to its own caller.
                setResult(10002, new Intent().putExtra("VideoLocal", mVideoLocal));
                finish();
                break;
        }
    }

}

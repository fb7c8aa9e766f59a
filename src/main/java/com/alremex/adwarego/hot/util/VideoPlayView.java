package com.alremex.adwarego.hot.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.video.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Inline player of the video lists. The fragments move this one view between the row being played
 * and the activity's full-screen container. A tap shows the controller bar (play/pause, seek bar,
 * time, full screen) for 3 s while the controller is enabled.
 */
public class VideoPlayView extends FrameLayout {

    private static final int CONTROLLER_SHOW_MS = 3000;

    private final IjkVideoView mVideoView;
    private final View mController;
    private final ImageButton mBtnPlay;
    private final SeekBar mSeekBar;
    private final TextView mTxtTime;
    private final Handler handler = new Handler();
    private boolean isShowContoller = true;
    private CompletionListener completionListener;

    public VideoPlayView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_play_view, this, true);
        mVideoView = (IjkVideoView) findViewById(R.id.video_play_video);
        mController = findViewById(R.id.video_play_controller);
        mBtnPlay = (ImageButton) findViewById(R.id.video_play_btn);
        mSeekBar = (SeekBar) findViewById(R.id.video_play_seek);
        mTxtTime = (TextView) findViewById(R.id.video_play_time);

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                resetController();
                // A video that ends in full screen goes back to portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (completionListener != null) {
                    completionListener.completion(mp);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController.getVisibility() == VISIBLE) {
                    hideController();
                } else {
                    showController();
                }
            }
        });
        mBtnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                updatePlayButton(mVideoView.isPlaying());
                showController();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar stays up, and is not refreshed, while it is dragged.
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoView.seekTo(seekBar.getProgress());
                showController();
            }
        });
        findViewById(R.id.video_play_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment moves this view on the configuration change that follows.
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                ((Activity) getContext()).setRequestedOrientation(landscape
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * Plays url from the start, replacing whatever was loaded; playback begins once prepared.
     */
    public void start(String url) {
        mVideoView.setVideoPath(url);
        mVideoView.start();
        updatePlayButton(true);
    }

    public void pause() {
        mVideoView.pause();
        updatePlayButton(false);
    }

    public void stop() {
        mVideoView.stopPlayback();
        resetController();
    }

    public void release() {
        mVideoView.release(true);
        resetController();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The player state: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
     * 5 completed.
     */
    public int VideoStatus() {
        return mVideoView.getCurrentState();
    }

    /**
     * Landscape hides the status bar for full-screen playback; portrait shows it again.
     */
    public void onChanged(Configuration configuration) {
        boolean fullScreen = configuration.orientation != Configuration.ORIENTATION_PORTRAIT;
        Activity activity = (Activity) getContext();
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Enables or disables the controller bar; it is hidden now either way and shows on the next
     * tap when enabled.
     */
    public void setShowContoller(boolean isShowContoller) {
        this.isShowContoller = isShowContoller;
        hideController();
    }

    /** Shows the controller bar now (for 3 s) if it is enabled. */
    public void setContorllerVisiable() {
        showController();
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface CompletionListener {
        void completion(IMediaPlayer mp);
    }

    private void showController() {
        if (!isShowContoller) {
            return;
        }
        mController.setVisibility(VISIBLE);
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, CONTROLLER_SHOW_MS);
    }

    private void hideController() {
        mController.setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    private void resetController() {
        hideController();
        mSeekBar.setProgress(0);
        mTxtTime.setText("00:00/00:00");
        updatePlayButton(false);
    }

    private void updatePlayButton(boolean playing) {
        mBtnPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    /** Refreshes the bar every 500 ms while it is shown. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = Math.max(mVideoView.getDuration(), 0);
            int position = mVideoView.getCurrentPosition();
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);
            mTxtTime.setText(formatTime(position) + "/" + formatTime(duration));
            updatePlayButton(mVideoView.isPlaying());
            handler.postDelayed(this, 500);
        }
    };

    /** mm:ss, e.g. 83500 ms gives 01:23. */
    private static String formatTime(int ms) {
        int s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }
}

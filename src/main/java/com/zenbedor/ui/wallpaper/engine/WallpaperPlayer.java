/*
 * Wraps a single MediaPlayer for wallpaper playback and forwards its prepared, error and
 * completion events to a PlayListener. setSurface creates the MediaPlayer, so it must run before
 * startWithData, which resets the player, sets a new source and prepares asynchronously. The
 * paused and prepared flags decide when playback begins: onPrepared starts only if not paused, and
 * start() calls MediaPlayer.start only once prepared. The mute flag is kept even without a
 * MediaPlayer and applied when one is created.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.media.MediaPlayer;
import android.view.Surface;

import com.zenbedor.ui.wallpaper.utils.LogUtil;

/**
 * <p> 壁纸播放
 */
class WallpaperPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private final String TAG = "WallpaperPlayer";

    private PlayListener mListener;

    private MediaPlayer mMediaPlayer;

    private boolean paused = false;
    private boolean prepared = false;

    /**
     * Starts muted until a caller sets otherwise; initMediaPlayer applies whatever value is held
     * at creation.
     */
    private boolean mMute = true;

    WallpaperPlayer() {

    }

    void setPlayListener(PlayListener listener) {
        this.mListener = listener;
    }

    void setMute(boolean mute) {
        this.mMute = mute;
        if (mMediaPlayer != null) {
            if (mMute) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        }
    }

    void setSurface(Surface sff) {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        mMediaPlayer.setSurface(sff);
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        // setMute may have been called before the MediaPlayer existed, so the stored value is
        // applied here.
        setMute(mMute);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mListener != null) {
            mListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        if (mListener != null) {
            return mListener.onError(mp,what, extra);
        }
        // With no listener the error still counts as handled, so MediaPlayer does not go on to
        // call onCompletion.
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Set even while paused, so a later start() can begin playback directly.
        prepared = true;
        try {
            if (!paused) {
                mp.start();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onPrepared: " + e.getMessage());
        }
        if (mListener != null) {
            mListener.onPrepared(mp);
        }
    }

    void start() {
        paused = false;
        if (mMediaPlayer != null) {
            try {
                // Calling start on an unprepared player would fail, so playback is left to
                // onPrepared in that case.
                if (prepared) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "start: " + e.getMessage());
            }
        }
    }

    void pause() {
        paused = true;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                LogUtil.e(TAG, "pause: " + e.getMessage());
            }
        }
    }

    void startWithData(String path, String mode) {
        // Cleared first so a start() arriving before the next onPrepared does not touch the player
        // mid-preparation.
        prepared = false;
        if (mMediaPlayer == null) {
            return ;
        }
        try {
            // Reset returns the player to its idle state, which setDataSource needs when a source
            // was already set.
            mMediaPlayer.reset();
        } catch (Exception e) {
            LogUtil.e(TAG, "startWithData: reset - " + e.getMessage());
        }

        try {
            mMediaPlayer.setDataSource(path);
            // Only auto mode crops to fill the surface; other modes keep MediaPlayer's default
            // scaling.
            if ("wp_video_mode_auto".equals(mode)) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures are only logged, and prepared stays false, so start() will not call
            // MediaPlayer.start.
            LogUtil.e(TAG, "startWithData: setDataSource / prepareAsync - " + e.getMessage());
        }
    }

    /**
     * After release the MediaPlayer is gone; a later setSurface creates a fresh one.
     */
    void release() {
        prepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    interface PlayListener {
        void onPrepared(final MediaPlayer mp);
        void onCompletion(final MediaPlayer mp);
        boolean onError(final MediaPlayer mp, final int what, final int extra);
    }

}

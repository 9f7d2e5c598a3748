/*
 * Plays a video file as a live wallpaper, restarting it on completion and reacting to settings and
 * call-state changes. onCreate reads the path and mute flag from wallpaper settings.
 * onSurfaceCreated builds a WallpaperPlayer on the surface, starts it, sizes the surface, and
 * registers a settings observer and a phone listener. onSurfaceDestroyed undoes all of these.
 * Visibility pauses or resumes playback, and a ringing or active call mutes audio unless the user
 * already muted it.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.content.Context;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zenbedor.ui.wallpaper.WallpaperConstants;
import com.zenbedor.ui.wallpaper.utils.LogUtil;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import java.lang.ref.WeakReference;

/**
 * <p> 视频动态壁纸
 */
@SuppressWarnings("deprecation")
class VideoWallpaperEngine extends BaseWallpaperEngine implements WallpaperPlayer.PlayListener {

    private final static String TAG = "VideoWallpaperEngine";

    /**
     * Created in onSurfaceCreated and set to null in onSurfaceDestroyed, so every callback checks
     * for null before using it.
     */
    private WallpaperPlayer mPlayer;

    // 是否静音
    private boolean mMute = false;

    // 当前视频路径
    private String mCurrentPath;

    // 电话监听
    private WallpaperPhoneStateListener mPhoneStateListener;

    VideoWallpaperEngine(WallpaperService service) {
        super(service);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        LogUtil.d(TAG, "onCreate: do some thing init !");
        // Nothing in this engine handles offsets or touches, so those callbacks are turned off.
        setOffsetNotificationsEnabled(false);// 禁止偏移量回调
        setTouchEventsEnabled(false);// 禁止触摸事件回调
        // Read before any surface exists so onSurfaceCreated can start playback with these values
        // at once.
        mCurrentPath = getCurrentVideoPath();
        mMute = getMute();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        super.onSurfaceCreated(surfaceHolder);
        LogUtil.d(TAG, "onSurfaceCreated: ");
        // Registered per surface and unregistered in onSurfaceDestroyed, which keeps the pair
        // balanced when the surface is recreated.
        mService.getContentResolver().registerContentObserver(
                WallpaperConstants.WP_SETTINGS_URI, false, mContentObsver);
        // The engine becomes the listener so that prepared, error and completion events from the
        // player reach the overrides below.
        if (mPlayer == null) {
            mPlayer = new WallpaperPlayer();
            mPlayer.setPlayListener(this);
        }
        // Must come before startWithData: setSurface creates the underlying MediaPlayer, and
        // startWithData returns without doing anything when there is none.
        mPlayer.setSurface(surfaceHolder.getSurface());
        mPlayer.setMute(mMute);
        mPlayer.startWithData(mCurrentPath, getPlayMode());
        changeVideoRatio();
        registerPhoneStateListener();
    }

    /**
     * <p> 注册电话监听
     */
    private void registerPhoneStateListener () {
        TelephonyManager manager = (TelephonyManager) mService
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no listener is registered, and calls never change the
        // volume.
        if (manager == null) {
            return ;
        }
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new WallpaperPhoneStateListener(this);
        }
        manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * <p> 获取当前壁纸
     */
    private String getCurrentVideoPath() {
        // An empty value makes changeVideoRatio return early and leaves the observer's restart
        // logic unused.
        return WallpaperUtil.getWallpaperSetting(mService, "wp_data");
    }

    /**
     * <p> 获取静音配置
     */
    private boolean getMute() {
        return WallpaperUtil.isWallpaperMute(mService);
    }

    /**
     * <p> 获取当前播放模式
     */
    private String getPlayMode() {
        return WallpaperUtil.getVideoMode(mService);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.onSurfaceDestroyed(surfaceHolder);
        LogUtil.d(TAG, "onSurfaceDestroyed: ");
        mService.getContentResolver().unregisterContentObserver(mContentObsver);
        // Releasing and nulling the player turns visibility, call-state and settings callbacks
        // into no-ops until the next surface.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        unregisterPhoneStateListener();
    }

    /**
     * <p> 取消电话监听
     */
    private void unregisterPhoneStateListener() {
        if (null != mPhoneStateListener) {
            TelephonyManager manager = (TelephonyManager) mService
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // LISTEN_NONE stops delivery. release() then clears the weak reference, so a
                // callback already queued returns at its null check.
                manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            mPhoneStateListener.release();
        }
        mPhoneStateListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        LogUtil.d(TAG, "onVisibilityChanged: " + visible);
        if (mPlayer == null) {
            return ;
        }
        // If the video is still preparing, start only clears the paused flag, and onPrepared
        // starts playback later.
        if (visible) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        LogUtil.d(TAG, "onCompletion: ");
        if (mPlayer != null) {
            // Re-prepares the same path from the beginning, reading the play mode again, which
            // makes the video loop.
            mPlayer.startWithData(mCurrentPath, getPlayMode());
        }
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int i, final int i1) {
        LogUtil.d(TAG, "onError: what - " + i + " extra - " + i1);
        // Returning true keeps MediaPlayer from calling onCompletion, so a failing path is not
        // prepared again.
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        LogUtil.d(TAG, "onPrepared: ");
    }


    /**
     * Sizes the surface from the video aspect. In auto mode with a scale of 1 or less, the surface
     * keeps the screen width, and its height becomes width times scale. For example, 1080 × 0.5625
     * = 607.5 gives setFixedSize(1080, 607) after truncation. Otherwise the surface matches the
     * screen.
     */
    private void changeVideoRatio() {
        LogUtil.d(TAG, "requestChangeVideoRatio: keepVideoRatio = " + mCurrentPath);
        if (TextUtils.isEmpty(mCurrentPath)) {
            LogUtil.e(TAG, "requestChangeVideoRatio: path = null");
            return ;
        }
        float scale = UiUtil.getVideoAspect(mCurrentPath);
        int screenWidth = UiUtil.getScreenWidth(mService);
        int screenHeight = UiUtil.getScreenHeight(mService);
        // A zero aspect or screen dimension leaves the surface size untouched rather than setting
        // a zero-sized surface.
        if (scale == 0 || screenHeight == 0 || screenWidth == 0) {
            return ;
        }
        if (scale <= 1 && "wp_video_mode_auto".equals(getPlayMode())) {
            setFixedSize(screenWidth, (int) (screenWidth * scale));
        } else {
            setFixedSize(screenWidth, screenHeight);
        }
    }

    /**
     * <p> 电话状态发生变化,idle-静音关闭, other-开启静音
     *
     * @param idle 待机状态
     */
    void onPhoneStateChanged(final boolean idle) {
        // A user-chosen mute wins, so a call ending never unmutes a wallpaper the user muted.
        if (mPlayer == null || mMute) {
            return ;
        }
        if (idle) {
            mPlayer.setMute(false);
        } else {
            mPlayer.setMute(true);
        }
    }

    /**
     * Static, and holds the engine only weakly, so the registered telephony listener does not keep
     * the engine alive.
     */
    private static class WallpaperPhoneStateListener extends PhoneStateListener {

        private WeakReference<VideoWallpaperEngine> reference;

        public WallpaperPhoneStateListener(VideoWallpaperEngine engine) {
            reference = new WeakReference<VideoWallpaperEngine>(engine);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (reference == null) {
                return ;
            }
            VideoWallpaperEngine engine = reference.get();
            if (engine == null) {
                return ;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.d(TAG, "onCallStateChanged: idle");
                    engine.onPhoneStateChanged(true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.d(TAG, "onCallStateChanged: ring or offhook");
                    engine.onPhoneStateChanged(false);
                    break;
                // Any other call state leaves the volume unchanged.
                default:
                    break;
            }
        }

        public void release () {
            if (reference != null) {
                reference.clear();
            }
            reference = null;
        }

    }

    /**
     * The main-looper Handler makes onChange run on the main thread.
     */
    private ContentObserver mContentObsver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public boolean deliverSelfNotifications() {
            LogUtil.d(TAG, "deliverSelfNotifications: ");
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.d(TAG, "onChange: ");
            if (mService == null) {
                return;
            }
            String newData = getCurrentVideoPath();
            // An empty path keeps the current video. A non-empty one restarts playback from the
            // start on every notification, even when the path is unchanged.
            if (!TextUtils.isEmpty(newData)) {
                mCurrentPath = newData;
                if (mPlayer != null) {
                    mPlayer.startWithData(mCurrentPath, getPlayMode());
                    changeVideoRatio();
                }
            }
            boolean mute = getMute();
            // The volume is touched only when the flag changes. The new value is stored even
            // without a player, so the next surface uses it.
            if (mMute != mute) {
                mMute = mute;
                if (mPlayer != null) {
                    mPlayer.setMute(mMute);
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The base implementation forwards to onChange(boolean), so the reload logic above
            // also runs for notifications carrying a Uri.
            super.onChange(selfChange, uri);
            LogUtil.d(TAG, "onChange: ");
        }

    };

}

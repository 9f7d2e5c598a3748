package com.zenbedor.ui.video;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IVideoObserver;

/**
 * Plays the video of the page shown (an AnimPageAdapter.ViewHolder) on that page's surface, one
 * at a time, round and round; at each end of the video IVideoObserver_PlayComplete is sent.
 * Runs on the UI thread.
 */
public class VideoControl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    private static final String TAG = "VideoControl";
    /**
     * Made on first use and shared by every page, so one player at most exists and only one video
     * plays at a time.
     */
    private static VideoControl g_instance;

    private MediaPlayer player;
    private AnimPageAdapter.ViewHolder holder;
    private boolean prepared;
    /** Whether the video plays once prepared; pause() before then keeps it still. */
    private boolean playwhenready;

    public static VideoControl getInstance() {
        if (g_instance == null) {
            g_instance = new VideoControl();
        }
        return g_instance;
    }

    /**
     * The page whose video plays next; the video playing on another page stops. source names the
     * list the page came from.
     */
    public void setVideo(AnimPageAdapter.ViewHolder holder, String source) {
        // The same page again leaves its video playing instead of restarting it.
        if (holder == this.holder) {
            return;
        }
        stop();
        this.holder = holder;
    }

    /** Starts the video of the page set by setVideo, unless it already plays. */
    public void startplay() {
        // A player already made means this page's video is started; a second call does nothing.
        if (holder == null || player != null || holder.animitem == null) {
            return;
        }
        // The url comes first; the local file is played only when there is no url.
        String url = TextUtils.isEmpty(holder.animitem.url) ? holder.animitem.filepath : holder.animitem.url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        prepared = false;
        playwhenready = true;
        SurfaceHolder surface = holder.playerview.getHolder();
        // The surface may not exist yet; surfaceCreated then gives it to the player once it does.
        surface.addCallback(this);
        if (surface.getSurface() != null && surface.getSurface().isValid()) {
            player.setDisplay(surface);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            // stop also lets go of the page, so after a failed start startplay does nothing until
            // setVideo is called again.
            stop();
        }
    }

    /** Stops the video and lets go of its page. */
    public void stop() {
        if (holder != null) {
            holder.playerview.getHolder().removeCallback(this);
            holder.cover.setVisibility(View.VISIBLE);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        holder = null;
    }

    public void pause() {
        playwhenready = false;
        // Before the video is prepared the player cannot be paused; clearing playwhenready keeps
        // onPrepared from starting it.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        playwhenready = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Videos play only while their page is in sight: nothing here plays them in the background. */
    public boolean isPlayBackgroud() {
        return false;
    }

    public AnimPageAdapter.ViewHolder getHolder() {
        return holder;
    }

    /** In milliseconds; 0 until the video is ready. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void seek(int pos) {
        if (prepared) {
            player.seekTo(pos);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The cover hides only once frames can show; stop shows it again.
        holder.cover.setVisibility(View.INVISIBLE);
        if (playwhenready) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIDEO, new MessageManager.Caller<IVideoObserver>() {
            @Override
            public void call() {
                ob.IVideoObserver_PlayComplete();
            }
        });
        // The end is announced even when the video does not go round again. A player already
        // replaced by stop is not restarted.
        if (player == mp && playwhenready) {
            mp.seekTo(0);
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogMgr.e(TAG, "play error " + what + " " + extra);
        // Returning true marks the error handled, so no completion follows and the video does not
        // loop. With prepared false, pause, resume and seek do nothing until the next start.
        prepared = false;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // The player must not keep drawing to a surface that is gone.
            player.setDisplay(null);
        }
    }
}

package com.zenbedor.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer whose ticks arrive on the UI thread every interval until stop.
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    /**
     * One main-looper handler shared by all timers. removeCallbacks(tick) removes only this
     * timer's runnable.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Listener listener;
    private int interval;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Reposted before the listener runs, so a listener that calls stop removes this post
            // and ends the ticking.
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onTimer(KwTimer.this);
            }
        }
    };

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts, or restarts, ticking every ms milliseconds; the first tick comes after ms. */
    public void start(int ms) {
        // Removes a pending tick so that a restart never leaves two chains running.
        handler.removeCallbacks(tick);
        interval = ms;
        running = true;
        handler.postDelayed(tick, ms);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunnig() {
        return running;
    }
}

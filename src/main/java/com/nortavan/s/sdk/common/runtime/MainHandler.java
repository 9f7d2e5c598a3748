package com.nortavan.s.sdk.common.runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainHandler {

    /**
     * Bound to the main looper, so every posted task runs on the main thread, whatever thread
     * posts it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void postDelayed(Runnable task, int delayMs) {
        HANDLER.postDelayed(task, delayMs);
    }

    public static void removeCallbacks(Runnable task) {
        HANDLER.removeCallbacks(task);
    }

    /**
     * Runs at once when called on the main thread, else posts.
     */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs inline, in order with the caller's work; from any other
        // thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }
}

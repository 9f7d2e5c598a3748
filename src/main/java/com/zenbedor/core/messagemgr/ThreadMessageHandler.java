package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread with its own looper; work posted to its handler runs there one item at a time.
 */
public class ThreadMessageHandler {

    private final HandlerThread mThread;
    private final Handler mHandler;

    public ThreadMessageHandler() {
        mThread = new HandlerThread("ThreadMessageHandler");
        mThread.start();
        // getLooper waits until the started thread has made its looper, so start() must come
        // first.
        mHandler = new Handler(mThread.getLooper());
    }

    public Handler getHandler() {
        return mHandler;
    }
}

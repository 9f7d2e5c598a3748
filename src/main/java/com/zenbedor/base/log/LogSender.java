/*
 * Uploads log strings to a fixed log endpoint on a dedicated looper thread. init() creates and
 * starts that thread, whose start() blocks until run() has built its Handler. asynSendRealtimeLog
 * then posts each string as a Message, and the handler encodes it through Base64Coder and sends it
 * with a blocking HTTP POST. Calls made before init() has finished return false instead of
 * queuing.
 */
package com.zenbedor.base.log;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.crypt.Base64Coder;

public class LogSender {

    public static final String TAG = "LogSender";

    /**
     * Stays null until init() runs, and while it is null asynSendRealtimeLog returns false.
     */
    private LogThread mLogThread = null;

    /**
     * Synchronized so that concurrent callers share one thread; a later call finds it alive and
     * does nothing.
     */
    public synchronized void init() {
        if (mLogThread == null) {
            mLogThread = new LogThread();
        }
        if (!mLogThread.isAlive()) {
            mLogThread.start();
        }

    }

    /**
     * 异步发送实时日志
     */
    public boolean asynSendRealtimeLog(final String data) {
        // The Handler is assigned only inside run(), so a created but unstarted thread also makes
        // this return false.
        if (mLogThread == null || mLogThread.getHandler() == null) {
            return false;
        }

        try {
            // Only obj carries the data; what stays 0 because the handler never reads it.
            Message msg = Message.obtain();
            msg.obj = data;
            mLogThread.getHandler().sendMessage(msg);
        } catch (Exception e) {
            LogMgr.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * 同步发送实时日志
     */
    private static boolean synSendRealtimeLog(final String data) {

        // Null or empty data trips the debug assertion and nothing is sent.
        if (TextUtils.isEmpty(data)) {
            KwDebug.classicAssert(false);
            return false;
        }

        final String url = UrlManagerUtils.getRealTimeLogUrl();

        // 加密一下
        String sendData = Base64Coder.encodeString(data, "utf-8", DeviceInfo.DEVICE_ID + "FuCiYuan");

        LogMgr.d(TAG, "[synSendRealtimeLog] url: " + url);
        LogMgr.d(TAG, "[synSendRealtimeLog] data: " + data);
        LogMgr.d(TAG, "[synSendRealtimeLog] sendData: " + sendData);

        // This runs on LogThread and waits for the reply, so later log messages queue behind it.
        HttpSession session = new HttpSession();
        HttpResult r = session.post(url, sendData.getBytes());
        if (!r.isOk()) {
            LogMgr.d(TAG, "[synSendRealtimeLog] send realtime log failed! desc = " + r.errorDescribe);
        } else {
            LogMgr.d(TAG, "[synSendRealtimeLog] send realtime log success! date = " + r.dataToString());
        }

        // The handler discards this value, so a failed upload shows only in the debug log and is
        // not retried.
        return r.isOk();
    }

    @SuppressLint("HandlerLeak")
    private static class LogThread extends Thread {
        /**
         * Volatile so callers on other threads see the Handler that run() writes.
         */
        private volatile Handler mHandler = null;
        private volatile boolean isStarted = false;

        public LogThread() {
            setName("LogThread");
        }

        public Handler getHandler() {
            return mHandler;
        }

        /**
         * Spins with sleep(0) until run() sets isStarted, so getHandler() is non-null once this
         * returns.
         */
        @Override
        public synchronized void start() {
            super.start();

            // 等待线程启动
            while (!isStarted) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // 让Handler绑定该线程
            Looper.prepare();

            // The no-argument Handler binds to the looper that this thread just prepared, so
            // handleMessage runs here.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Throwable is caught so one failing upload cannot end the loop and stop later
                    // logs.
                    try {
                        synSendRealtimeLog((String) msg.obj);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };

            // Set only after mHandler exists and before loop(), which blocks for the life of the
            // looper.
            isStarted = true;
            Looper.loop();
        }
    }

}

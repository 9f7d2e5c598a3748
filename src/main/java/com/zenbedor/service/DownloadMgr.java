/*
 * Runs file downloads one at a time on the handler of the thread passed to init. addTask posts
 * each task and keeps it in a shared map by id until its run ends. A run either reports an
 * existing save file at once, or fetches the url over HTTP into the strategy's temp path and lets
 * the strategy finish the file on success. Start, progress and finish callbacks go through deliver
 * to MessageManager, which drops them once removeTask has marked the task. init must run before
 * getInstance is used.
 */
package com.zenbedor.service;

import android.os.Handler;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.SDCardUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.service.strategy.IStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files one after another on the download thread MainService hands to init. A task's
 * bytes go to its strategy's temp path and are moved to the save path at the end; the delegate
 * hears of it on the UI thread, unless the task was removed.
 */
public class DownloadMgr {

    private static final String TAG = "DownloadMgr";
    /**
     * Milliseconds, applied to connect and to each read separately.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Least gap in milliseconds between progress callbacks during a transfer.
     */
    private static final long PROGRESS_SPAN = 200;

    public enum DownType {
        Picture, PartPic
    }

    private static DownloadMgr instance;
    /**
     * Static and concurrent: removeTask reaches it from any thread while the handler thread drops
     * finished entries.
     */
    private static final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
    /**
     * incrementAndGet runs before the first use, so ids start at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(0);

    private final Handler handler;

    private DownloadMgr(Handler handler) {
        this.handler = handler;
    }

    public static void init(ThreadMessageHandler thread) {
        instance = new DownloadMgr(thread.getHandler());
    }

    public static DownloadMgr getInstance() {
        return instance;
    }

    /** Queues a download and returns its id; extra is not used. */
    public int addTask(String url, String referUrl, String savePath, int size, DownType type,
                       DownloadDelegate delegate, Object extra) {
        final DownloadTask task = new DownloadTask();
        task.id = nextId.incrementAndGet();
        task.url = url;
        task.referUrl = referUrl;
        task.savePath = savePath;
        task.size = size;
        task.type = type;
        task.delegate = delegate;
        // The strategy is made on the calling thread and kept by the posted job, which later calls
        // its onSuccess.
        final IStrategy strategy = StrategyCreator.createStrategy(type);
        task.tempPath = strategy.createTempPath(task);
        tasks.put(task.id, task);
        // Posting to the single handler serializes tasks: each runs only after the ones posted
        // before it end.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A task removed while queued skips its run and gets no callbacks; its map entry
                // is dropped either way.
                if (!task.removed) {
                    runTask(task, strategy);
                }
                tasks.remove(task.id);
            }
        });
        return task.id;
    }

    /** Stops a task: a running one at its next block, and no more callbacks either way. */
    public static void removeTask(int id) {
        DownloadTask task = tasks.remove(id);
        if (task != null) {
            task.removed = true;
        }
    }

    private void runTask(final DownloadTask task, IStrategy strategy) {
        // An empty url finishes with NET_ERROR and no Start callback.
        if (TextUtils.isEmpty(task.url)) {
            finish(task, DownloadDelegate.ErrorCode.NET_ERROR);
            return;
        }
        // An existing save file counts as done: Start reports its length as both total and start
        // size with source LOCAL, then SUCCESS follows, with no network use.
        if (new File(task.savePath).isFile()) {
            final int len = (int) new File(task.savePath).length();
            deliver(task, new MessageManager.Runner() {
                @Override
                public void call() {
                    task.delegate.DownloadDelegate_Start(task.id, task.url, task.savePath, len, len,
                            DownloadDelegate.DataSrc.LOCAL, null);
                }
            });
            finish(task, DownloadDelegate.ErrorCode.SUCCESS);
            return;
        }
        File temp = new File(task.tempPath);
        File dir = temp.getParentFile();
        // A folder that can't be made counts as NO_SDCARD when SDCardUtils reports no storage,
        // otherwise FILE_ERROR.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            finish(task, SDCardUtils.isAvaliable() ? DownloadDelegate.ErrorCode.FILE_ERROR
                    : DownloadDelegate.ErrorCode.NO_SDCARD);
            return;
        }
        DownloadDelegate.ErrorCode code = transfer(task, temp);
        // A complete transfer still ends as FILE_ERROR when the strategy's onSuccess returns
        // false.
        if (code == DownloadDelegate.ErrorCode.SUCCESS && !strategy.onSuccess(task)) {
            code = DownloadDelegate.ErrorCode.FILE_ERROR;
        }
        if (code != DownloadDelegate.ErrorCode.SUCCESS) {
            // Any failure deletes the temp file; on success it is left to the strategy.
            temp.delete();
        }
        finish(task, code);
    }

    private DownloadDelegate.ErrorCode transfer(final DownloadTask task, File temp) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (!TextUtils.isEmpty(task.referUrl)) {
                conn.setRequestProperty("Referer", task.referUrl);
            }
            // Only status 200 goes on; any other ends as NET_ERROR before Start is sent.
            final int status = conn.getResponseCode();
            if (status != 200) {
                LogMgr.w(TAG, task.url + ": http " + status);
                return DownloadDelegate.ErrorCode.NET_ERROR;
            }
            // Falls back to the caller's expected size when the server sends no length; both can
            // be 0, meaning unknown.
            final int length = conn.getContentLength() > 0 ? conn.getContentLength() : task.size;
            deliver(task, new MessageManager.Runner() {
                @Override
                public void call() {
                    task.delegate.DownloadDelegate_Start(task.id, task.url, task.savePath, length, 0,
                            DownloadDelegate.DataSrc.NET, new DownloadDelegate.HttpInfo(status));
                }
            });
            try {
                out = new FileOutputStream(temp);
            } catch (IOException e) {
                return DownloadDelegate.ErrorCode.FILE_ERROR;
            }
            in = conn.getInputStream();
            byte[] buf = new byte[8192];
            long start = System.currentTimeMillis();
            long lastReport = 0;
            int got = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                // Removal is checked once per block, so a removed task stops after at most one
                // more read, and runTask deletes the partial temp file.
                if (task.removed) {
                    return DownloadDelegate.ErrorCode.NET_ERROR;
                }
                out.write(buf, 0, n);
                got += n;
                long now = System.currentTimeMillis();
                // lastReport starts at 0, so the first block always reports, and later ones at
                // most every PROGRESS_SPAN.
                if (now - lastReport >= PROGRESS_SPAN) {
                    lastReport = now;
                    progress(task, length, got, start, now);
                }
            }
            // A last report carries the final count, whatever the gap since the previous one.
            progress(task, length, got, start, System.currentTimeMillis());
            // A short body fails only when the server itself gave a length: 900 of 1000 bytes
            // gives NET_ERROR, while a length taken from task.size never fails here.
            if (length > 0 && got < length && conn.getContentLength() > 0) {
                return DownloadDelegate.ErrorCode.NET_ERROR;
            }
            return DownloadDelegate.ErrorCode.SUCCESS;
        } catch (IOException e) {
            LogMgr.w(TAG, task.url + ": " + e);
            // String.valueOf turns a null message into text, so contains never sees null.
            String msg = String.valueOf(e.getMessage());
            if (msg.contains("ENOSPC") || msg.contains("No space")) {
                return DownloadDelegate.ErrorCode.NOSPACE;
            }
            return DownloadDelegate.ErrorCode.NET_ERROR;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final DownloadTask task, int length, final int got, long start, long now) {
        // With the length unknown, the bytes received so far stand as the total.
        final int total = length > 0 ? length : got;
        // KB per second: 51200 bytes in 500 ms gives 51200 * 1000 / 1024 / 500 = 100.
        final float speed = now > start ? got * 1000f / 1024 / (now - start) : 0;
        deliver(task, new MessageManager.Runner() {
            @Override
            public void call() {
                task.delegate.DownloadDelegate_Progress(task.id, total, got, speed);
            }
        });
    }

    private void finish(final DownloadTask task, final DownloadDelegate.ErrorCode code) {
        deliver(task, new MessageManager.Runner() {
            @Override
            public void call() {
                task.delegate.DownloadDelegate_Finish(task.id, code, task.savePath);
            }
        });
    }

    private static void deliver(final DownloadTask task, final MessageManager.Runner runner) {
        // A task with no delegate gets no callbacks at all.
        if (task.delegate == null) {
            return;
        }
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                // Checked on the UI thread at delivery, so callbacks queued before removeTask are
                // dropped as well.
                if (!task.removed) {
                    runner.call();
                }
            }
        });
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}

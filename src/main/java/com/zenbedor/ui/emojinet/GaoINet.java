package com.zenbedor.ui.emojinet;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

/**
 * An asynchronous GET whose answer reaches the delegate on the UI thread, "" when the request
 * failed. Answers are kept in a cache for an hour; a request allowed to read the cache is
 * answered from it while it is fresh.
 */
public class GaoINet {

    public interface Delegate {
        void onGaoNetResponseComplete(String strResult);
    }

    static final String CACHE_CAT = "GAOINET_CACHE";
    private static final int CACHE_SECONDS = 3600;

    private boolean cacheReadAllowed = false;
    private boolean cacheWriteAllowed = true;

    public void setCacheReadAllowed(boolean allowed) {
        cacheReadAllowed = allowed;
    }

    public void setCacheWriteAllowed(boolean allowed) {
        cacheWriteAllowed = allowed;
    }

    public void requestAsync(final String url, final Delegate delegate) {
        // The flags are copied now, so changing them afterwards doesn't affect a request already
        // started.
        final boolean read = cacheReadAllowed;
        final boolean write = cacheWriteAllowed;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // A null read falls through to the network.
                String ret = read ? CacheMgr.getInstance().read(CACHE_CAT, url) : null;
                if (ret == null) {
                    ret = HttpSession.getString(url);
                    // A failed request (null) is never cached, so it can't shadow a later good
                    // answer.
                    if (ret != null && write) {
                        CacheMgr.getInstance().cache(CACHE_CAT, CACHE_SECONDS, CacheMgr.TYPE_NET, url, ret);
                    }
                }
                // A failure reaches the delegate as "", never as null.
                final String result = ret == null ? "" : ret;
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (delegate != null) {
                            delegate.onGaoNetResponseComplete(result);
                        }
                    }
                });
            }
        });
    }
}

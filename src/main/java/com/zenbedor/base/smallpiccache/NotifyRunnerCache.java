/*
 * Pools the runners that deliver a picture result to listeners through MessageManager, so each
 * delivery reuses an object instead of allocating a new one. A caller takes a runner from
 * getIdleFinishRunner or getIdleDelayFinishRunner, fills it with pack and hands it to
 * MessageManager. When call runs, it copies its fields to locals, clears its references, returns
 * itself to the pool and only then calls the listeners. Each pool is an ArrayList guarded by a
 * lock on itself.
 */
package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenbedor.core.messagemgr.MessageManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reusable runners that hand a finished picture to its listeners on the UI thread. A runner goes
 * back to the idle pool once it has run.
 */
public class NotifyRunnerCache {

    /**
     * Idle runners are taken from the end of the list, so removing one never shifts the rest.
     */
    private static final List<FinishRunner> idleFinish = new ArrayList<FinishRunner>();
    private static final List<DelayFinishRunner> idleDelayFinish = new ArrayList<DelayFinishRunner>();

    public static FinishRunner getIdleFinishRunner() {
        synchronized (idleFinish) {
            // An empty pool makes a new runner. The pool has no upper size, so it ends up holding
            // as many runners as were ever in use at once.
            return idleFinish.isEmpty() ? new FinishRunner() : idleFinish.remove(idleFinish.size() - 1);
        }
    }

    public static DelayFinishRunner getIdleDelayFinishRunner() {
        synchronized (idleDelayFinish) {
            return idleDelayFinish.isEmpty() ? new DelayFinishRunner()
                    : idleDelayFinish.remove(idleDelayFinish.size() - 1);
        }
    }

    /** Tells one listener. */
    public static class FinishRunner extends MessageManager.Runner {
        private SmallPicCacheMgr.ISmallPicCacheListener listener;
        private boolean ok;
        private String key;
        private String localFile;
        private Object extra;

        /**
         * Fills the runner and returns it, so taking, packing and posting can be chained. A runner
         * must be packed again before each use.
         */
        public FinishRunner pack(SmallPicCacheMgr.ISmallPicCacheListener listener, boolean ok, String key,
                                 String localFile, Object extra) {
            this.listener = listener;
            this.ok = ok;
            this.key = key;
            this.localFile = localFile;
            this.extra = extra;
            return this;
        }

        @Override
        public void call() {
            // Fields are read into locals first because the runner goes back to the pool below,
            // where another caller may pack it again while this listener is still running.
            SmallPicCacheMgr.ISmallPicCacheListener l = listener;
            boolean o = ok;
            String k = key;
            String f = localFile;
            Object e = extra;
            // Drops the listener and extra so a pooled runner keeps no caller object alive. The
            // key and path stay set until the next pack overwrites them.
            listener = null;
            extra = null;
            synchronized (idleFinish) {
                idleFinish.add(this);
            }
            if (l != null) {
                l.onGetPicFinish(o, k, f, e, null);
            }
        }
    }

    /** Tells every observer of a task, decoding the picture for those that asked for it. */
    public static class DelayFinishRunner extends MessageManager.Runner {
        private LinkedList<SmallPicCacheMgrImpl.ObserverInfo> observers;
        private boolean ok;
        private String key;
        private String localFile;

        public DelayFinishRunner pack(LinkedList<SmallPicCacheMgrImpl.ObserverInfo> observers, boolean ok, String key,
                                      String localFile) {
            this.observers = observers;
            this.ok = ok;
            this.key = key;
            this.localFile = localFile;
            return this;
        }

        @Override
        public void call() {
            // Same order as FinishRunner: copy the fields, clear the list reference, return to the
            // pool, then notify.
            LinkedList<SmallPicCacheMgrImpl.ObserverInfo> obs = observers;
            boolean o = ok;
            String k = key;
            String f = localFile;
            observers = null;
            synchronized (idleDelayFinish) {
                idleDelayFinish.add(this);
            }
            // The file is decoded at most once, by the first auto-loading observer after a
            // success, and that same Bitmap goes to every auto-loading observer; the others get
            // null. If decoding returns null, the next auto-loading observer tries again.
            Bitmap bmp = null;
            for (SmallPicCacheMgrImpl.ObserverInfo info : obs) {
                // Observers with no listener are skipped.
                if (info.listener == null) {
                    continue;
                }
                if (o && info.bAutoLoad && bmp == null) {
                    bmp = BitmapFactory.decodeFile(f);
                }
                info.listener.onGetPicFinish(o, k, f, info.extraObj, info.bAutoLoad ? bmp : null);
            }
        }
    }
}

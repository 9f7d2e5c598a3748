/*
 * Downloads small pictures over HTTP and caches them as files, keeping all bookkeeping on its own
 * looper thread. Public calls and HTTP callbacks become Params messages for one Handler, which
 * keeps a map from URL to a task holding its observers and an optional session. At most
 * MAX_NUM_CONCURRENT sessions run at once; further tasks wait with no session until updateNewTask
 * starts them. Downloads are written to a path derived from the URL and reported to listeners
 * through MessageManager, with a small delay when successful notifies come closer than
 * MIN_SPAN_BETWEEN_NOTIFIES. sendMessage starts the thread if no Handler exists yet.
 */
package com.zenbedor.base.smallpiccache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.NetworkStateUtil;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SmallPicCacheMgrImpl extends Thread implements IHttpNotify {
    private static final String TAG = "SmallPicCacheMgrImpl";

    /**
     * The cap on sessions counted by mRunningTasks; tasks beyond it wait in mMap with a null
     * session.
     */
    public static final int MAX_NUM_CONCURRENT = 6;

    public static final int MIN_SPAN_BETWEEN_NOTIFIES = 20;//ms

    /**
     * Assigned in run(); volatile so that sendMessage on caller threads sees it.
     */
    private volatile Handler mHandler = null;

    private volatile boolean isStarted = false;

    /**
     * Counts TaskItems that hold a session; only the handler-driven methods change it.
     */
    private volatile int mRunningTasks = 0;

    /**
     * Time in ms of the latest scheduled notify; after a delay it can lie in the future.
     */
    private long mLastSendNotify = 0;

    private static final int MSG_ADD_TASK = 1;
    private static final int MSG_REMOVE_TASK = 2;
    private static final int MSG_REQUEST_SUCCESS = 3;
    private static final int MSG_REQUEST_FAILED = 4;
    private static final int MSG_CLEAR = 5;

    public static final String CACHE_CAT_SMALLPIC = "SMALLPIC_CACHE";
    /**
     * 30 * 24 = 720 hours, which is 30 days.
     */
    public static final int CACHE_HOURS = 30 * 24;

    public static class ObserverInfo {
        /**
         * 请求结果的回调接口
         */
        public SmallPicCacheMgr.ISmallPicCacheListener listener = null;
        /**
         * 额外的对象，请求完成后会再传给listener
         */
        public Object extraObj = null;

        public boolean bAutoLoad = false;

        public ObserverInfo(SmallPicCacheMgr.ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad) {
            this.listener = listener;
            this.extraObj = extraObj;
            this.bAutoLoad = bAutoLoad;
        }
    }

    /**
     * There is one TaskItem per distinct URL in mMap. mSession is null while the task waits for a
     * slot and set while its request runs. obsvrs holds every caller waiting on that URL.
     */
    private static class TaskItem {
        public String url = null;
        public HttpSession mSession = null;
        public LinkedList<ObserverInfo> obsvrs = new LinkedList<ObserverInfo>();
    }

    /**
     * The payload for all five message kinds; each kind fills only the fields its handler reads.
     */
    public static class Params {
        public String url = null;
        public byte[] data = null;
        public SmallPicCacheMgr.ISmallPicCacheListener listener = null;
        public Object extraObj = null;
        public boolean bAutoLoad = false;
        public String filepath = null;
    }

    /**
     * Keyed by the exact URL string and touched only on the looper thread, so it is not locked.
     */
    private HashMap<String, TaskItem> mMap = new HashMap<String, TaskItem>();

    public SmallPicCacheMgrImpl() {
        setName("SmallPicCacheMgrImplThread");
    }

    /**
     * Returns whether the message was queued, not whether the picture exists; the result reaches
     * the listener later. A non-null filepath replaces the default cache path only for the
     * existence check, since downloads are still written by getPathByKey.
     */
    public boolean asynGetPic(String url, SmallPicCacheMgr.ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad, String filepath) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Message msg = Message.obtain();
        msg.what = MSG_ADD_TASK;

        Params param = new Params();
        param.url = url;
        param.listener = listener;
        param.extraObj = extraObj;
        param.bAutoLoad = bAutoLoad;
        param.filepath = filepath;

        msg.obj = param;
        return sendMessage(msg);
    }

    /**
     * Drops every task this listener observes, along with that task's other observers, and reports
     * to none of them.
     */
    public void clearPics(SmallPicCacheMgr.ISmallPicCacheListener listener) {
        Message msg = Message.obtain();
        msg.what = MSG_CLEAR;

        Params param = new Params();
        param.listener = listener;
        msg.obj = param;

        sendMessage(msg);
    }

    /**
     * Detaches one listener from the URL's task; that listener is still notified through the
     * finish runner with finishedOk false.
     */
    public boolean cancel(String url, SmallPicCacheMgr.ISmallPicCacheListener listener) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Message msg = Message.obtain();
        msg.what = MSG_REMOVE_TASK;

        Params param = new Params();
        param.url = url;
        param.listener = listener;
        msg.obj = param;

        return sendMessage(msg);
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int httpID, HttpResult result) {
    }

    /**
     * Repackages the result as a message, so the map and counters are touched only on the looper
     * thread, whatever thread calls this.
     */
    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
        Message msg = Message.obtain();
        msg.what = MSG_REQUEST_SUCCESS;

        Params param = new Params();
        param.url = result.url;
        param.data = result.data;

        msg.obj = param;

        sendMessage(msg);
    }

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
        LogMgr.w(TAG, "[IHttpNotifyFailed] re.errorDescrib = " + result.errorDescribe);
        Message msg = Message.obtain();
        msg.what = MSG_REQUEST_FAILED;

        Params param = new Params();
        param.url = result.url;
        msg.obj = param;

        sendMessage(msg);

    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int downloadedBytes, int AllBytes, byte[] data, int handleSize) {
    }

    /**
     * Synchronized so that two first callers cannot both call start().
     */
    protected synchronized boolean sendMessage(Message msg) {
        if (mHandler == null) {
            start();
        }

        if (mHandler == null) {
            LogMgr.d(TAG, "[sendMessage] mHandler is null");
            return false;
        } else {
            return mHandler.sendMessage(msg);
        }
    }

    /**
     * Spins with sleep(0) until run() sets isStarted, so mHandler is set before sendMessage checks
     * it again.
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

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        // 让Handler绑定该线程
        Looper.prepare();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!(msg.obj instanceof Params)) {
                    LogMgr.w(TAG, "[handleMessage] invalid params");
                    return;
                }

                Params param = (Params) msg.obj;
                // MSG_CLEAR is handled before the URL check because its Params carry only a
                // listener.
                if (msg.what == MSG_CLEAR) {
                    onClear(param.listener);
                    return;
                }

                if (TextUtils.isEmpty(param.url)) {
                    LogMgr.w(TAG, "[run] url is empty");
                    return;
                }

                String url = param.url;
                switch (msg.what) {
                    case MSG_ADD_TASK: {
                        onAddTask(url, param.listener, param.extraObj, param.bAutoLoad, param.filepath);
                        break;
                    }
                    case MSG_REMOVE_TASK: {
                        onRemoveTask(url, param.listener);
                        break;
                    }
                    case MSG_REQUEST_SUCCESS: {
                        onRequestSuccess(url, param.data);
                        break;
                    }
                    case MSG_REQUEST_FAILED: {
                        onRequestFailed(url);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        isStarted = true;
        Looper.loop();
    }

    /**
     * Listeners are compared by identity. A matching task's session is cancelled and its slot
     * freed, then it.remove() drops the entry without breaking the iteration. The break leaves the
     * observer loop because the item is gone, and updateNewTask then fills the freed slots.
     */
    private void onClear(SmallPicCacheMgr.ISmallPicCacheListener listener) {
        Iterator<Map.Entry<String, TaskItem>> it = mMap.entrySet().iterator();
        while (it.hasNext()) {
            TaskItem item = it.next().getValue();
            for (ObserverInfo observer : item.obsvrs) {
                if (observer.listener == listener) {
                    if (item.mSession != null) {
                        item.mSession.cancel();
                        item.mSession = null;
                        mRunningTasks--;
                    }

                    it.remove();
                    break;
                }
            }
        }

        updateNewTask();
    }

    private boolean onAddTask(String url, SmallPicCacheMgr.ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad, String filepath) {
        TaskItem item = mMap.get(url);
        // A repeated request for a pending URL only adds an observer, so one download serves all
        // of them.
        if (item != null) {
            LogMgr.d(TAG, "[onAddTask] found the task, url = " + url);
            item.obsvrs.add(new ObserverInfo(listener, extraObj, bAutoLoad));
            return true;
        }

        TaskItem newItem = new TaskItem();
        newItem.url = url;
        newItem.obsvrs.add(new ObserverInfo(listener, extraObj, bAutoLoad));
        mMap.put(url, newItem);

        String localPath = null;

        if (filepath == null) {
            // 首先看一下是否本地已有，有的话直接读取
            localPath = getPathByKey(url);
            if (KwFileUtils.isExist(localPath)) {
                return notifyFinish(true, url, localPath, null);
            }
        } else {
            if (KwFileUtils.isExist(filepath))
                return notifyFinish(true, url, filepath, null);
        }

        // 没超过个数，直接启动一个任务
        if (mRunningTasks < MAX_NUM_CONCURRENT) {
            newItem.mSession = new HttpSession();
            newItem.mSession.setTimeout(10000L);
            LogMgr.d(TAG, "[onAddTask] start a task, url = " + url);

            // 仅wifi加载且当前非wifi，或请求启动失败
            if ((NetworkStateUtil.isOnlyWifiConnect() && !NetworkStateUtil.isWifi())
                    || !newItem.mSession.asyncGet(url, this)) {
                // 失败了，回调一下
                newItem.mSession = null;
                LogMgr.d(TAG, "[onAddTask] call asyncGet failed");
                // A refused start, or wifi-only mode without wifi, fails every observer of this
                // task and removes it.
                notifyFinish(false, url, null, null);
                return false;
            }
            // 成功则加1
            mRunningTasks++;
        }

        // This is also reached when all slots are busy; the task then stays queued with no session
        // until updateNewTask starts it.
        return true;
    }

    private boolean onRemoveTask(String url, SmallPicCacheMgr.ISmallPicCacheListener listener) {
        return notifyFinish(false, url, null, listener);
    }

    /**
     * The file is written on a pool thread so disk I/O does not block the looper. The outcome is
     * posted back to mHandler so that notifyFinish runs on the looper thread. Until then the task
     * keeps its session and its slot.
     */
    private boolean onRequestSuccess(final String key, final byte[] data) {
        final String filePath = getPathByKey(key);

        // Null data counts as a failure for every observer.
        if (data == null) {
            return notifyFinish(false, key, null, null);
        }

        // 写文件
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
                new MessageManager.Runner() {
                    @Override
                    public void call() {
                        final boolean bSuc = KwFileUtils.writeFile(filePath, data);//回调
                        MessageManager.getInstance().syncRunTargetHandler(mHandler, new MessageManager.Runner() {
                            @Override
                            public void call() {
                                notifyFinish(bSuc, key, filePath, null);
                            }
                        });
                    }
                });
        return true;
    }

    private boolean onRequestFailed(String key) {
        return notifyFinish(false, key, null, null);
    }

    /**
     * With a listener, only that observer is detached and notified; with null, the whole task ends
     * and every observer is notified. Both paths end in updateNewTask so that a freed slot is
     * reused. Returns false when the key is not pending, for example a cancel after the task has
     * finished.
     */
    private boolean notifyFinish(boolean finishedOk, String key, String localFile, SmallPicCacheMgr.ISmallPicCacheListener listener) {
        TaskItem item = mMap.get(key);
        if (item == null) {
            LogMgr.w(TAG, "[notifyFinish] cannot find the task");
            return false;
        }

        if (listener != null) {
            ObserverInfo id = null;
            for (ObserverInfo observer : item.obsvrs) {
                // Matching is by reference, so if the same listener was added twice only its first
                // entry is handled.
                if (observer.listener == listener) {
                    id = observer;
                    break;
                }
            }
            if (id == null) {
                LogMgr.w(TAG, "[notifyFinish] cannot find the listener");
                return false;
            }

            // When the last observer leaves, the request is cancelled and its slot freed;
            // otherwise the download continues for the rest.
            if (item.obsvrs.size() == 1) {// 一个
                if (item.mSession != null) {
                    item.mSession.cancel();
                    item.mSession = null;
                    mRunningTasks--;
                }
                mMap.remove(key);
            } else
                item.obsvrs.remove(id);

            Object extraObj = id.extraObj;

            long lTimeDelay = 0;
            if (finishedOk) {
                lTimeDelay = updateNotifyTime();
            }

            if (lTimeDelay > 0) {
                MessageManager.getInstance().asyncRun((int) lTimeDelay,
                        NotifyRunnerCache.getIdleFinishRunner().pack(listener, finishedOk, key, localFile, extraObj));
            } else {
                MessageManager.getInstance().syncRun(NotifyRunnerCache.getIdleFinishRunner().pack(listener, finishedOk, key, localFile, extraObj));
            }
        } else {
            // Every caller that passes null has a session that is finished or null, so it is
            // dropped without cancel() and only the count falls.
            if (item.mSession != null) {
                item.mSession = null;
                mRunningTasks--;
            }
            mMap.remove(key);

            long lTimeDelay = 0;
            if (finishedOk) {
                lTimeDelay = updateNotifyTime();
            }

            if (lTimeDelay > 0) {
                MessageManager.getInstance().asyncRun((int) lTimeDelay,
                        NotifyRunnerCache.getIdleDelayFinishRunner().pack(item.obsvrs,
                                finishedOk, key, localFile));
            } else {
                MessageManager.getInstance().syncRun(NotifyRunnerCache.getIdleDelayFinishRunner().pack(item.obsvrs,
                                finishedOk, key, localFile));
            }
        }

        updateNewTask();
        return true;
    }

    /**
     * Walks mMap in HashMap order, not in request order, starting sessions for waiting tasks until
     * MAX_NUM_CONCURRENT are running. Refused tasks are removed only after the walk, because
     * removing them during the iteration would break the iterator. They are then reported as
     * failed to each non-null listener through syncRun.
     */
    private void updateNewTask() {
        ArrayList<TaskItem> arrFailedTasks = new ArrayList<TaskItem>();
        Iterator<Map.Entry<String, TaskItem>> it = mMap.entrySet().iterator();
        while (mRunningTasks < MAX_NUM_CONCURRENT && it.hasNext()) {
            TaskItem itemToRun = it.next().getValue();
            if (itemToRun.mSession == null) {
                itemToRun.mSession = new HttpSession();
                // 仅wifi加载且当前非wifi，或请求启动失败
                if ((NetworkStateUtil.isOnlyWifiConnect() && !NetworkStateUtil.isWifi())
                        || !itemToRun.mSession.asyncGet(itemToRun.url, this)) {
                    arrFailedTasks.add(itemToRun);
                    itemToRun.mSession = null;
                } else {
                    mRunningTasks++;
                }
            }
        }

        if (!arrFailedTasks.isEmpty()) {
            LogMgr.d(TAG, "[notifyFinish] " + arrFailedTasks.size() + " tasks failed");
            for (TaskItem item : arrFailedTasks) {
                // The removal key is the url as given, the same key onAddTask stores it under.
                String key = item.url;
                mMap.remove(key);
            }

            MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    for (TaskItem item : arrFailedTasks) {
                        String key = item.url.toLowerCase(Locale.getDefault());
                        for (ObserverInfo observer : item.obsvrs) {
                            if (observer.listener == null)
                                continue;

                            observer.listener.onGetPicFinish(false, key, null, observer.extraObj, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: with the last notify at 1000 ms and now at 1005, elapsed is 5, which is under 20,
     * so this returns 5 and records 1010. At 1030, elapsed is 30, so it returns 0 and records
     * 1030. A clock that moved back gives a negative elapsed value and also returns 0.
     */
    private long updateNotifyTime() {
        long nCurSysTime = System.currentTimeMillis();
        long elapsedTime = nCurSysTime - mLastSendNotify;

        long lRet = 0;
        if (elapsedTime > 0 && elapsedTime < MIN_SPAN_BETWEEN_NOTIFIES) {
            lRet = elapsedTime;
        }

        mLastSendNotify = nCurSysTime + lRet;
        return lRet;
    }

    /**
     * The name is the URL's String.hashCode plus its extension. For "a.png" the hashCode is
     * 91063068, so the file name starts with that number. A negative hashCode gives a leading
     * minus sign, and URLs that differ only in case get different files.
     */
    public static String getPathByKey(String url) {
        return KwDirs.getDir(17) + url.hashCode()
                + "." + KwFileUtils.getFileExtension(url);
    }

}

package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Observer registry and UI-thread runner. Observers attach to a MessageID; a notify calls the
 * Caller once per attached observer, on the UI thread, with {@code ob} set to that observer.
 */
public final class MessageManager {

    /** Work to run on another thread; KwThreadPool runs it as a Runnable too. */
    public static abstract class Runner implements Runnable {
        /**
         * The work itself; run() is final and only forwards here, so a Runner can be posted to a
         * Handler directly.
         */
        public abstract void call();

        @Override
        public final void run() {
            call();
        }
    }

    /** Work to run once per observer of a message; {@code ob} holds the observer being called. */
    public static abstract class Caller<T> {
        /**
         * Set before each call(); one Caller serves every observer in turn, so read ob only inside
         * call().
         */
        public T ob;

        public abstract void call();
    }

    private static final MessageManager instance = new MessageManager();

    private final EnumMap<MessageID, List<Object>> observers = new EnumMap<MessageID, List<Object>>(MessageID.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public synchronized void attachMessage(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<Object>();
            observers.put(id, list);
        }
        // An observer is kept once per id; attaching it again does nothing.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detachMessage(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Calls every observer of the id on the UI thread, later. */
    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyNow(id, caller);
            }
        });
    }

    /** Calls every observer of the id on the UI thread and returns when all have been called. */
    public <T> void syncNotify(final MessageID id, final Caller<T> caller) {
        // From another thread this blocks until the UI thread has run it, so never call it while
        // the UI thread waits on this thread.
        syncRun(new Runner() {
            @Override
            public void call() {
                notifyNow(id, caller);
            }
        });
    }

    public void asyncRun(Runner runner) {
        mainHandler.post(runner);
    }

    public void asyncRun(int delayMs, Runner runner) {
        mainHandler.postDelayed(runner, delayMs);
    }

    /** Runs on the UI thread and waits for the end; on the UI thread itself it runs at once. */
    public void syncRun(Runner runner) {
        syncRunTargetHandler(mainHandler, runner);
    }

    /** Runs on the handler's thread and waits for the end; on that thread it runs at once. */
    public void syncRunTargetHandler(Handler handler, final Runner runner) {
        // On the handler's own thread, posting and waiting would never end, since the post could
        // only run after this returns.
        if (Looper.myLooper() == handler.getLooper()) {
            runner.call();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.call();
                } finally {
                    // In finally, so a runner that throws still frees the waiting thread.
                    done.countDown();
                }
            }
        });
        // post fails when the looper is quitting; the runner then never runs and there is nothing
        // to wait for.
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early while the runner may still run later; the flag is
            // set again for the caller.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void notifyNow(MessageID id, Caller<T> caller) {
        Object[] list;
        synchronized (this) {
            List<Object> l = observers.get(id);
            if (l == null || l.isEmpty()) {
                return;
            }
            // A copy taken under the lock, so observers may attach or detach during the calls;
            // that shows from the next notify.
            list = l.toArray();
        }
        for (Object o : list) {
            // Unchecked: an observer under this id that is not a T fails with ClassCastException
            // inside call().
            caller.ob = (T) o;
            caller.call();
        }
    }
}

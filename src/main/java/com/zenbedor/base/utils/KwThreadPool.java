/*
 * runThread sends each Runnable to one of three static executors, made when the class loads. Each
 * executor names its threads through its own factory and marks them as daemons.
 */
package com.zenbedor.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work by kind: IMMEDIATELY gets a thread at once, NET shares a few network threads,
 * NORMAL runs on one thread in submission order.
 */
public class KwThreadPool {

    public enum JobType {
        IMMEDIATELY, NET, NORMAL
    }

    private static final ExecutorService immediate = Executors.newCachedThreadPool(factory("KwImmediate"));
    /**
     * At most four NET jobs run at once; more wait in the pool's queue.
     */
    private static final ExecutorService net = Executors.newFixedThreadPool(4, factory("KwNet"));
    /**
     * One thread, so NORMAL jobs run one at a time in the order given.
     */
    private static final ExecutorService normal = Executors.newSingleThreadExecutor(factory("KwNormal"));

    public static void runThread(JobType type, Runnable runnable) {
        switch (type) {
            case NET:
                net.execute(runnable);
                break;
            case NORMAL:
                normal.execute(runnable);
                break;
            // IMMEDIATELY lands here; a null type throws NullPointerException at the switch.
            default:
                immediate.execute(runnable);
                break;
        }
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The counter belongs to one factory, so each pool numbers from 1, as in KwNet-1.
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads don't keep the process alive once other threads end.
                t.setDaemon(true);
                return t;
            }
        };
    }
}

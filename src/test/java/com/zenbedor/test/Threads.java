package com.zenbedor.test;

import com.zenbedor.base.utils.KwThreadPool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Waits for the work queued on the app's thread pool. */
public final class Threads {

    private Threads() {
    }

    /** The NORMAL jobs (list saves among them) run in order on one thread; waits for those queued so far. */
    public static void drainNormal() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // This job runs only after every NORMAL job queued before it, so its countdown means they
        // are done. The drain fails if that takes over 10 seconds.
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}

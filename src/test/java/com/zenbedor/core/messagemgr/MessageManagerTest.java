package com.zenbedor.core.messagemgr;

import android.os.Looper;

import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.test.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private final MessageManager mm = MessageManager.getInstance();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private class Recorder extends NewTagObserver {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void INewTagObserver_UpdateNewFans(int count) {
            log.add(name + count + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    }

    private void notifyFans(final int n, boolean sync) {
        MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
            @Override
            public void call() {
                ob.INewTagObserver_UpdateNewFans(n);
            }
        };
        if (sync) {
            mm.syncNotify(MessageID.OBSERVER_NEWTAG, caller);
        } else {
            mm.asyncNotify(MessageID.OBSERVER_NEWTAG, caller);
        }
    }

    @Test
    public void notifiesEachAttachedObserverOnTheMainThreadInOrder() throws Exception {
        Recorder a = new Recorder("a");
        Recorder b = new Recorder("b");
        mm.attachMessage(MessageID.OBSERVER_NEWTAG, a);
        mm.attachMessage(MessageID.OBSERVER_NEWTAG, b);
        mm.attachMessage(MessageID.OBSERVER_NEWTAG, a);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyFans(1, false);
                    notifyFans(2, false);
                }
            });
            worker.start();
            worker.join();
            assertTrue("async waits for the main thread", log.isEmpty());
            Loopers.runUntil(new Loopers.Condition() {
                @Override
                public boolean met() {
                    return log.size() == 4;
                }
            }, 5000);
            assertEquals("[a1@main, b1@main, a2@main, b2@main]", log.toString());

            mm.detachMessage(MessageID.OBSERVER_NEWTAG, a);
            notifyFans(3, true);
            assertEquals("b3@main", log.get(4));
            assertEquals(5, log.size());
        } finally {
            mm.detachMessage(MessageID.OBSERVER_NEWTAG, a);
            mm.detachMessage(MessageID.OBSERVER_NEWTAG, b);
        }
    }

    @Test
    public void syncRunFromAWorkerWaitsForTheMainThread() throws Exception {
        final AtomicBoolean workerDone = new AtomicBoolean();
        final Thread[] ranOn = new Thread[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                mm.syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        ranOn[0] = Thread.currentThread();
                        log.add("run");
                    }
                });
                log.add("after");
                workerDone.set(true);
            }
        });
        worker.start();
        Thread.sleep(100);
        assertTrue("the worker is held until the main thread runs it", log.isEmpty());
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return workerDone.get();
            }
        }, 5000);
        assertEquals("[run, after]", log.toString());
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void syncRunTargetHandlerRunsOnThatThread() {
        final ThreadMessageHandler handler = new ThreadMessageHandler();
        final Thread[] ranOn = new Thread[1];
        mm.syncRunTargetHandler(handler.getHandler(), new MessageManager.Runner() {
            @Override
            public void call() {
                ranOn[0] = Thread.currentThread();
            }
        });
        assertSame(handler.getHandler().getLooper().getThread(), ranOn[0]);
    }
}

/*
 * Checks MessageManager's observer dispatch for OBSERVER_NEWTAG. Recorder observers log their
 * name, the fan count and whether they ran on the main looper. notifyFans wraps one observer call
 * in a Caller and sends it through asyncNotify or syncNotify. The test attaches a, then b, then a
 * again, posts two async notices from a worker thread, and expects each observer once per notice,
 * in attach order, on the main thread; after a is detached, a sync notice reaches only b.
 */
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private final MessageManager mm = MessageManager.getInstance();
    /**
     * Shared by every Recorder in one test instance; entries look like 'a1@main'.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private class Recorder extends NewTagObserver {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void INewTagObserver_UpdateNewFans(int count) {
            // For example, observer a told of 1 fan while on the main looper logs 'a1@main'.
            log.add(name + count + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    }

    private void notifyFans(final int n, boolean sync) {
        MessageManager.Caller<INewTagObserver> caller = new MessageManager.Caller<INewTagObserver>() {
            @Override
            public void call() {
                // ob is the Caller's field for the observer being called; n is captured from
                // notifyFans.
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
        // Attaching a a second time must not make it run twice: the expected log has one 'a' entry
        // per notice.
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
            // The worker has already returned from both asyncNotify calls, yet nothing has run,
            // because delivery waits for the main looper.
            assertTrue("async waits for the main thread", log.isEmpty());
            Loopers.runUntil(new Loopers.Condition() {
                @Override
                public boolean met() {
                    return log.size() == 4;
                }
            }, 5000);
            assertEquals("[a1@main, b1@main, a2@main, b2@main]", log.toString());

            mm.detachMessage(MessageID.OBSERVER_NEWTAG, a);
            // syncNotify has run b before it returns, so the log can be checked without pumping
            // any looper.
            notifyFans(3, true);
            assertEquals("b3@main", log.get(4));
            assertEquals(5, log.size());
        } finally {
            // Detaching a again here covers a failure before the earlier detach, so the singleton
            // keeps neither observer for other tests.
            mm.detachMessage(MessageID.OBSERVER_NEWTAG, a);
            mm.detachMessage(MessageID.OBSERVER_NEWTAG, b);
        }
    }
}

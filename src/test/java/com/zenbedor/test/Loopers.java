/*
 * Test helper that drives the main looper until a condition holds or a timeout passes.
 */
package com.zenbedor.test;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper, as the host does, until a condition holds; its clock moves on meanwhile. */
public final class Loopers {

    public interface Condition {
        boolean met();
    }

    private Loopers() {
    }

    /**
     * Each turn checks the condition, fails once the real-time deadline passes, moves the looper's
     * clock on 5 ms running what is due, and sleeps 5 ms so other threads can work; an interrupt
     * returns at once with the flag set again.
     */
    public static void runUntil(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs what is already due once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Builds a one-line bracketed text about the thread that calls describe, and about that thread's
 * Looper when it has one. It only does this for a MethodProbe annotation with tracing switched on;
 * any other annotation, or tracing off, returns the "EMTPY" marker. The values are read on the
 * calling thread, so two calls from different threads describe different threads. An exception
 * during collection is folded into the text instead of escaping.
 */
package com.nortavan.s.sdk.debug.collector;

import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ThreadInfoCollector extends Collector {
    public ThreadInfoCollector(final Collector next) {
        super(next);
    }

    @Override
    public String describe(final DebugSink sink, final Annotation annotation, final Method method, final Object[] args, final DebugContext debug) {

        if (annotation == null || !(annotation instanceof MethodProbe)) {
            return "EMTPY";
        }
        MethodProbe methodProbe = (MethodProbe) annotation;
        if (!methodProbe.tracing()) {
            return "EMTPY";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ThreadInfoCollector [");
        try {
            Thread currentThread = Thread.currentThread();
            long id = currentThread.getId();
            String name = currentThread.getName();
            int priority = currentThread.getPriority();
            Thread.State state = currentThread.getState();
            boolean alive = currentThread.isAlive();

            Thread.UncaughtExceptionHandler dh = currentThread.getUncaughtExceptionHandler();

            boolean isDaemon = currentThread.isDaemon();

            sb.append("id = ").append(id).append(",");
            sb.append("name = ").append(name).append(",");
            sb.append("priority = ").append(priority).append(",");
            sb.append("state = ").append(state).append(",");
            sb.append("alive = ").append(alive).append(",");
            // Only the handler's simple class name is recorded, which keeps the line short.
            sb.append("uncaughtExcpHandler = ").append(dh.getClass().getSimpleName()).append(",");
            sb.append("isDaemon = ").append(isDaemon).append(",");

            // myLooper is null on threads that never prepared a Looper, such as plain worker
            // threads; that case is written as "looper = null".
            Looper looper = Looper.myLooper();
            if (looper != null) {
                sb.append("looper = ").append(looper.toString()).append(",");
                // MessageQueue.isIdle and Looper.isCurrentThread exist only from API 23 (M), so
                // older releases record just the looper's toString.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MessageQueue queue = looper.getQueue();
                    final boolean idle = queue.isIdle();
                    sb.append("isIdle = ").append(idle).append(",");
                    // This looper came from myLooper on this same thread, so this value reports
                    // true.
                    sb.append("isCurrentThread = ").append(looper.isCurrentThread());
                }
            } else {
                sb.append("looper = ").append("null").append(",");
            }

        } catch (Exception e) {
            // The closing bracket is still appended after this, so the output stays bracketed even
            // on failure.
            e.printStackTrace();
            sb.append("Exception = ").append(e.getMessage()).append(",");
        }

        sb.append("]");
        return sb.toString();
    }
}

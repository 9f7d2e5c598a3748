/*
 * Only while SdkSettings has debugging on, wraps the config's value in a new Exception and sends
 * its stack trace text to the default DebugSink. Because the exception is created inside track,
 * the trace shows the call path into the tracker chain.
 */
package com.nortavan.s.sdk.debug.tracker;

import com.nortavan.s.sdk.common.util.LimitedPrintWriter;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.sdk.debug.DebugSink;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class ExceptionTracker extends Tracker {
    public ExceptionTracker(final Tracker next) {
        super(next, ExceptionTracker.class);
    }

    @Override
    public boolean isEnabled() {
        return SdkSettings.getInstance().isDebugEnabled();
    }

    @Override
    protected boolean track(final TrackerConfig config) {
        try {
            // The value must be a String. Any other type throws ClassCastException, which is
            // caught below, and its message goes to the sink instead.
            Exception exception = new Exception((String) config.value);
            String md5 = toStackTraceString(exception);
            DebugSink.DEFAULT_SINK.accept(md5);
        } catch (Throwable t) {
            t.printStackTrace();
            DebugSink.DEFAULT_SINK.accept(t.getMessage());
        }
        // track reports true even when building the trace failed.
        return true;
    }

    public static String toStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        // The whole cause chain is checked. An UnknownHostException at any depth turns the result
        // into the empty string, so nothing is printed.
        for (Throwable throwable = t; throwable != null; throwable = throwable.getCause()) {
            // Skip traces caused by an unknown host
            if (throwable instanceof UnknownHostException) return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter wrapped = new LimitedPrintWriter(writer, false, 256);
        t.printStackTrace(wrapped);
        wrapped.flush();
        return writer.toString();
    }
}

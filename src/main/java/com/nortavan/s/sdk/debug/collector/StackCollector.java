/*
 * For a MethodProbe with stack set, and only while heap stack tracing is on in SdkSettings, asks
 * the SDK tracker to track the method with an ExceptionTracker. It reports StackCollector_OK and
 * no stack text of its own.
 */
package com.nortavan.s.sdk.debug.collector;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.s.sdk.debug.tracker.ExceptionTracker;
import com.nortavan.s.sdk.debug.tracker.TrackerConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class StackCollector extends Collector {
    public StackCollector(Collector next) {
        super(next);
    }

    @Override
    public String describe(DebugSink sink, Annotation annotation, final Method method, Object[] args, DebugContext context) {
        if (annotation == null || !(annotation instanceof MethodProbe)) {
            return "EMTPY";
        }

        MethodProbe methodProbe = (MethodProbe) annotation;
        if (!methodProbe.stack()) {
            return "EMTPY";
        }

        if (!SdkSettings.getInstance().isTracingHeapStack()) {
            return "EMTPY";
        }

        String methodName = method.getName();
        // The tracker key is the method name plus the argument count, so load called with three
        // args gives load(3); null args count as zero.
        int paramsLen = args == null ? 0 : args.length;
        methodName = methodName + "(" + paramsLen + ")";

        AdClientContext.getSdkTracker().shouldTrack(TrackerConfig.of(methodName)
                .addTracker(ExceptionTracker.class));
        return "StackCollector_OK";
    }
}

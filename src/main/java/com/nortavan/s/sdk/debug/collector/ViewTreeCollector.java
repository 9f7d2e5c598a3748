/*
 * Returns the "EMTPY" marker unless the annotation is a FieldLog with recursive set. When it is,
 * it returns only the empty pair "ViewTreeCollector []". It reads no argument, method, sink or
 * context.
 */
package com.nortavan.s.sdk.debug.collector;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.FieldLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ViewTreeCollector extends Collector {
    public ViewTreeCollector(final Collector next) {
        super(next);
    }

    @Override
    public String describe(final DebugSink sink, final Annotation annotation, final Method method, final Object[] args, final DebugContext context) {

        if (annotation == null || !(annotation instanceof FieldLog)) {
            return "EMTPY";
        }
        FieldLog fl = (FieldLog) annotation;
        // This collector is gated on recursive rather than enabled, so it switches independently
        // of ViewStateCollector.
        if (!fl.recursive()) {
            return "EMTPY";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ViewTreeCollector [");
        sb.append("]");
        return sb.toString();
    }
}

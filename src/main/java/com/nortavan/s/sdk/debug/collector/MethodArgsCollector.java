/*
 * Reports a probed method's arguments by position as text and, for each annotated parameter,
 * starts a nested report through the shared parameter section. It acts only for a MethodProbe with
 * methodArgs set; otherwise it returns the EMTPY marker.
 */
package com.nortavan.s.sdk.debug.collector;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.s.sdk.debug.annotation.walk.ParameterWalker;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class MethodArgsCollector extends Collector {
    public MethodArgsCollector(Collector next) {
        super(next);
    }

    @Override
    public String describe(DebugSink sink, Annotation annotation, Method method, Object[] args, DebugContext context) {
        if (annotation == null || !(annotation instanceof MethodProbe)) {
            return "EMTPY";
        }

        MethodProbe methodProbe = (MethodProbe) annotation;
        if (!methodProbe.methodArgs()) {
            return "EMTPY";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("MethodArgsCollector [");
        builder.append("method(" + method.getName() + ")").append(",");

        // With null args nothing is listed and no parameter report runs, which leaves only the
        // method name.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object resolved = args[i];
                String valString = "null";
                if (resolved != null) {
                    valString = resolved.toString();
                }

                String arg = "arg(" + i + ") = ";
                builder.append(arg).append(valString).append(",");
            }

            // Nested reports go straight to the default sink with a null context while this text
            // is still being built, so they reach the log before this collector's own line; the
            // one-element array puts the argument at args[0], where the object collectors read it.
            new ParameterWalker(method, args).walk(new ParameterWalker.ParameterVisitor() {
                @Override
                public void visit(Method method, int pIndex, Type pType, Annotation[] cas, Annotation ca, Object pVal) {
                    Collector.parameterCollector().collect(DebugSink.DEFAULT_SINK, ca, method, new Object[]{pVal}, null);
                }
            });
        }

        builder.append("]");
        return builder.toString();
    }
}

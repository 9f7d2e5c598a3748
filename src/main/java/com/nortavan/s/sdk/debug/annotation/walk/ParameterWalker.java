/*
 * Calls a visitor once for each annotation on each parameter of a reflected method, passing the
 * parameter's index, generic type, full annotation array and matching runtime argument. Parameters
 * without annotations produce no calls, and a null visitor makes walk do nothing.
 */
package com.nortavan.s.sdk.debug.annotation.walk;

import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class ParameterWalker {

    private Method method;
    private Object[] args;

    public ParameterWalker(Method method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    public void walk(ParameterVisitor visitor) {
        if (visitor == null) {
            return;
        }

        Type[] pType = method.getGenericParameterTypes();
        Annotation[][] pas = method.getParameterAnnotations();

        int paItemLen = pas.length;

        int end = pas.length - 1;
        // The types, annotations and args arrays are indexed in parallel, so args needs at least
        // one entry per declared parameter; for a method (String a, @ObjectLog View v) called with
        // ("x", view), only index 1 reaches the visitor.
        for (int j = 0; j < paItemLen; j++) {
            visitParameter(method, j, pType[j], pas[j], args[j], (j == end), visitor);
        }
    }

    private void visitParameter(Method method,
                                int pIndex,
                                Type pType,
                                @Nullable Annotation[] cas,
                                Object pVal,
                                boolean end,
                                ParameterVisitor visitor) {
        if (cas != null) {
            for (int i = 0; i < cas.length; i++) {
                visitor.visit(method, pIndex, pType, cas, cas[i], pVal);
            }
        }
    }

    public interface ParameterVisitor {
        void visit(Method method,
                   int pIndex,
                   Type pType,
                   Annotation[] cas,
                   Annotation ca,
                   Object pVal);
    }
}

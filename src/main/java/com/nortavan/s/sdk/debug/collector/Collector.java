/*
 * Chain-of-responsibility base for debug collectors: collect asks describe for a text, passes it
 * to a sink, and moves on to the next collector only while the sink returns true. Static
 * initialisation wires a method chain (stack, method args, thread, process, memory) and an object
 * chain (object, activity state, view state, view tree), each ending in a noop link. The three
 * section collectors log a heading to the default sink, run one chain, then return a closing text
 * or the EMTPY marker. MethodArgsCollector and ObjectCollector re-enter these sections for
 * annotated parameters and fields, so one probe can fan out into nested reports.
 */
package com.nortavan.s.sdk.debug.collector;

import android.text.TextUtils;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.sdk.debug.DebugSink;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public abstract class Collector {

    /**
     * Logs a start banner and runs the whole method chain, then returns the end banner, which
     * collect hands to the caller's sink after the chain has finished.
     */
    static Collector methodSection = new Collector() {

        @Override
        public String describe(DebugSink sink, Annotation taAnnotation, Method method, Object[] args, DebugContext context) {

            DebugSink.DEFAULT_SINK.accept("==================== startMethod(" + method.getName() + ") ====================");
            traceChain.collect(sink, taAnnotation, method, args, context);
            return "====================== end ======================";
        }
    };
    /**
     * Starts at the object collector, which is also the head of the object chain, so a parameter
     * report runs object, activity state, view state and view tree.
     */
    static Collector parameterSection = new Collector() {

        @Override
        public String describe(DebugSink sink, Annotation taAnnotation, Method method, Object[] args, DebugContext context) {

            DebugSink.DEFAULT_SINK.accept("------- startMethodParameter(" + method.getName() + ") -------");
            objectCollector.collect(sink, taAnnotation, method, args, context);
            return "EMTPY";
        }
    };
    /**
     * The heading uses the field name that ObjectCollector stores under "name" in the context, so
     * the context must be non-null here.
     */
    static Collector fieldSection = new Collector() {
        @Override
        public String describe(DebugSink sink, Annotation taAnnotation, Method method, Object[] args, DebugContext context) {
            String name = getName2(context);
            DebugSink.DEFAULT_SINK.accept("------- startObjectField(" + (TextUtils.isEmpty(name) ? "null" : name) + ") -------");
            objectChain.collect(sink, taAnnotation, method, args, context);
            return "EMTPY";
        }
    };
    static Collector noop = new Collector() {
        @Override
        protected String describe(DebugSink debugSink, Annotation annotation, Method method, Object[] args, DebugContext context) {
            return "EMTPY"; // noop
        }
    };
    static Collector traceChain;
    static Collector objectCollector;
    static Collector objectChain;

    static {
        // Method chain: stack -> method args -> thread -> process -> memory
        MemoryCollector memoryCollector = new MemoryCollector(noop);

        ProcessCollector progress = new ProcessCollector(memoryCollector);
        ThreadInfoCollector thread = new ThreadInfoCollector(progress);
        MethodArgsCollector parameter = new MethodArgsCollector(thread);
        traceChain = new StackCollector(parameter);

        // Object chain: object -> activity state -> view state -> view tree
        Collector activityView = new ViewTreeCollector(noop);

        Collector viewState = new ViewStateCollector(activityView);
        Collector activityState = new ActivityStateCollector(viewState);
        // Both names refer to the same instance, so the parameter and field sections run the
        // identical chain.
        objectChain = objectCollector = new ObjectCollector(activityState);
    }

    private Collector next;

    public Collector() {
    }

    public Collector(Collector next) {
        this.next = next;
    }

    protected abstract String describe(DebugSink debugSink, Annotation taAnnotation, Method method, Object[] args, DebugContext context);

    /**
     * If the sink returns false, the rest of the chain is skipped; DEFAULT_SINK always returns
     * true, so with it every link runs.
     */
    public void collect(DebugSink sink, Annotation taAnnotation, Method method, Object[] args, DebugContext context) {

        if (!sink.accept(describe(sink, taAnnotation, method, args, context))) {
            return;
        }

        if (hasNext()) {
            collectNext(sink, taAnnotation, method, args, context);
        }
    }

    private void collectNext(DebugSink sink, Annotation taAnnotation, Method method, Object[] args, DebugContext context) {
        if (next != null) {
            next.collect(sink, taAnnotation, method, args, context);
        }
    }

    protected static String getName2(DebugContext context) {
        return context.getString("name", null);
    }

    private boolean hasNext() {
        return next != null;
    }

    public static Collector methodCollector() {
        return methodSection;
    }

    public static Collector parameterCollector() {
        return parameterSection;
    }

    public static Collector fieldCollector() {
        return fieldSection;
    }
}

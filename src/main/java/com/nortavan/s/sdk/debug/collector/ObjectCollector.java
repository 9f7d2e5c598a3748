/*
 * Describes the first argument when the annotation is an ObjectLog and, with expandFields set,
 * lists every field declared directly on its class with its current value. For each annotated
 * field it opens a field section, passing the field name in a fresh context and the field value as
 * the sole argument, which repeats the object chain one level down. A null target or any other
 * annotation yields the EMTPY marker.
 */
package com.nortavan.s.sdk.debug.collector;

import com.nortavan.s.sdk.common.util.DebugContext;
import com.nortavan.s.sdk.common.util.DefaultDebugContext;
import com.nortavan.sdk.debug.DebugSink;
import com.nortavan.s.sdk.debug.annotation.ObjectLog;
import com.nortavan.s.sdk.debug.annotation.walk.FieldWalker;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObjectCollector extends Collector {
    public ObjectCollector(Collector next) {
        super(next);
    }

    @Override
    public String describe(DebugSink sink, Annotation annotation, final Method method, Object[] args, DebugContext context) {
        if (annotation == null || !(annotation instanceof ObjectLog)) {
            return "EMTPY";
        }

        ObjectLog objectLog = (ObjectLog) annotation;
        final Object target = args[0];

        final StringBuilder builder = new StringBuilder();
        builder.append("ObjectCollector [");
        builder.append("desc = " + objectLog.description()).append(",");
        if (target == null) {
            return "EMTPY";
        }

        try {
            if (objectLog.expandFields()) {
                // getDeclaredFields covers only the class itself, not its superclasses, and
                // includes private and static fields.
                final Field[] fields = target.getClass().getDeclaredFields();
                if (fields != null) {
                    builder.append("class = ").append(target.getClass().getSimpleName()).append(",");
                    builder.append("field size = ").append(fields.length).append(",");

                    for (int j = 0; j < fields.length; j++) {

                        final Field fieldItem = fields[j];
                        // setAccessible allows private fields to be read; if get still fails, the
                        // value is logged as null.
                        fieldItem.setAccessible(true);

                        final String fieldName = fieldItem.getName();
                        Object fieldValue = null;

                        try {
                            fieldValue = fieldItem.get(target);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        builder.append("field[name = " + fieldName + ",value = " + (fieldValue == null ? "null" : fieldValue) + "]");
                        builder.append("\n");

                        // The value is copied into a final local so the anonymous visitor can use
                        // it, because FieldWalker passes null as the value.
                        final Object captured = fieldValue;
                        new FieldWalker(target, fieldItem).walk(new FieldWalker.AnnotationVisitor() {

                            @Override
                            public void visit(Annotation annotation, Object value) {
                                // Every annotation on the field, not only ObjectLog, starts a
                                // field section with a heading; the collectors shown here return
                                // EMTPY for annotations they do not handle.
                                DebugContext ctx = new DefaultDebugContext();
                                ctx.append("name", fieldName);
                                Collector.fieldCollector().collect(DebugSink.DEFAULT_SINK, annotation, method, new Object[]{captured}, ctx);
                            }
                        });
                    }
                } else {
                    builder.append("not found fields");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage()).append(",");
            if (target != null) {
                builder.append(target.toString());
            }
        }

        builder.append("]");
        return builder.toString();
    }
}

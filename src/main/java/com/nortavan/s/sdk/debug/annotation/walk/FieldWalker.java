/*
 * Hands each runtime-visible annotation of one reflected field to a visitor, in the order
 * getAnnotations returns them. The value argument is always null, so callers that need the field
 * value capture it themselves.
 */
package com.nortavan.s.sdk.debug.annotation.walk;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class FieldWalker {

    private Field field;
    private Object target;

    public FieldWalker(Object target, Field field) {
        this.field = field;
        this.target = target;
    }

    public void walk(AnnotationVisitor visitor) {
        if (visitor == null) {
            return;
        }

        Annotation[] annotations = field.getAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            visitor.visit(annotations[i], null);
        }
    }

    public interface AnnotationVisitor {
        void visit(Annotation annotation, Object value);
    }
}

/*
 * Runtime-visible marker on a field or parameter that carries logging switches; enabled and
 * recursive both default to false, and description defaults to empty.
 */
package com.nortavan.s.sdk.debug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface FieldLog {

    boolean enabled() default false;

    /**
     * 是否需要递归循环迭代
     */
    boolean recursive() default false;

    String description() default "";
}

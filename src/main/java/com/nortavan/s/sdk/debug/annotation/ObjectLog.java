/*
 * Runtime-visible marker on a field or parameter that ObjectCollector reports; expandFields, false
 * by default, makes it list the target's declared fields.
 */
package com.nortavan.s.sdk.debug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface ObjectLog {

    String description() default "";

    boolean expandFields() default false;
}

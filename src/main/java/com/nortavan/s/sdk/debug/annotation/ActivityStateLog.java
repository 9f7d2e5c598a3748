/*
 * Runtime-visible marker on a field or parameter asking for Activity state logging; it stays off
 * unless enabled is set to true.
 */
package com.nortavan.s.sdk.debug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface ActivityStateLog {

    String description() default "";

    boolean enabled() default false;
}

/*
 * Runtime-visible method marker whose stack, process, methodArgs and memory switches each turn on
 * the matching collector in the method chain; every switch defaults to false.
 */
package com.nortavan.s.sdk.debug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodProbe {

    boolean tracing() default false;

    boolean stack() default false;

    boolean process() default false;

    boolean methodArgs() default false;

    boolean memory() default false;

    int bufferSize() default 256;
}

/*
 * Builds a dynamic proxy over the listener's public interfaces. Calls to void methods are handed
 * to MainHandler, while calls that return a value run on the caller's thread. Both paths reach the
 * listener through call, which unwraps reflection's exception wrapper.
 */
package com.nortavan.s.sdk.common.listener;

import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.common.runtime.MainHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a client listener so its callbacks run on the main thread, whichever thread the SDK
 * calls them from. The wrapper has every public interface of the listener.
 */
public final class ListenerAdapter {

    private ListenerAdapter() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends AdListeneable> T adapt(final T listener) {
        if (listener == null) {
            return null;
        }
        // Interfaces are gathered from the class and each superclass. The LinkedHashSet drops
        // repeats, since Proxy rejects duplicate interfaces.
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                // Non-public interfaces are skipped, as Proxy would require them all to share one
                // package.
                if (Modifier.isPublic(i.getModifiers())) {
                    interfaces.add(i);
                }
            }
        }
        return (T) Proxy.newProxyInstance(listener.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // Object methods (equals, hashCode, toString) and methods with a result
                        // run directly, since their value must be returned to the caller.
                        if (method.getDeclaringClass() == Object.class || method.getReturnType() != void.class) {
                            return call(listener, method, args);
                        }
                        // Arguments are passed to the Runnable as they are, without copying. The
                        // proxy then returns null, as a void method has no result.
                        MainHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    call(listener, method, args);
                                } catch (Throwable t) {
                                    // A listener's exception is rethrown from the Runnable wrapped
                                    // in a RuntimeException.
                                    throw new RuntimeException(t);
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the listener's own exception instead of reflection's
            // InvocationTargetException.
            throw e.getCause();
        }
    }
}

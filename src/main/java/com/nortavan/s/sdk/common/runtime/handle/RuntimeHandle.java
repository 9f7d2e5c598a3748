/*
 * Hands out named runtime handles, one instance per key. The constructor is package-private, so
 * callers outside the package get handles through Registry.getHandle, which builds a handle on
 * first use and hands back the same one after.
 */
package com.nortavan.s.sdk.common.runtime.handle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A named handle of the SDK's runtime, one per key.
 */
public class RuntimeHandle {

    private final String key;

    RuntimeHandle(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "RuntimeHandle{" + key + "}";
    }

    public static final class Registry {

        private final ConcurrentHashMap<String, RuntimeHandle> handles = new ConcurrentHashMap<>();

        public RuntimeHandle getHandle(String key) {
            RuntimeHandle handle = handles.get(key);
            if (handle == null) {
                // When two threads miss at once, putIfAbsent keeps only the first handle, and the
                // re-read makes both threads return that one.
                handles.putIfAbsent(key, new RuntimeHandle(key));
                handle = handles.get(key);
            }
            return handle;
        }
    }
}

package com.nortavan.s.sdk.view.strategy;

/**
 * The Java side of the SDK's native strategy library. That library can't load on a JVM and is not
 * in this build, so its debug handle, which its debug init sets, stays 0 here.
 */
public final class SIndexNative {

    /**
     * It is volatile, so a value set by the debug init on another thread is seen at once.
     */
    public static volatile long sDebugPtr;

    private SIndexNative() {
    }
}

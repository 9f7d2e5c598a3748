package com.nortavan.s.sdk.common.util;

/**
 * Named values that travel with one pass of the debug collectors, such as the name of the field
 * being described.
 */
public interface DebugContext {

    /**
     * defValue when the key was never appended.
     */
    String getString(String key, String defValue);

    void append(String key, String value);
}

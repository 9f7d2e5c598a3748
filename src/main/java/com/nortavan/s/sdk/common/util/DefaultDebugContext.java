package com.nortavan.s.sdk.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A DebugContext kept in a map; a later append of a key replaces the earlier value.
 */
public class DefaultDebugContext implements DebugContext {

    /**
     * Not synchronized; one context serves one pass of the collectors.
     */
    private final Map<String, String> values = new HashMap<>();

    @Override
    public String getString(String key, String defValue) {
        // A null stored by append also reads back as defValue.
        String value = values.get(key);
        return value == null ? defValue : value;
    }

    @Override
    public void append(String key, String value) {
        values.put(key, value);
    }
}

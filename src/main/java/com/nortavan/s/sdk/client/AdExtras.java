package com.nortavan.s.sdk.client;

/**
 * Extra values of a loaded ad, read by key.
 */
public interface AdExtras {

    /**
     * Answers every key with the caller's default, for ads without extras.
     */
    AdExtras EMPTY = new AdExtras() {
        @Override
        public String getStringExtra(String key, String defaultValue) {
            return defaultValue;
        }
    };

    String getStringExtra(String key, String defaultValue);
}

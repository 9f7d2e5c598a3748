package com.nortavan.s.sdk.client;

/**
 * Marker for every listener a client hands to an ad load.
 */
public interface AdListeneable {
}

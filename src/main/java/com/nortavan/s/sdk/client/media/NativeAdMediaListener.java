package com.nortavan.s.sdk.client.media;

/**
 * Listener of an ad's media (video) events.
 */
public interface NativeAdMediaListener {
}

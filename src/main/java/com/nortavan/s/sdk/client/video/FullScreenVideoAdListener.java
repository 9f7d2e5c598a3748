/*
 * Listener for full-screen video ads; it carries only an error callback.
 */
package com.nortavan.s.sdk.client.video;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;

public interface FullScreenVideoAdListener extends AdListeneable {

    void onAdError(AdError adError);
}

/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): events
 * of a bound ApiNativeAd.
 */
package com.nortavan.s.api.nativead;

import com.nortavan.s.api.error.ApiError;

public interface ApiAdInteractionListener {

    void onAdExposed();

    void onAdClicked();

    void onAdError(ApiError error);
}

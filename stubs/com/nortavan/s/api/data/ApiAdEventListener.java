/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): events
 * of a bound ApiAdData.
 */
package com.nortavan.s.api.data;

import com.nortavan.s.api.error.ApiError;

public interface ApiAdEventListener {

    void onExposed();

    void onClicked();

    void onError(ApiError error);
}

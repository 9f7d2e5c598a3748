/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): the
 * answer to a DspRequest feed load.
 */
package com.nortavan.s.api.nativead;

import com.nortavan.s.api.error.ApiError;

import java.util.List;

public interface ApiFeedListener {

    void onAdLoaded(List<ApiNativeAd> ads);

    void onNoAd(ApiError error);
}

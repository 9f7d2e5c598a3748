/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): the
 * answer to an ApiRequest load.
 */
package com.nortavan.s.api.data;

import com.nortavan.s.api.error.ApiError;

import java.util.List;

public interface ApiLoadListener {

    void onAdLoaded(List<ApiAdData> ads);

    void onAdError(ApiError error);
}

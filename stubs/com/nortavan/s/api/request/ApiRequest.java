/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): a load
 * answers on the main thread with as many plain ads as asked for the slot, or an error when there
 * is no slot id.
 */
package com.nortavan.s.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortavan.s.api.data.ApiAdData;
import com.nortavan.s.api.data.ApiLoadListener;
import com.nortavan.s.api.error.ApiError;

import java.util.ArrayList;
import java.util.List;

public class ApiRequest {

    public static String oaId;

    private final String slotId;
    private final int requestCount;

    private ApiRequest(ApiRequestBuilder builder) {
        this.slotId = builder.slotId;
        this.requestCount = builder.requestCount;
    }

    public void load(final ApiLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slotId)) {
                    listener.onAdError(new ApiError(40001, "no slot id"));
                    return;
                }
                List<ApiAdData> ads = new ArrayList<>();
                for (int i = 0; i < requestCount; i++) {
                    ads.add(new ApiAdData(slotId, i));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public static class ApiRequestBuilder {

        private String slotId;
        private int requestCount = 1;

        public ApiRequestBuilder(Context context) {
        }

        public ApiRequestBuilder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public ApiRequestBuilder setRequestCount(int requestCount) {
            this.requestCount = requestCount;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}

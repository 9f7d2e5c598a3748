/*
 * Stand-in for the client of the ad SDK's DSP server (not reachable from this build): a feed load
 * answers on the main thread with as many plain native ads as asked for the code id, or an error
 * when the app id or code id is missing.
 */
package com.nortavan.s.dsp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.nativead.ApiFeedListener;
import com.nortavan.s.api.nativead.ApiNativeAd;

import java.util.ArrayList;
import java.util.List;

public class DspRequest {

    private final String appId;
    private final String codeId;
    private final int adCount;

    private DspRequest(Builder builder) {
        this.appId = builder.appId;
        this.codeId = builder.codeId;
        this.adCount = builder.adCount;
    }

    public void loadFeedListNativeAd(final ApiFeedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)) {
                    listener.onNoAd(new ApiError(40001, "no app id or code id"));
                    return;
                }
                List<ApiNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < adCount; i++) {
                    ads.add(new ApiNativeAd(codeId, i));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public static class Builder {

        private String appId;
        private String codeId;
        private int adCount = 1;

        public Builder(Context context) {
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public DspRequest build() {
            return new DspRequest(this);
        }
    }
}

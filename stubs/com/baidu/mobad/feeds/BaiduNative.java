package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu feed ad SDK's loader, an ad service that is not rebuilt: a request
 * answers on the main thread with one plain ad built from the ad place id (a title and images
 * under http://ad.example/baidu/&lt;id&gt;/), or fails when no id is given, so the app's display,
 * click and failure paths run. Impressions and clicks go nowhere.
 */
public class BaiduNative {
    private final String placeId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.placeId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placeId)) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(Collections.<NativeResponse>singletonList(new PlainResponse(placeId)));
                }
            }
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode code);
    }

    /** One plain ad. */
    static class PlainResponse implements NativeResponse {
        final String placeId;

        PlainResponse(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public String getTitle() {
            return "Ad " + placeId;
        }

        @Override
        public String getDesc() {
            return "A plain ad: " + placeId;
        }

        @Override
        public String getImageUrl() {
            return "http://ad.example/baidu/" + placeId + "/image.png";
        }

        @Override
        public String getIconUrl() {
            return "http://ad.example/baidu/" + placeId + "/icon.png";
        }

        @Override
        public boolean isDownloadApp() {
            return false;
        }

        @Override
        public boolean isAdAvailable(Context context) {
            return true;
        }

        @Override
        public void recordImpression(View view) {
        }

        @Override
        public void handleClick(View view) {
        }
    }
}

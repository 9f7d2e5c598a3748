/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): one plain
 * DSP native ad built from the request's code id and its place in the answer.
 */
package com.nortavan.s.api.nativead;

import android.view.View;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.view.ApiViewStatusLayout;

import java.util.Collections;
import java.util.List;

public class ApiNativeAd {

    private final String codeId;
    private final int index;
    private volatile boolean recycled;

    public ApiNativeAd(String codeId, int index) {
        this.codeId = codeId;
        this.index = index;
    }

    public String getTitle() {
        return "DSP ad " + (index + 1) + " of " + codeId;
    }

    public String getDesc() {
        return "A DSP ad of " + codeId;
    }

    public List<String> getImageList() {
        return Collections.singletonList("http://ad.example/dsp/" + codeId + "/" + index + ".png");
    }

    public String getIconUrl() {
        return "http://ad.example/dsp/" + codeId + "/icon.png";
    }

    public boolean isAppAd() {
        return false;
    }

    /**
     * Wraps the view for the ad; null, after an error to the listener, once recycled.
     */
    public View bindView(View view, List<View> clickableViews, final ApiAdInteractionListener listener) {
        if (recycled) {
            listener.onAdError(new ApiError(40002, "ad recycled"));
            return null;
        }
        return ApiViewStatusLayout.wrap(view, clickableViews, new Runnable() {
            @Override
            public void run() {
                listener.onAdExposed();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        });
    }

    public void recycle() {
        recycled = true;
    }
}

/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): one plain
 * ad built from the request's slot id and its place in the answer.
 */
package com.nortavan.s.api.data;

import android.view.View;

import com.nortavan.s.api.error.ApiError;
import com.nortavan.s.api.view.ApiViewStatusLayout;

import java.util.Collections;
import java.util.List;

public class ApiAdData {

    private final String slotId;
    private final int index;
    private volatile boolean recycled;

    public ApiAdData(String slotId, int index) {
        this.slotId = slotId;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + (index + 1) + " of " + slotId;
    }

    public String getDesc() {
        return "An ad of slot " + slotId;
    }

    public List<String> getImageList() {
        return Collections.singletonList("http://ad.example/" + slotId + "/" + index + ".png");
    }

    public String getIconUrl() {
        return "http://ad.example/" + slotId + "/icon.png";
    }

    public boolean isAppAd() {
        return false;
    }

    /**
     * Wraps the view for the ad; null, after an error to the listener, once recycled.
     */
    public View bind(View view, List<View> clickableViews, final ApiAdEventListener listener) {
        if (recycled) {
            listener.onError(new ApiError(40002, "ad recycled"));
            return null;
        }
        return ApiViewStatusLayout.wrap(view, clickableViews, new Runnable() {
            @Override
            public void run() {
                listener.onExposed();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onClicked();
            }
        });
    }

    public void recycle() {
        recycled = true;
    }
}

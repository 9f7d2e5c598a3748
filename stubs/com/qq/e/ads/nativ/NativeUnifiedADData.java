/*
 * Stand-in for the GDT (Tencent ads) SDK's feed ad, an ad service that is not rebuilt: a plain ad
 * with a title and images under http://ad.example/gdt/<place id>/. Bound to a view, it reports
 * its exposure at once and a click when one of the clickable views is tapped.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {

    private final String posId;
    private final int index;
    private NativeADEventListener listener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + posId + "-" + index;
    }

    public String getDesc() {
        return "A plain ad: " + posId;
    }

    public String getImgUrl() {
        return "http://ad.example/gdt/" + posId + "/" + index + ".png";
    }

    public String getIconUrl() {
        return "http://ad.example/gdt/" + posId + "/icon.png";
    }

    /**
     * Always false here; the GDT SDK reports true for ads that download an app.
     */
    public boolean isAppAd() {
        return false;
    }

    public int getPictureWidth() {
        return 640;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /**
     * No ad logo is added here; the GDT SDK places its logo with logoParams.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                }
            });
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADExposed();
                }
            }
        });
    }
}

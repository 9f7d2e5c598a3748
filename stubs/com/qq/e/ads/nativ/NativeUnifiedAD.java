/*
 * Stand-in for the GDT (Tencent ads) SDK's feed loader, an ad service that is not rebuilt: a load
 * answers on the main thread with that many plain ads for the place id, or no ad when the
 * request names no place id.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Activity activity, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(final int count) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5004, "no place id"));
                    return;
                }
                // Exactly count ads always come back here; the GDT SDK may return fewer than
                // asked, or none.
                List<NativeUnifiedADData> ads = new ArrayList<NativeUnifiedADData>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeUnifiedADData(posId, i));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}

/*
 * Stand-in for the Baidu ads SDK's interstitial ad, an ad service that is not rebuilt: a load is
 * ready on the main thread (or fails when the request names no place id); shown, it is a plain
 * dialog whose tap is a click and whose closing dismisses the ad.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adPlaceId;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(adPlaceId);
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onAdReady();
                } else {
                    listener.onAdFailed("no place id");
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        view.setText("Ad " + adPlaceId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(InterstitialAd.this);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdPresent();
        }
    }
}

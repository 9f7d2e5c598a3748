/*
 * Stand-in for the GDT (Tencent ads) SDK's splash ad, an ad service that is not rebuilt: a plain
 * ad box shown in the container for three seconds (ticking each second), or no ad when the
 * request names no place id. A tap on it is a click.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long SHOW_MS = 3000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * skipView, appId and fetchDelay are ignored in this stub; GDT's SplashAD uses skipView as the
     * ad's skip button and fetchDelay as the time limit on fetching the ad.
     */
    public SplashAD(Activity activity, View skipView, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5004, "no place id"));
                    return;
                }
                TextView view = new TextView(activity);
                view.setText("Ad " + posId);
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(Color.LTGRAY);
                view.setTextColor(Color.BLACK);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                for (long left = SHOW_MS - 1000; left >= 0; left -= 1000) {
                    final long l = left;
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onADTick(l);
                            if (l == 0) {
                                listener.onADDismissed();
                            }
                        }
                    }, SHOW_MS - left);
                }
            }
        });
    }
}

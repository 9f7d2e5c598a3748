/*
 * Stand-in for the Baidu ads SDK's reward video, which no registry serves. load answers with a
 * plain ad for the place id (failing without an app sid or place id); show puts it over the
 * activity it was made with: a tap on it is a click, a tap on its close text plays it out and
 * closes it.
 */
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;

public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean showWanted;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(AdView.getAppSid()) || TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no app sid or ad place id");
                    return;
                }
                loaded = true;
                listener.onVideoDownloadSuccess();
                if (showWanted) {
                    doShow();
                }
            }
        });
    }

    /**
     * Shows once the load has finished.
     */
    public void show() {
        if (loaded) {
            doShow();
        } else {
            showWanted = true;
        }
    }

    private void doShow() {
        showWanted = false;
        listener.onAdShow();
        if (!(context instanceof Activity)) {
            return;
        }
        final ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        final FrameLayout video = new FrameLayout(context);
        video.setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        TextView text = new TextView(context);
        text.setText("reward video " + adPlaceId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        video.addView(text, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        video.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(video);
                listener.playCompletion();
                listener.onAdClose(1f);
            }
        });
        content.addView(video, new FrameLayout.LayoutParams(-1, -1));
    }
}

/*
 * MANAGER has no context. createAdNative gives a loader bound to the caller's context, which
 * FeedAd uses to build its views. Each load goes through answer, which posts to the main looper
 * and there runs either the success callback or onError(-1, ...) on every listener type the given
 * listener implements. feeds makes max(1, adCount) FeedAd objects, numbered from 0 in their image
 * addresses and from 1 in their titles. One FeedAd serves as feed, draw, express, splash and
 * reward ad. render, the splash view and showRewardVideoAd do nothing with a listener that was
 * never set.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Pangle (bytedance) ad SDK, which is an ad service and is not rebuilt: its
 * manager and loader answer each load on the main thread with plain ads built from the request
 * (a title and images under http://ad.example/tt/&lt;code id&gt;/), or with an error when the
 * request names no code id, so the app's display, click and failure paths run. Nothing is
 * reported anywhere, a click opens nothing, and a rewarded video is skipped (no reward).
 */
class PlainAds implements TTAdManager, TTAdNative {
    static final PlainAds MANAGER = new PlainAds(null);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    PlainAds(Context context) {
        this.context = context;
    }

    @Override
    public TTAdNative createAdNative(Context context) {
        return new PlainAds(context);
    }

    /** Runs the answer on the main thread: the ads, or an error when the slot has no code id. */
    private static void answer(final AdSlot slot, final Runnable ok, final Object listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(slot.codeId)) {
                    ok.run();
                    return;
                }
                if (listener instanceof FeedAdListener) ((FeedAdListener) listener).onError(-1, "no code id");
                if (listener instanceof DrawFeedAdListener) ((DrawFeedAdListener) listener).onError(-1, "no code id");
                if (listener instanceof NativeExpressAdListener) ((NativeExpressAdListener) listener).onError(-1, "no code id");
                if (listener instanceof SplashAdListener) ((SplashAdListener) listener).onError(-1, "no code id");
                if (listener instanceof RewardVideoAdListener) ((RewardVideoAdListener) listener).onError(-1, "no code id");
            }
        });
    }

    private List<FeedAd> feeds(AdSlot slot) {
        List<FeedAd> ads = new ArrayList<FeedAd>();
        for (int i = 0; i < Math.max(1, slot.adCount); i++) {
            ads.add(new FeedAd(context, slot.codeId, i));
        }
        return ads;
    }

    @Override
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, new Runnable() {
            @Override
            public void run() {
                listener.onFeedAdLoad(new ArrayList<TTFeedAd>(feeds(slot)));
            }
        }, listener);
    }

    @Override
    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        answer(slot, new Runnable() {
            @Override
            public void run() {
                listener.onDrawFeedAdLoad(new ArrayList<TTDrawFeedAd>(feeds(slot)));
            }
        }, listener);
    }

    @Override
    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                for (FeedAd ad : feeds(slot)) {
                    ads.add(ad);
                }
                listener.onNativeExpressAdLoad(ads);
            }
        }, listener);
    }

    /**
     * timeoutMs is ignored here, unlike the SDK, which gives up on the load and calls onTimeout
     * once that time has passed.
     */
    @Override
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        answer(slot, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new FeedAd(context, slot.codeId, 0));
            }
        }, listener);
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, new Runnable() {
            @Override
            public void run() {
                FeedAd ad = new FeedAd(context, slot.codeId, 0);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
            }
        }, listener);
    }

    /** One plain ad; it serves as each kind of ad the app loads. */
    static class FeedAd implements TTDrawFeedAd, TTNativeExpressAd, TTSplashAd, TTRewardVideoAd {
        final Context context;
        final String title;
        final String base;
        ExpressAdInteractionListener expressListener;
        TTSplashAd.AdInteractionListener splashListener;
        RewardAdInteractionListener rewardListener;

        FeedAd(Context context, String codeId, int index) {
            this.context = context;
            title = "Ad " + codeId + " #" + (index + 1);
            base = "http://ad.example/tt/" + codeId + "/" + index;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return "A plain ad: " + title;
        }

        @Override
        public String getButtonText() {
            return "Open";
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(base + "_icon.png");
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(base + ".png"));
        }

        @Override
        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_BROWSER;
        }

        @Override
        public int getImageMode() {
            return 3;
        }

        /** A grey box with the title: the ad's own view. */
        View makeView() {
            TextView view = new TextView(context);
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.LTGRAY);
            view.setTextColor(Color.BLACK);
            return view;
        }

        @Override
        public View getAdView() {
            return makeView();
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, TTNativeAd.AdInteractionListener listener) {
            registerViewForInteraction(container, Collections.singletonList(clickView),
                    Collections.<View>emptyList(), listener);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                final TTNativeAd.AdInteractionListener listener) {
            listener.onAdShow(this);
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClicked(view, FeedAd.this);
                    }
                });
            }
            for (View v : creativeViews) {
                if (v != null) v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdCreativeClick(view, FeedAd.this);
                    }
                });
            }
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            expressListener = listener;
        }

        /** Renders on the main thread and hands the view over through onRenderSuccess. */
        @Override
        public void render() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (expressListener == null) return;
                    final View view = makeView();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expressListener.onAdClicked(v, getInteractionType());
                        }
                    });
                    // onRenderSuccess always gets 350 by 350 here, whatever the slot asked for,
                    // while the SDK reports the size the express view was rendered at.
                    expressListener.onRenderSuccess(view, 350, 350);
                }
            });
        }

        /** The splash view tells the listener it is shown once on screen, and times out 3 s later. */
        @Override
        public View getSplashView() {
            final View view = makeView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (splashListener != null) splashListener.onAdClicked(v, getInteractionType());
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (splashListener == null) return;
                    splashListener.onAdShow(v, getInteractionType());
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            splashListener.onAdTimeOver();
                        }
                    }, 3000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return view;
        }

        @Override
        public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
            splashListener = listener;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            rewardListener = listener;
        }

        /** No video plays here: the ad shows, is skipped and closes, with no reward. */
        @Override
        public void showRewardVideoAd(Activity activity) {
            if (rewardListener == null) return;
            rewardListener.onAdShow();
            rewardListener.onSkippedVideo();
            rewardListener.onAdClose();
        }
    }
}

package com.duoduo.dynamicdex;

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

import com.duoduo.mobads.baidu.IBaiduNative;
import com.duoduo.mobads.baidu.IBaiduNativeNetworkListener;
import com.duoduo.mobads.baidu.IInterstitialAd;
import com.duoduo.mobads.baidu.IInterstitialAdListener;
import com.duoduo.mobads.baidu.INativeErrorCode;
import com.duoduo.mobads.baidu.INativeResponse;
import com.duoduo.mobads.baidu.ISplashAdListener;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.IGdtNativeAd;
import com.duoduo.mobads.gdt.IGdtNativeAdDataRef;
import com.duoduo.mobads.gdt.IGdtNativeAdListener;
import com.duoduo.mobads.gdt.splash.IGdtSplashAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the duoduo ad loader, which loads the GDT and Baidu ad SDKs at run time; ad
 * services are not rebuilt. Each load answers on the main thread with plain ads built from the
 * request (a title and images under http://ad.example/dd/&lt;ad id&gt;/), and fails when no ad id
 * is given, so the app's display, click and failure paths run. A splash shows a grey box with
 * its id for 3 s; an interstitial is ready as soon as it is loaded. Nothing is reported anywhere.
 */
public class DuoMobAdUtils {
    public static final DuoMobAdUtils Ins = new DuoMobAdUtils();
    public final Gdt GdtIns = new Gdt();
    public final Baidu BaiduIns = new Baidu();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static View box(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        return view;
    }

    public static class Gdt {
        public IGdtNativeAd getNativeAd(Context context, String appId, final String adId,
                final IGdtNativeAdListener listener) {
            return new IGdtNativeAd() {
                @Override
                public void loadAD(final int count) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(adId)) {
                                listener.onNoAD(new IGdtAdError() {
                                });
                                return;
                            }
                            List<IGdtNativeAdDataRef> ads = new ArrayList<IGdtNativeAdDataRef>();
                            // Exactly count ads always come back, one per index, unlike the GDT
                            // loader, which may return fewer ads than asked for.
                            for (int i = 0; i < count; i++) {
                                ads.add(new GdtAd(adId, i));
                            }
                            listener.onADLoaded(ads);
                        }
                    });
                }
            };
        }

        public Splash getSplashAd(Context context, String appId, String adId, IGdtSplashAdListener listener) {
            return new Splash(context, adId, listener);
        }
    }

    /** A GDT splash: shown in the container given to fetchAndShowIn. */
    public static class Splash {
        private final Context context;
        private final String adId;
        private final IGdtSplashAdListener listener;

        Splash(Context context, String adId, IGdtSplashAdListener listener) {
            this.context = context;
            this.adId = adId;
            this.listener = listener;
        }

        public void fetchAndShowIn(final ViewGroup container) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(adId)) {
                        listener.onNoAD(new IGdtAdError() {
                        });
                        return;
                    }
                    View view = box(context, "Ad " + adId);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onADClicked();
                        }
                    });
                    container.addView(view);
                    listener.onADPresent();
                    listener.onADExposure();
                    // The splash always ends after a fixed 3000 ms and onADTick is never called,
                    // unlike GDT's splash, which reports its countdown through onADTick.
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onADDismissed();
                        }
                    }, 3000);
                }
            });
        }
    }

    public static class Baidu {
        public IBaiduNative getNativeAdIns(Context context, String appId, final String adId,
                final IBaiduNativeNetworkListener listener) {
            return new IBaiduNative() {
                @Override
                public void makeRequest() {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(adId)) {
                                listener.onNativeFail(new INativeErrorCode() {
                                });
                            } else {
                                listener.onNativeLoad(Collections.<INativeResponse>singletonList(new Response(adId)));
                            }
                        }
                    });
                }
            };
        }

        public IInterstitialAd getInterstitialAdIns(Activity activity, String appId, final String adId) {
            return new IInterstitialAd() {
                IInterstitialAdListener listener;

                @Override
                public void setListener(IInterstitialAdListener listener) {
                    this.listener = listener;
                }

                @Override
                public void loadAd() {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) return;
                            if (TextUtils.isEmpty(adId)) listener.onAdFailed("no ad id");
                            else listener.onAdReady();
                        }
                    });
                }
            };
        }

        /**
         * canClick is ignored: the box below always takes clicks, unlike Baidu's splash, where
         * canClick decides whether the ad can be clicked.
         */
        public void getSplashAd(final Context context, final ViewGroup container, final ISplashAdListener listener,
                String appId, final String adId, boolean canClick) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(adId)) {
                        listener.onAdFailed("no ad id");
                        return;
                    }
                    View view = box(context, "Ad " + adId);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClick();
                        }
                    });
                    container.addView(view);
                    listener.onAdPresent();
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdDismissed();
                        }
                    }, 3000);
                }
            });
        }
    }

    /** One plain Baidu feed ad. */
    /** A plain GDT feed ad of the loader: texts and images from its ad id and place. */
    static class GdtAd implements IGdtNativeAdDataRef {
        private final String adId;
        private final int index;

        GdtAd(String adId, int index) {
            this.adId = adId;
            this.index = index;
        }

        @Override
        public String getTitle() {
            return "Ad " + adId + "-" + index;
        }

        @Override
        public String getDesc() {
            return "A plain ad: " + adId;
        }

        @Override
        public String getImgUrl() {
            return "http://ad.example/ddgdt/" + adId + "/" + index + ".png";
        }

        @Override
        public String getIconUrl() {
            return "http://ad.example/ddgdt/" + adId + "/icon.png";
        }

        @Override
        public boolean isAPP() {
            return false;
        }

        @Override
        public void onExposured(View view) {
        }

        @Override
        public void onClicked(View view) {
        }
    }

    static class Response implements INativeResponse {
        private final String adId;

        Response(String adId) {
            this.adId = adId;
        }

        @Override
        public String getTitle() {
            return "Ad " + adId;
        }

        @Override
        public String getDesc() {
            return "A plain ad: " + adId;
        }

        @Override
        public String getImageUrl() {
            return "http://ad.example/dd/" + adId + "/image.png";
        }

        @Override
        public String getIconUrl() {
            return "http://ad.example/dd/" + adId + "/icon.png";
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

/*
 * Subclasses call startTimeout, start their source's load, then end it with showSplash or fail.
 * The finished flag makes the first of fail, dismiss or recycle final, so at most one "error" or
 * "dismiss" ends a load, and later callbacks do nothing. The timeout task, the countdown and the
 * two added views are the state that cancelTimeout and removeViews undo.
 */
package com.nortavan.s.sdk.view.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdType;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.NativeAdListener;
import com.nortavan.s.sdk.common.runtime.MainHandler;
import com.nortavan.s.sdk.common.runtime.event.AdEvent;
import com.nortavan.s.sdk.common.runtime.event.EventDispatcher;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.sdk.ads.SkipCountDownTimer;

import java.util.Collections;

/**
 * Base of the handlers that show a native ad themselves: the ad's text, a splash or banner in the
 * request's ad container, an interstitial or video over the activity. A splash or video runs for
 * five seconds under a skip button counting down; a banner or interstitial stays until its close
 * button is tapped. Sends "show" once it is in place, "exposure" and "click" as the ad reports
 * them, "completed" when a reward video has run its time, "dismiss" when skipped, closed or the
 * time is up, and "error" when it fails or does not arrive within the request's timeout.
 */
public abstract class SplashAdHandler extends BasicAdHandler {

    /**
     * Countdown length for timed types, in milliseconds; the countdown ticks every 1000 ms.
     */
    static final int SHOW_MS = 5000;

    private Runnable timeoutTask;
    private SkipCountDownTimer countDown;
    private View shownView;
    private TextView skipView;
    /**
     * Never reset, so one handler serves one load.
     */
    private boolean finished;

    /**
     * Fails the load when no ad has been shown once the request's timeout has passed.
     */
    protected void startTimeout(final AdComponent component) {
        int timeoutMs = adRequest.getTimeoutMs();
        // Zero or a negative value means no timeout: the load waits for its callback however long
        // it takes.
        if (timeoutMs <= 0) {
            return;
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                fail(component, new AdError(20, "splash ad timed out after " + adRequest.getTimeoutMs() + " ms"));
            }
        };
        MainHandler.postDelayed(timeoutTask, timeoutMs);
    }

    protected void fail(AdComponent component, AdError error) {
        if (finished) {
            return;
        }
        finished = true;
        cancelTimeout();
        EventDispatcher.dispatch(AdEvent.obtain("error", component, error));
    }

    protected void showSplash(final AdComponent component, NativeAdData ad) {
        if (finished || isRecycled()) {
            return;
        }
        cancelTimeout();
        final AdType adType = adRequest.getAdType();
        Activity activity = AdClientContext.getActivity(adRequest, null);
        // Splash and banner go into the container the caller set on the request. Interstitial and
        // video types cover the activity's content view, which needs an activity.
        ViewGroup container = adType == AdType.SPLASH || adType == AdType.BANNER ? adRequest.getAdContainer()
                : activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        if (container == null) {
            fail(component, new AdError(21, adType + " ad has no container or activity to show in"));
            return;
        }
        // A splash or reward video counts down and ends by itself; a banner or interstitial gets
        // the close label and stays until its button is tapped.
        boolean timed = adType != AdType.BANNER && adType != AdType.INTERSTITIAL;
        Context context = container.getContext();
        TextView content = new TextView(context);
        content.setText(ad.getTitle() + "\n" + ad.getDesc());
        content.setGravity(Gravity.CENTER);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.rgb(0x30, 0x4f, 0xa0));
        skipView = new TextView(context);
        skipView.setText(timed ? "跳过" : "关闭");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        skipView.setPadding(24, 12, 24, 12);

        ad.attach(activity);
        // content is both the ad's view and its only clickable view, and skipView goes in as the
        // close view. What gets added below is the returned view, not content.
        shownView = ad.bindView(content, null, null, Collections.<View>singletonList(content), skipView,
                new NativeAdListener() {
                    @Override
                    public void onADExposed() {
                        EventDispatcher.dispatch(AdEvent.obtain("exposure", component, null));
                    }

                    @Override
                    public void onADClicked() {
                        EventDispatcher.dispatch(AdEvent.obtain("click", component, null));
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        fail(component, adError);
                    }
                });
        // A null result ends the load with an error instead of adding nothing.
        if (shownView == null) {
            fail(component, new AdError(22, "splash ad could not be bound"));
            return;
        }
        container.addView(shownView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(component);
            }
        });
        countDown = new SkipCountDownTimer(new SkipCountDownTimer.SkipListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 4200 ms shows 5, 4000 shows 4, 1
                // shows 1, so the label never reads 0 while time remains.
                skipView.setText("跳过(" + (millisUntilFinished + 999) / 1000 + ")");
            }

            @Override
            public void onFinish2() {
                // "completed" goes out before dismiss, and only when nothing ended the load first,
                // since dismiss sets finished.
                if (adType == AdType.REWARD_VIDEO && !finished) {
                    EventDispatcher.dispatch(AdEvent.obtain("completed", component, null));
                }
                dismiss(component);
            }
        }, SHOW_MS, 1000);
        // The timer is built for every type but started only for timed ones, so banners and
        // interstitials end only through their button, an error or recycle.
        if (timed) {
            countDown.start();
        }
        // "show" comes after the views and countdown, so a listener reacting to it finds the ad
        // already in the container.
        EventDispatcher.dispatch(AdEvent.obtain("show", component, null));
    }

    /**
     * The shared ending for the skip button, the close button and the countdown: whichever comes
     * first removes the views and sends the single "dismiss".
     */
    private void dismiss(AdComponent component) {
        if (finished) {
            return;
        }
        finished = true;
        removeViews();
        EventDispatcher.dispatch(AdEvent.obtain("dismiss", component, null));
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            MainHandler.removeCallbacks(timeoutTask);
            // Nulled so later calls from showSplash, fail and recycle do nothing.
            timeoutTask = null;
        }
    }

    private void removeViews() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        // A view is removed only from a ViewGroup parent, so one never added, as after a failed
        // bind, is skipped.
        for (View view : new View[]{shownView, skipView}) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        shownView = null;
        skipView = null;
    }

    @Override
    public boolean recycle() {
        // Set first so that a load answer, timeout or countdown arriving after recycle sends
        // nothing; recycling itself sends no "dismiss".
        finished = true;
        cancelTimeout();
        removeViews();
        return super.recycle();
    }
}

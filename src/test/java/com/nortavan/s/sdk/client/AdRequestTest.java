package com.nortavan.s.sdk.client;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.test.SdkFixture;
import com.zenbedor.test.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout content;

    @Before
    public void setUp() {
        content = SdkFixture.startWithContent();
    }

    @Test
    public void splashAdIsShownInTheContainerAndReportsExposureClickAndDismiss() {
        final FrameLayout container = new FrameLayout(content.getContext());
        content.addView(container);
        AdRequest request = new AdRequest.Builder(content.getContext())
                .setCodeId("splash-code").setAdContainer(container).setTimeoutMs(5000).build();
        request.loadSplashAd(SdkFixture.recordingSplashListener(events));
        Loopers.runUntil(() -> events.contains("exposure"), 5000);
        assertEquals("show", events.get(0));

        TextView ad = SdkFixture.findText(container, "splash-code");
        assertNotNull(ad);
        ad.performClick();
        Loopers.runUntil(() -> events.contains("click"), 5000);
        SdkFixture.findText(container, "跳过").performClick();
        Loopers.runUntil(() -> events.contains("dismiss"), 5000);

        assertEquals(0, container.getChildCount());
        assertFalse(events.toString(), events.toString().contains("error"));
        request.recycle();
    }

    @Test
    public void feedListNativeAdsLoadBindToAViewAndReportExposureAndClick() {
        final List<NativeAdData> loaded = new ArrayList<>();
        new AdRequest.Builder(content.getContext().getApplicationContext()).setCodeId("feed-code").setAdRequestCount(2)
                .build().loadFeedListNativeAd(new FeedListNativeAdListener() {
                    @Override
                    public void onAdError(AdError adError) {
                        events.add("error " + adError.getCode());
                    }

                    @Override
                    public void onAdLoaded(List<NativeAdData> adList) {
                        loaded.addAll(adList);
                    }
                });
        Loopers.runUntil(() -> !loaded.isEmpty() || !events.isEmpty(), 5000);
        assertEquals(events.toString(), 2, loaded.size());
        NativeAdData ad = loaded.get(0);
        assertTrue(ad.getTitle(), ad.getTitle().contains("feed-code"));

        // Bound as the app's JuHeFeedAD binds it.
        FrameLayout root = new FrameLayout(content.getContext());
        TextView clickable = new TextView(content.getContext());
        root.addView(clickable);
        ad.attach((Activity) content.getContext());
        View target = ad.bindView(root, null, new FrameLayout.LayoutParams(0, 0),
                new ArrayList<>(Collections.<View>singletonList(clickable)), new NativeAdListener() {
                    @Override
                    public void onADExposed() {
                        events.add("exposed");
                    }

                    @Override
                    public void onADClicked() {
                        events.add("clicked");
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        events.add("error " + adError.getCode());
                    }
                });
        assertNotNull(target);
        content.addView(target);
        Loopers.runUntil(() -> events.contains("exposed"), 5000);
        clickable.performClick();
        assertEquals("[exposed, clicked]", events.toString());
    }

    @Test
    public void rewardVideoFromBaiduIsShownAndReportsItsEvents() {
        AdRequest request = SdkFixture.withConfigs(
                new AdRequest.Builder(content.getContext()).setCodeId("reward-code").build(),
                new AdConfig(1, "baidu-app", "baidu-place"));
        request.loadRewardVideoAd(new RewardVideoAdListener() {
            @Override
            public void onAdError(AdError adError) {
                events.add("error " + adError.getCode());
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismiss");
            }

            @Override
            public void onAdExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdVideoCompleted() {
                events.add("completed");
            }
        }, false);
        Loopers.runUntil(() -> events.contains("exposure") || !events.isEmpty() && events.get(0).startsWith("error"), 5000);
        View root = content.getRootView();
        SdkFixture.findText(root, "baidu-place").performClick();
        SdkFixture.findText(root, "关闭").performClick();
        Loopers.runUntil(() -> events.contains("dismiss"), 5000);

        assertEquals("[show, exposure, click, completed, dismiss]", events.toString());
        assertNull(SdkFixture.findText(root, "baidu-place"));
    }
}

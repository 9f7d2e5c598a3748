/*
 * Checks that when a config fails, the request passes on to the next config in its list, for a
 * splash ad and for a feed-list ad. Each test gives its request a list of configs through
 * SdkFixture.withConfigs and records listener calls as strings in events. The test thread polls
 * that list through Loopers.runUntil. setUp starts the SDK and an activity content frame before
 * every test.
 */
package com.nortavan.s.sdk.view.handler;

import android.widget.FrameLayout;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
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
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DefaultRetryPolicyTest {

    /**
     * Listener callbacks add to this list while the polling lambdas read it, so it is wrapped as
     * synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout content;

    @Before
    public void setUp() {
        content = SdkFixture.startWithContent();
    }

    @Test
    public void anErrorMovesTheSplashToTheNextConfig() {
        // The API config has no slot, so the API server refuses it; the DSP config is next.
        AdRequest request = SdkFixture.withConfigs(
                new AdRequest.Builder(content.getContext()).setCodeId("retry-code").setAdContainer(content).build(),
                new AdConfig(10086, "", ""), new AdConfig(105, "dsp-app", "dsp-slot"));
        request.loadSplashAd(SdkFixture.recordingSplashListener(events));
        // The wait stops at exposure, which means success, or at an error as the first event, so a
        // failure ends early instead of running the full 5000 ms.
        Loopers.runUntil(() -> events.contains("exposure") || !events.isEmpty() && events.get(0).startsWith("error"), 5000);

        // No error entry appears: the refusal of the first config never reached the listener.
        assertEquals("[show, exposure]", events.toString());
        // The DSP ad's text shown inside the content shows that the second config supplied the ad.
        assertNotNull(SdkFixture.findText(content, "DSP ad 1 of dsp-slot"));
        request.recycle();
        // Recycling the request removes the splash views it added to the container.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void whenEveryConfigFailsTheLastErrorReachesTheListenerOnce() {
        AdRequest request = SdkFixture.withConfigs(
                new AdRequest.Builder(content.getContext()).setCodeId("failing-code").build(),
                new AdConfig(10086, "", ""), new AdConfig(106, "", "nothing"), new AdConfig(105, "", "dsp-slot"));
        request.loadFeedListNativeAd(new FeedListNativeAdListener() {
            @Override
            public void onAdError(AdError adError) {
                events.add("error " + adError.getCode());
            }

            @Override
            public void onAdLoaded(List<NativeAdData> adList) {
                events.add("loaded");
            }
        });
        // Only the first event is awaited; the assertion then requires that it is the only one and
        // that it carries the last config's code.
        Loopers.runUntil(() -> !events.isEmpty(), 5000);

        // API refused (40001), no handler for source 106 (11), DSP without an app id (40001).
        assertEquals("[error 40001]", events.toString());
    }
}

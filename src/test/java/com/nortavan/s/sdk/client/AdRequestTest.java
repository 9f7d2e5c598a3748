/*
 * Drives the ad SDK's request paths under Robolectric against a fixture SDK, checking which
 * callbacks each ad format reports and which views it leaves behind. Each test records listener
 * callbacks as strings in the shared events list and pumps the main looper until an expected entry
 * appears or five seconds pass. It then taps the ad's text views to trigger clicks and closes.
 * setUp starts the fixture with a content frame that ads attach to or sit over. Some formats load
 * through AdRequest, others through the AdLoader found by ServiceLocator.
 */
package com.nortavan.s.sdk.client;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortavan.s.sdk.adloader.AdLoader;
import com.nortavan.s.sdk.client.banner.BannerAdListener;
import com.nortavan.s.sdk.client.data.AdDataListener;
import com.nortavan.s.sdk.client.data.BindParameters;
import com.nortavan.s.sdk.client.data.MultiAdData;
import com.nortavan.s.sdk.client.data.MultiAdDataLoadListener;
import com.nortavan.s.sdk.client.feedlist.AdView;
import com.nortavan.s.sdk.client.feedlist.FeedListAdListener;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.client.interstitial.InterstitialAdListener;
import com.nortavan.s.sdk.client.video.FullScreenVideoAdListener;
import com.nortavan.s.sdk.client.video.RewardVideoAdListener;
import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.test.SdkFixture;
import com.zenbedor.test.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework, views and main looper these tests run on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    /**
     * Synchronized so that appends from callbacks and reads by the polling conditions don't
     * interleave.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Replaced by setUp before each test, so views left by one test don't reach the next.
     */
    private FrameLayout content;

    @Before
    public void setUp() {
        content = SdkFixture.startWithContent();
    }

    @Test
    public void splashAdIsShownInTheContainerAndReportsExposureClickAndDismiss() {
        // The splash ad gets its own container so that the test can check the container empties on
        // dismiss.
        final FrameLayout container = new FrameLayout(content.getContext());
        content.addView(container);
        AdRequest request = new AdRequest.Builder(content.getContext())
                .setCodeId("splash-code").setAdContainer(container).setTimeoutMs(5000).build();
        request.loadSplashAd(SdkFixture.recordingSplashListener(events));
        // Waits for exposure; show must already be first in the list by then.
        Loopers.runUntil(() -> events.contains("exposure"), 5000);
        assertEquals("show", events.get(0));

        // The fixture renders each ad as text containing its code id, which is how tests find the
        // ad to tap.
        TextView ad = SdkFixture.findText(container, "splash-code");
        assertNotNull(ad);
        ad.performClick();
        Loopers.runUntil(() -> events.contains("click"), 5000);
        // Tapping the skip label should end the splash with a dismiss.
        SdkFixture.findText(container, "跳过").performClick();
        Loopers.runUntil(() -> events.contains("dismiss"), 5000);

        // The dismissed splash must leave the container empty, and no recorded entry may mention
        // an error.
        assertEquals(0, container.getChildCount());
        assertFalse(events.toString(), events.toString().contains("error"));
        request.recycle();
    }

    @Test
    public void feedListNativeAdsLoadBindToAViewAndReportExposureAndClick() {
        final List<NativeAdData> loaded = new ArrayList<>();
        // Loaded with the application context; the activity is only supplied later, through
        // attach.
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
        // Stops on loaded ads or on any error entry, so a failure shows the error text in the
        // assertion message.
        Loopers.runUntil(() -> !loaded.isEmpty() || !events.isEmpty(), 5000);
        // Two ads are expected because setAdRequestCount asked for two.
        assertEquals(events.toString(), 2, loaded.size());
        NativeAdData ad = loaded.get(0);
        assertTrue(ad.getTitle(), ad.getTitle().contains("feed-code"));

        // Bound as the app's JuHeFeedAD binds it.
        FrameLayout root = new FrameLayout(content.getContext());
        TextView clickable = new TextView(content.getContext());
        root.addView(clickable);
        // The ad is given the activity before bindView.
        ad.attach((Activity) content.getContext());
        // The clickable list names which views report clicks. bindView returns the view that must
        // be placed on screen.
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
        // Exposure is awaited only after the returned view joins the on-screen content.
        Loopers.runUntil(() -> events.contains("exposed"), 5000);
        clickable.performClick();
        // Exactly one exposure followed by one click, with no error entries.
        assertEquals("[exposed, clicked]", events.toString());
    }

    @Test
    public void rewardVideoIsShownOverTheActivityAndCompletesWhenItHasRunItsTime() {
        new AdRequest.Builder(content.getContext()).setCodeId("reward-code").build()
                .loadRewardVideoAd(SdkFixture.recording(RewardVideoAdListener.class, events, null), false);
        // Waits for exposure or any error, so an error still ends the wait and shows up in the
        // final assertion.
        Loopers.runUntil(() -> events.contains("onAdExposure") || events.toString().contains("onAdError"), 5000);
        View root = content.getRootView();
        // Searched from the root view because this ad sits over the activity rather than inside
        // content.
        SdkFixture.findText(root, "reward-code").performClick();
        // Advancing the clock five seconds lets the video run its time, which should bring
        // completion and then dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("[onAdShow, onAdExposure, onAdClicked, onAdVideoCompleted, onAdDismissed]", events.toString());
        assertNull(SdkFixture.findText(root, "reward-code"));
    }

    @Test
    public void bannerIsShownInTheContainerUntilClosed() {
        // The banner is placed into content itself, which is why content must be empty after it
        // closes.
        loader().loadBanner(new AdRequest.Builder(content.getContext()).setCodeId("banner-code").setAdContainer(content)
                .build(), SdkFixture.recording(BannerAdListener.class, events, null));
        Loopers.runUntil(() -> events.contains("onAdExposure") || events.toString().contains("onAdError"), 5000);
        SdkFixture.findText(content, "banner-code").performClick();
        // Ten idle seconds pass without a dismiss, so the banner stays until its close label is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SdkFixture.findText(content, "关闭").performClick();

        assertEquals("[onAdShow, onAdExposure, onAdClicked, onAdDismissed]", events.toString());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void interstitialIsShownOverTheActivityUntilClosed() {
        loader().loadInterstitial(new AdRequest.Builder(content.getContext()).setCodeId("interstitial-code").build(),
                SdkFixture.recording(InterstitialAdListener.class, events, null));
        Loopers.runUntil(() -> events.contains("onAdExposure") || events.toString().contains("onAdError"), 5000);
        View root = content.getRootView();
        SdkFixture.findText(root, "interstitial-code").performClick();
        // Click and close happen straight after each other, with no clock advance between them.
        SdkFixture.findText(root, "关闭").performClick();

        assertEquals("[onAdShow, onAdExposure, onAdClicked, onAdDismissed]", events.toString());
        assertNull(SdkFixture.findText(root, "interstitial-code"));
    }

    @Test
    public void fullScreenVideoIsShownOverTheActivityForItsTime() {
        loader().loadFullScreenVideo(new AdRequest.Builder(content.getContext()).setCodeId("video-code").build(),
                SdkFixture.recording(FullScreenVideoAdListener.class, events, null));
        View root = content.getRootView();
        // Ends the wait on either the ad view appearing or any event, so the next assertion can
        // report the events.
        Loopers.runUntil(() -> SdkFixture.findText(root, "video-code") != null || !events.isEmpty(), 5000);
        assertNotNull(events.toString(), SdkFixture.findText(root, "video-code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // After five idle seconds the video view is gone, and its listener received none of its
        // recorded callbacks.
        assertNull(SdkFixture.findText(root, "video-code"));
        assertEquals("[]", events.toString());
    }

    @Test
    public void feedListAdsAreViewsTheSdkRendersAndReportTheirEvents() {
        List<Object> loaded = new ArrayList<>();
        // This time the loaded list is passed in, so the recording listener collects the ads it
        // receives.
        loader().loadFeedList(new AdRequest.Builder(content.getContext()).setCodeId("list-code").setAdRequestCount(2)
                .build(), SdkFixture.recording(FeedListAdListener.class, events, loaded));
        // The first event, onAdLoaded, ends the wait.
        Loopers.runUntil(() -> !events.isEmpty(), 5000);
        assertEquals(events.toString(), 2, loaded.size());

        ((AdView) loaded.get(0)).bindAdData(new BindParameters(content, null, null, null, null), null);
        Loopers.runUntil(() -> events.contains("onADExposed"), 5000);
        // The first ad's text from the fixture, "Ad 1 of" followed by the code id.
        SdkFixture.findText(content, "Ad 1 of list-code").performClick();
        SdkFixture.findText(content, "关闭").performClick();

        assertEquals("[onAdLoaded, onADExposed, onAdClicked, onAdDismissed]", events.toString());
        // Closing must remove the rendered ad from content.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void multiLoadBringsNativeAdDataThatBindsAndReportsExposureAndClick() {
        List<Object> loaded = new ArrayList<>();
        loader().loadMulti(new AdRequest.Builder(content.getContext()).setCodeId("multi-code").setAdRequestCount(2)
                .build(), SdkFixture.recording(MultiAdDataLoadListener.class, events, loaded));
        Loopers.runUntil(() -> !events.isEmpty(), 5000);
        assertEquals(events.toString(), 2, loaded.size());
        MultiAdData ad = (MultiAdData) loaded.get(0);
        // The fixture's multi ads report data type 0, the type that binds as native data below.
        assertEquals(0, ad.getAdDataType());

        FrameLayout root = new FrameLayout(content.getContext());
        TextView clickable = new TextView(content.getContext());
        root.addView(clickable);
        // bindAdData returns an Object, which is cast to the view placed on screen.
        View target = (View) ad.bindAdData(new BindParameters(root, null, new FrameLayout.LayoutParams(0, 0),
                Collections.<View>singletonList(clickable), null), SdkFixture.recording(AdDataListener.class, events, null));
        content.addView(target);
        Loopers.runUntil(() -> events.contains("onADExposed"), 5000);
        clickable.performClick();

        // The click entry reads onADClicked because recorded entries follow each listener's own
        // method names.
        assertEquals("[onAdLoaded, onADExposed, onADClicked]", events.toString());
    }

    @Test
    public void withoutACodeIdEveryLoadEndsInItsListenersError() {
        AdLoader loader = loader();
        loader.loadBanner(noCodeId(), SdkFixture.recording(BannerAdListener.class, events, null));
        loader.loadInterstitial(noCodeId(), SdkFixture.recording(InterstitialAdListener.class, events, null));
        loader.loadFullScreenVideo(noCodeId(), SdkFixture.recording(FullScreenVideoAdListener.class, events, null));
        loader.loadRewardVideo(noCodeId(), SdkFixture.recording(RewardVideoAdListener.class, events, null));
        loader.loadFeedList(noCodeId(), SdkFixture.recording(FeedListAdListener.class, events, null));
        loader.loadMulti(noCodeId(), SdkFixture.recording(MultiAdDataLoadListener.class, events, null));
        // Waits until all six loads have reported.
        Loopers.runUntil(() -> events.size() == 6, 5000);

        // All six report the same error code, and nothing else is recorded.
        assertEquals(Collections.nCopies(6, "onAdError 40001"), events);
    }

    private AdRequest noCodeId() {
        // A request built without setCodeId, which every load above must reject.
        return new AdRequest.Builder(content.getContext()).setAdContainer(content).build();
    }

    private static AdLoader loader() {
        // Looks the loader up again on each call instead of keeping it in a field.
        return ServiceLocator.getService(AdLoader.class);
    }
}

/*
 * Checks how feed-list ads that are surplus to a request are kept per code id and later served to
 * another request. load starts a request, runs the looper until the listener reports ads or an
 * error, and fails on any error. dspRequest builds a request with a given count and gives it a
 * single config of source 105 through SdkFixture.withConfigs. The size of the cache is read
 * through getCacheState with the first request of each test.
 */
package com.nortavan.s.sdk.view.adloader;

import android.widget.FrameLayout;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.NativeAdData;
import com.nortavan.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.test.SdkFixture;
import com.zenbedor.test.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdCacheHelperTest {

    /**
     * It is set at the start of each test, before dspRequest uses its context.
     */
    private FrameLayout content;

    private List<NativeAdData> load(AdRequest request) {
        final List<NativeAdData> loaded = new ArrayList<>();
        final List<AdError> errors = new ArrayList<>();
        request.loadFeedListNativeAd(new FeedListNativeAdListener() {
            @Override
            public void onAdError(AdError adError) {
                errors.add(adError);
            }

            @Override
            public void onAdLoaded(List<NativeAdData> adList) {
                loaded.addAll(adList);
            }
        });
        // Loading finishes on the looper rather than inside loadFeedListNativeAd, so the test
        // polls for up to 5000 ms.
        Loopers.runUntil(() -> !loaded.isEmpty() || !errors.isEmpty(), 5000);
        // The error list is the failure message, so a failure shows the AdError values that
        // arrived.
        assertTrue(errors.toString(), errors.isEmpty());
        return loaded;
    }

    private AdRequest dspRequest(String codeId, int count) {
        return SdkFixture.withConfigs(new AdRequest.Builder(content.getContext()).setCodeId(codeId)
                .setAdRequestCount(count).build(), new AdConfig(105, "dsp-app", codeId));
    }

    @Test
    public void adsBeyondTheRequestedCountServeALaterRequestTheyCanFill() {
        content = SdkFixture.startWithContent();
        // The DSP source always brings 3 ads.
        AdRequest first = dspRequest("cached-code", 1);
        assertEquals(1, load(first).size());
        // 3 ads brought minus 1 requested leaves 2 in the cache.
        assertEquals(2, AdCacheHelper.getCacheState(first));

        // Two cached ads can't fill a request of three: it loads.
        assertEquals(3, load(dspRequest("cached-code", 3)).size());
        // The request of three is filled by a fresh load of three, so the cache neither shrinks
        // nor grows.
        assertEquals(2, AdCacheHelper.getCacheState(first));

        // A request of two is served from the cache with ads 2 and 3 of the first load, which
        // leaves 0 behind.
        List<NativeAdData> fromCache = load(dspRequest("cached-code", 2));
        assertEquals("DSP ad 2 of cached-code", fromCache.get(0).getTitle());
        assertEquals("DSP ad 3 of cached-code", fromCache.get(1).getTitle());
        assertEquals(0, AdCacheHelper.getCacheState(first));
    }

    @Test
    public void cachedAdsRecycledWithTheirRequestAreDropped() {
        content = SdkFixture.startWithContent();
        AdRequest first = dspRequest("recycled-code", 1);
        load(first);
        assertEquals(2, AdCacheHelper.getCacheState(first));

        // Recycling the request whose load filled the cache also drops the ads it left in the
        // cache.
        first.recycle();
        assertEquals(0, AdCacheHelper.getCacheState(first));
        // The next request of one gets an ad that is not recycled.
        assertFalse(load(dspRequest("recycled-code", 1)).get(0).isRecycled());
    }
}

/*
 * Gives one-source handlers a common entry point: handleAd stores the component and its request in
 * the shared fields, then calls loadAd with the component's config in use. loadAd falls back to
 * loadFeedAd, which throws, so a subclass has to override one of the two. The report helpers send
 * exposure, click and error reports for the stored component.
 */
package com.nortavan.s.sdk.view.nativead;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.common.runtime.handle.RuntimeHandle;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdConfig;
import com.nortavan.s.sdk.core.report.event.ErrorReporter;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.exception.AdSdkUnsupportedOperationException;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;

/**
 * Base of the handlers that load an ad from one source: handleAd loads with the config in use.
 * Subclasses load through loadAd, or loadFeedAd for feed lists.
 */
public abstract class BaseAdHandler extends RecyclableAdData implements AdRequestDispatcher {

    protected AdRequest adRequest;
    protected AdComponent adComponent;

    @Override
    public void handleAd(AdComponent component, AdListeneable listener) throws AdSdkException {
        // Set before loadAd so the load and the report helpers can read them; both are null until
        // the first handleAd.
        this.adComponent = component;
        this.adRequest = component.getAdRequest();
        loadAd(component, listener, component.getAdConfig());
    }

    protected void loadAd(AdComponent component, AdListeneable listener, AdConfig config) throws AdSdkException {
        loadFeedAd(component, listener, config);
    }

    protected void loadFeedAd(AdComponent component, AdListeneable listener, AdConfig config) throws AdSdkException {
        // Reached only when a subclass overrides neither loadAd nor loadFeedAd; the message
        // carries the subclass's simple name.
        throw new AdSdkUnsupportedOperationException(getClass().getSimpleName() + " loads no ad");
    }

    protected abstract RuntimeHandle getRuntimeHandle();

    /**
     * Shows a loaded ad; false when this handler has none to show.
     */
    public boolean show() {
        return false;
    }

    protected void reportExposure() {
        ErrorReporter.create("exposure", adComponent).report();
    }

    protected void reportClick() {
        ErrorReporter.create("click", adComponent).report();
    }

    protected void reportError(AdError error) {
        ErrorReporter.createError(error, "error", adComponent).report();
    }
}

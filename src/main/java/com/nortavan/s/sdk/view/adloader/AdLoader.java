package com.nortavan.s.sdk.view.adloader;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.recycle.RecyclableAdData;
import com.nortavan.s.sdk.common.runtime.event.AdEvent;
import com.nortavan.s.sdk.common.runtime.event.EventDispatcher;
import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.core.ServiceLocator;
import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.core.service.AdConfigService;
import com.nortavan.s.sdk.exception.AdSdkException;
import com.nortavan.s.sdk.view.handler.AdHandlerFactory;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;
import com.nortavan.s.sdk.view.handler.AdRetryPolicy;
import com.nortavan.sdk.ads.AdRequestParams;

import java.util.List;

/**
 * Base of the per-format loaders. execute finds the request's configs, has AdHandlerFactory pick
 * the handler for the config in use and starts it; the handler's events for this request then
 * reach onEvent. An error first goes to the retry policy, which may load the request again from
 * the next config; only when it does not does the error reach the loader.
 */
public abstract class AdLoader extends RecyclableAdData implements EventDispatcher.Receiver {

    protected final AdRequest adRequest;
    private AdComponent adComponent;
    private EventFilter eventFilter;
    /**
     * Both default to empty objects so that recycle can run on a loader whose execute failed
     * before they were set.
     */
    private AdRetryPolicy retryPolicy = AdRetryPolicy.EMPTY_POLICY;
    private AdRequestDispatcher dispatcher = AdRequestDispatcher.EMPTY_HANDLER;

    public AdLoader(AdRequest request) {
        this.adRequest = request;
    }

    public boolean execute(AdListeneable listener) {
        try {
            // A retry hands its configs on under this key; a new request takes its code id's.
            AdFactory factory = (AdFactory) AdRequestParams.getExtObject(adRequest, "ad_request_response_data");
            if (factory == null) {
                AdConfigService configService = ServiceLocator.requireService(AdConfigService.class);
                factory = new AdFactory(configService.getCodeConfig(adRequest.getCodeId()).getConfigs(), false);
            }
            adComponent = new AdComponent(adRequest, factory);
            AdComponentRegistry.getInstance().addComponent(adComponent);
            retryPolicy = retryPolicyOf(adRequest);
            // This must be set before register, because onReceive reads it for every event.
            eventFilter = createEventFilter();
            adRequest.addRecyclable(this);
            // The loader is registered before the handler starts, so events the handler sends
            // during doLoad already reach it.
            EventDispatcher.register(this);

            dispatcher = AdHandlerFactory.getFactory().createAdHandler(adComponent);
            Logger.d("AdLoader", "execute " + adRequest + " with " + factory.getConfigAt(factory.getCurrentIndex()));
            doLoad(dispatcher, adComponent, listener);
            return true;
        } catch (AdSdkException e) {
            Logger.d("AdLoader", "execute failed " + e);
            // Without an adComponent, as when the code id has no config, there is nothing to retry
            // from. The error then goes straight to onLoadError.
            if (adComponent == null || !retryPolicy.shouldRetry(adComponent)) {
                onLoadError(adRequest, new AdError(e.getCode(), e.getMessage()), listener);
            }
            return false;
        }
    }

    /**
     * The retries of one request share one policy, which counts them: it rides in the request's
     * parameters, which the retried requests copy.
     */
    private static AdRetryPolicy retryPolicyOf(AdRequest request) {
        AdRetryPolicy policy = (AdRetryPolicy) AdRequestParams.getExtObject(request, "ad_retry_policy");
        if (policy == null) {
            policy = AdRetryPolicy.POLICY_FACTORY.createPolicy(request);
            AdRequestParams.setExtObject(request, "ad_retry_policy", policy);
        }
        return policy;
    }

    @Override
    public boolean onReceive(AdEvent event) {
        AdComponent sender = event.getAdComponent();
        String action = event.getAction();
        // This is an identity check, not equals: only events of this very request object pass.
        // Events that arrive after recycle are dropped.
        if (isRecycled() || sender == null || sender.getAdRequest() != adRequest || !eventFilter.contains(action)) {
            return false;
        }
        // An error the policy retries is swallowed here, so onEvent only sees an error that will
        // not be retried.
        if ("error".equals(action) && retryPolicy.shouldRetry(adComponent)) {
            return true;
        }
        Object data = event.getData();
        // Only cacheable loaders trim the list; the data passed on becomes whatever keepSurplus
        // returns.
        if ("loaded".equals(action) && isCacheable() && data instanceof List) {
            data = AdCacheHelper.keepSurplus(adRequest, (List) data);
        }
        return onEvent(action, sender, data);
    }

    protected AdListeneable listenerOrDefault(AdListeneable listener, AdListeneable defaultListener) {
        return listener != null ? listener : defaultListener;
    }

    public abstract void onLoadError(AdRequest request, AdError error, AdListeneable listener);

    protected abstract boolean onEvent(String action, AdComponent sender, Object eventData);

    protected abstract EventFilter createEventFilter();

    /**
     * Whether ads beyond the requested count are kept in AdCacheHelper for the next request.
     */
    protected abstract boolean isCacheable();

    protected abstract void doLoad(AdRequestDispatcher dispatcher, AdComponent adComponent, AdListeneable listener)
            throws AdSdkException;

    @Override
    public boolean recycle() {
        // The guard makes a second recycle return false without unregistering or recycling the
        // dispatcher and policy again.
        if (isRecycled()) {
            return false;
        }
        super.recycle();
        EventDispatcher.unregister(this);
        dispatcher.recycle();
        retryPolicy.recycle();
        return true;
    }
}

/*
 * Contract for objects that handle an ad request and report to a listener; by default, dispatch
 * just forwards to handleAd. There are two shared fallbacks: EMPTY_HANDLER only logs, and
 * DEFAULT_HANDLER throws AdSdkException.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdListeneable;
import com.nortavan.s.sdk.common.recycle.Recyclable;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * ad 处理器接口
 */
public interface AdRequestDispatcher extends Recyclable {

    void handleAd(AdComponent adRequest, AdListeneable listener) throws AdSdkException;

    /**
     * As a default method, implementations can override dispatch to add steps around handleAd.
     */
    default void dispatch(AdComponent adRequest, AdListeneable listener) throws AdSdkException {
        handleAd(adRequest, listener);
    }


    AdRequestDispatcher EMPTY_HANDLER = new ExceptionAdHandler() {

        @Override
        public void handleAd(AdComponent adRequest, AdListeneable listener) throws AdSdkException {
            Logger.d("AdHandler", "handleAd enter, empty impl");
        }
    };

    AdRequestDispatcher DEFAULT_HANDLER = new ExceptionAdHandler();
}

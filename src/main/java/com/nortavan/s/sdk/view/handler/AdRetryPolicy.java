/*
 * Decides whether a failed ad request is issued again. EMPTY_POLICY never retries and always
 * reports itself as not recycled. POLICY_FACTORY builds a new DefaultRetryPolicy on each call, so
 * each request gets its own retry counter.
 */
package com.nortavan.s.sdk.view.handler;

import android.support.annotation.NonNull;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.common.recycle.Recyclable;

public interface AdRetryPolicy extends Recyclable {

    AdRetryPolicy EMPTY_POLICY = new AdRetryPolicy() {
        @Override
        public boolean shouldRetry(AdComponent adRequest) {
            return false;
        }

        @Override
        public boolean isRecycled() {
            return false;
        }

        @Override
        public boolean recycle() {
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "AdRetryPolicy_Empty";
        }
    };

    //默认的策略
    AdRetryPolicyFactory POLICY_FACTORY = new AdRetryPolicyFactory() {
        @Override
        public AdRetryPolicy createPolicy(AdRequest adRequest) {
            return new DefaultRetryPolicy();
        }
    };

    /**
     * DefaultRetryPolicy starts the retry itself inside this call and returns true once the new
     * load has been issued.
     */
    boolean shouldRetry(AdComponent adRequest);

    public interface AdRetryPolicyFactory {
        AdRetryPolicy createPolicy(AdRequest adRequest);
    }
}

/*
 * Contract for root and foreground checks that need a context first. FACTORY makes a new
 * DefaultSecurityChecker on each create call.
 */
package com.nortavan.s.sdk.security;

import android.content.Context;

import com.nortavan.s.sdk.exception.AdSdkException;

public interface SecurityChecker {

    Factory FACTORY = new Factory() {
        @Override
        public SecurityChecker create() {
            return new DefaultSecurityChecker();
        }
    };

    void attach(Context context);

    boolean isRooted() throws AdSdkException;

    boolean isForeground() throws AdSdkException;

    interface Factory {
        SecurityChecker create();
    }
}

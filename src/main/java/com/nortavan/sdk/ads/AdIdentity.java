package com.nortavan.sdk.ads;

import com.nortavan.s.sdk.client.data.AdData;

/**
 * Identity values of ads.
 */
public final class AdIdentity {

    private AdIdentity() {
    }

    /**
     * The same value for the same ad object, whatever its equals says.
     */
    public static int identityOf(AdData ad) {
        return System.identityHashCode(ad);
    }
}

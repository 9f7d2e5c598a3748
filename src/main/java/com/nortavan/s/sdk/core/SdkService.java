package com.nortavan.s.sdk.core;

import android.content.Context;

/**
 * A service of the SDK, found through ServiceLocator; it is ready once attached to the app.
 */
public interface SdkService {

    /**
     * Until attach, requireService reports the service as not ready.
     */
    void attach(Context context);

    boolean isAttached();
}

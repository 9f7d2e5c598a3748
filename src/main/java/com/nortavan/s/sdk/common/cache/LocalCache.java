package com.nortavan.s.sdk.common.cache;

import android.content.Context;

import com.nortavan.s.sdk.client.AdClientContext;

/**
 * Values the SDK keeps on the device between runs, by key.
 */
public final class LocalCache {

    private static final LocalCache INSTANCE = new LocalCache();

    private LocalCache() {
    }

    public static LocalCache getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the key is absent or the SDK has no context yet.
     */
    public String get(String key) {
        // Checked first, as getClientContext is null until AdRequest.init has run.
        Context context = AdClientContext.getClientContext();
        if (context == null) {
            return null;
        }
        // One private preferences file holds every key; this class only reads it.
        return context.getSharedPreferences("nortavan_local_cache", Context.MODE_PRIVATE).getString(key, null);
    }
}

package com.nortavan.s.sdk.core;

import com.nortavan.s.sdk.common.runtime.event.EventFilter;
import com.nortavan.s.sdk.common.runtime.handle.RuntimeHandle;

/**
 * Constants shared by the loaders and handlers.
 */
public final class AdSdkConfigs {

    public static final String LOADED_EVENT = "loaded";

    /**
     * The events every loader receives; "loaded" is added by the loaders that deliver ad lists.
     */
    public static final EventFilter BASE_EVENT_FILTER = EventFilter.create()
            .add("request").add("click").add("error").add("show").add("exposure").add("dismiss");

    public static final String nativeHandleKey = "native";

    /**
     * One runtime for the process, so every caller shares one handle registry.
     */
    public static final Runtime runtime = new Runtime();

    private AdSdkConfigs() {
    }

    public static final class Runtime {

        private final RuntimeHandle.Registry handleRegistry = new RuntimeHandle.Registry();

        public RuntimeHandle.Registry getHandleRegistry() {
            return handleRegistry;
        }
    }
}

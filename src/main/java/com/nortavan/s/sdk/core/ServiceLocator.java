/*
 * Maps each SDK service type to its one instance. The static block registers five services when
 * the class loads. attach then gives every one of them the app context. Lookups come in three
 * kinds: get returns the raw entry, getService casts it, and requireService also checks that the
 * service exists and is attached.
 */
package com.nortavan.s.sdk.core;

import android.content.Context;

import com.nortavan.s.sdk.adloader.AdLoaderImpl;
import com.nortavan.s.sdk.core.ad.StrategyRegistry;
import com.nortavan.s.sdk.core.service.AdConfigService;
import com.nortavan.s.sdk.core.service.AdExposureService;
import com.nortavan.s.sdk.exception.AdServiceNoReadyException;
import com.nortavan.s.sdk.exception.AdServiceNotFoundException;
import com.nortavan.s.sdk.security.DeviceSecurityImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services by type. They are all known from the start and become ready when
 * AdRequest.init attaches them to the app.
 */
public final class ServiceLocator {

    /**
     * The keys are the types the services report through getServiceType. Registering a second
     * service of the same type replaces the first.
     */
    private static final Map<Class<?>, SdkService> services = new ConcurrentHashMap<>();

    static {
        register(new AdLoaderImpl());
        register(new AdConfigService());
        register(new AdExposureService());
        register(new DeviceSecurityImpl());
        register(new StrategyRegistry());
    }

    private ServiceLocator() {
    }

    private static void register(ServiceBase service) {
        services.put(service.getServiceType(), service);
    }

    public static void attach(Context context) {
        // For a ServiceBase, isAttached turns true only when the context passed here is non-null.
        for (SdkService service : services.values()) {
            service.attach(context);
        }
    }

    public static Object get(Class<?> type) {
        return services.get(type);
    }

    /**
     * Null when no service has that type.
     */
    public static <T> T getService(Class<T> type) {
        // type.cast(null) returns null, so a missing type yields null instead of throwing.
        return type.cast(services.get(type));
    }

    public static <T> T requireService(Class<T> type) throws AdServiceNotFoundException, AdServiceNoReadyException {
        SdkService service = services.get(type);
        // The missing-service check comes first, so an unknown type reports "not found" even
        // before init. A known one reports "not ready" until attach has run. For example,
        // AdConfigService before AdRequest.init has a null context and throws
        // AdServiceNoReadyException.
        if (service == null) {
            throw new AdServiceNotFoundException("no service " + type.getName());
        }
        if (!service.isAttached()) {
            throw new AdServiceNoReadyException("service not ready, AdRequest.init not called: " + type.getName());
        }
        return type.cast(service);
    }
}

package com.nortavan.s.sdk.core;

import android.content.Context;

/**
 * Base of the SDK's services: each is looked up under the type it gives here.
 */
public class ServiceBase implements SdkService {

    private final Class<?> serviceType;
    /**
     * Volatile, so a service attached on one thread is seen as ready on others.
     */
    protected volatile Context context;

    /**
     * The type is the key the service is found under, so it should be the class callers ask for.
     */
    public ServiceBase(Class<?> serviceType) {
        this.serviceType = serviceType;
    }

    public Class<?> getServiceType() {
        return serviceType;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAttached() {
        return context != null;
    }
}

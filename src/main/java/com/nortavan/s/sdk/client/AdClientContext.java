package com.nortavan.s.sdk.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nortavan.s.sdk.common.runtime.activity.ActivityTaskManager;
import com.nortavan.s.sdk.core.SdkCore;
import com.nortavan.s.sdk.debug.tracker.ExceptionTracker;
import com.nortavan.s.sdk.debug.tracker.LogTracker;
import com.nortavan.s.sdk.debug.tracker.Tracker;
import com.nortavan.s.sdk.exception.AdSdkException;

/**
 * The host app's context and configuration, as given to AdRequest.init.
 */
public final class AdClientContext {

    /**
     * Written once by init and read from any thread; volatile so a later reader sees the init's
     * values.
     */
    private static volatile Context clientContext;
    private static volatile SdkConfiguration configuration;
    private static final SdkCore sdkCore = new SdkCore();
    /**
     * The SDK's tracker chain: stack traces while debug mode is open, then the log.
     */
    private static final Tracker sdkTracker = new ExceptionTracker(new LogTracker(null).enable());

    private AdClientContext() {
    }

    static void init(Context context, SdkConfiguration sdkConfiguration) {
        // The application context is kept when there is one, so this static field holds no
        // activity passed to init.
        clientContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        configuration = sdkConfiguration;
        // Activity tracking needs the Application; with any other context nothing is attached and
        // init still completes.
        if (clientContext instanceof Application) {
            ActivityTaskManager.getInstance().attach((Application) clientContext);
        }
    }

    /**
     * True once AdRequest.init has run.
     */
    public static boolean isCoreRealy() {
        return clientContext != null;
    }

    public static SdkCore getSdkCore() {
        return sdkCore;
    }

    public static Tracker getSdkTracker() {
        return sdkTracker;
    }

    /**
     * Null until AdRequest.init has run.
     */
    public static Context getClientContext() {
        return clientContext;
    }

    /**
     * Same value as getClientContext, but before init it fails with code 1 instead of returning
     * null.
     */
    public static Context findAvailableContext() throws AdSdkException {
        Context context = clientContext;
        if (context == null) {
            throw new AdSdkException(1, "sdk not initialized");
        }
        return context;
    }

    /**
     * The activity to show an ad in: the one given, else the request's context or ad container
     * when it is an activity; null when there is none.
     */
    public static Activity getActivity(AdRequest request, Activity activity) {
        // Order of choice: the given activity, then the request's context, then the ad container's
        // context.
        if (activity != null) {
            return activity;
        }
        if (request == null) {
            return null;
        }
        if (request.getContext() instanceof Activity) {
            return (Activity) request.getContext();
        }
        ViewGroup container = request.getAdContainer();
        if (container != null && container.getContext() instanceof Activity) {
            return (Activity) container.getContext();
        }
        return null;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }
}

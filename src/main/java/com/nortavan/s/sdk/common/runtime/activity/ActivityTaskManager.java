package com.nortavan.s.sdk.common.runtime.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities, from the SDK's start on, to know which one is on top: the last one
 * created or resumed that is not destroyed yet.
 */
public final class ActivityTaskManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();

    /**
     * Ordered from oldest to top. Each activity is in the list at most once, because moveToTop
     * removes it before adding it.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    private ActivityTaskManager() {
    }

    public static ActivityTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activities of this app; a second call for the same app does nothing.
     */
    public synchronized void attach(Application app) {
        // Switching apps unregisters from the old one and clears its activities, so none of them
        // can stay on top.
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            activities.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Null when no activity is alive.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * All list access goes through synchronized methods, so getTopActivity may be called from any
     * thread.
     */
    private synchronized void moveToTop(Activity activity) {
        // Removing first makes a resumed activity move to the end instead of being listed twice.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

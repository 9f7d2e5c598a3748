/*
 * Carries a value to the tracker chain together with an optional list of tracker classes allowed
 * to handle it.
 */
package com.nortavan.s.sdk.debug.tracker;

import java.util.ArrayList;

public class TrackerConfig<T> {
    public T value;
    //需要追踪的类列表
    private ArrayList<Class<? extends Tracker>> trackers = new ArrayList<>();

    public static <T> TrackerConfig<T> of(T v) {
        TrackerConfig<T> config = new TrackerConfig<T>();
        config.value = v;
        return config;
    }

    /**
     * Adding a class that is already listed is ignored, so the list holds no duplicates.
     */
    public TrackerConfig addTracker(Class<? extends Tracker> clz) {
        if (!trackers.contains(clz)) {
            trackers.add(clz);
        }
        return this;
    }

    public boolean isTracked(final Class<? extends Tracker> tracker) {
        // An empty list means every tracker is accepted.
        if (trackers.size() == 0) {
            return true;
        }
        // A null class is also accepted; this is what Tracker.EMPTY passes.
        if (tracker == null) {
            return true;
        }
        return trackers.contains(tracker);
    }
}

package com.nortavan.s.sdk.debug.tracker;

/**
 * Trackers form a chain through parent. shouldTrack runs this link's track only when the link is
 * enabled and the config accepts its trackedType, then hands the same config to the parent.
 */
public abstract class Tracker {
    /**
     * trackedType is null here, which TrackerConfig.isTracked accepts. EMPTY stays disabled until
     * enable() is called on it.
     */
    public static Tracker EMPTY = new Tracker(null, null) {
        @Override
        protected boolean track(TrackerConfig config) {
            return false;
        }
    };

    protected final String tag = "Tracker";
    protected boolean enabled = false;
    protected Class<? extends Tracker> trackedType = null;
    protected Tracker parent;

    public Tracker(Tracker parent, Class<? extends Tracker> trackedType) {
        this.parent = parent;
        this.trackedType = trackedType;
    }

    public Tracker enable() {
        enabled = true;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean shouldTrack(final TrackerConfig config) {
        boolean canTrack = false;
        if (isEnabled() && config.isTracked(trackedType)) {
            canTrack = track(config);
        }
        // A parent's answer replaces this link's own result. For example, a LogTracker built over
        // a DisabledTracker logs the value and then returns false.
        if (parent != null) {
            return parent.shouldTrack(config);
        }
        return canTrack;
    }

    protected abstract boolean track(final TrackerConfig config);
}

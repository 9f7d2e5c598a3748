/*
 * A chain link whose track always answers false and does nothing else.
 */
package com.nortavan.s.sdk.debug.tracker;

public final class DisabledTracker extends Tracker {
    public DisabledTracker(Tracker parent) {
        super(parent, DisabledTracker.class);
    }

    @Override
    protected boolean track(TrackerConfig config) {
        return false;
    }
}

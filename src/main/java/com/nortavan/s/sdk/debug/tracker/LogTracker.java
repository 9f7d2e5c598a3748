/*
 * Writes the config value to the debug log under the tag "LogTracker" and always reports true from
 * track.
 */
package com.nortavan.s.sdk.debug.tracker;

import com.nortavan.s.sdk.common.log.Logger;

public class LogTracker extends Tracker {
    public LogTracker(final Tracker next) {
        super(next, LogTracker.class);
    }

    @Override
    protected boolean track(final TrackerConfig config) {
        Logger.d("LogTracker", "onStartTracing:" + config.value);
        return true;
    }
}

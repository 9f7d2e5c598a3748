package com.nortavan.s.sdk.common.runtime.event;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The event actions a receiver takes. A filter never changes: add returns a new filter, so a
 * shared filter stays as it was.
 */
public final class EventFilter {

    private final Set<String> actions;

    private EventFilter(Set<String> actions) {
        this.actions = actions;
    }

    public static EventFilter create() {
        // Starts empty, so contains is false for every action until it is added.
        return new EventFilter(Collections.<String>emptySet());
    }

    public EventFilter add(String action) {
        // Copying leaves this filter's set as it is, so a loader's BASE_EVENT_FILTER.add never
        // grows the shared filter.
        Set<String> more = new HashSet<>(actions);
        more.add(action);
        return new EventFilter(Collections.unmodifiableSet(more));
    }

    public boolean contains(String action) {
        return actions.contains(action);
    }
}

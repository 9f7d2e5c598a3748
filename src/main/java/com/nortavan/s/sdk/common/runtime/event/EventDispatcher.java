package com.nortavan.s.sdk.common.runtime.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of ad loads to the registered receivers, in order, until one takes it.
 */
public final class EventDispatcher {

    public interface Receiver {
        /**
         * True when the receiver has taken the event.
         */
        boolean onReceive(AdEvent event);
    }

    /**
     * Copy-on-write lets receivers register or unregister during a dispatch; a dispatch walks the
     * list as it was when it began.
     */
    private static final List<Receiver> receivers = new CopyOnWriteArrayList<>();

    private EventDispatcher() {
    }

    public static void register(Receiver receiver) {
        receivers.add(receiver);
    }

    public static void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * False when no receiver takes the event, including when none is registered.
     */
    public static boolean dispatch(AdEvent event) {
        for (Receiver receiver : receivers) {
            if (receiver.onReceive(event)) {
                return true;
            }
        }
        return false;
    }
}

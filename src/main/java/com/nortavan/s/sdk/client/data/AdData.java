package com.nortavan.s.sdk.client.data;

/**
 * A loaded ad of any kind, bound to the client's views through BindParameters.
 */
public interface AdData {

    /**
     * The listener may be AdDataListener.EMPTY when the client wants no events.
     */
    Object bindAdData(BindParameters parameters, AdDataListener listener);

    void resume();
}

package com.zenbedor.core.observers;

/**
 * Observers attach under MessageID.OBSERVER_APP; notifies reach them on the UI thread.
 */
public interface IAppObserver {

    /** The start-up work is done; the main screen may be built. */
    void IAppObserver_InitFinished();

    void IAppObserver_OnForground();

    void IAppObserver_OnBackground();

    void IAppObserver_OnLowMemory();

    void IAppObserver_OnUpdateDatabase();
}

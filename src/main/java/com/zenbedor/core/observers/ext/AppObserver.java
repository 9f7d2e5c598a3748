/*
 * An observer can extend this class and override only the callbacks it cares about. Each of the
 * five methods here does nothing.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IAppObserver;

/** IAppObserver with empty callbacks; override the ones needed. */
public class AppObserver implements IAppObserver {

    @Override
    public void IAppObserver_InitFinished() {
    }

    @Override
    public void IAppObserver_OnForground() {
    }

    @Override
    public void IAppObserver_OnBackground() {
    }

    @Override
    public void IAppObserver_OnLowMemory() {
    }

    @Override
    public void IAppObserver_OnUpdateDatabase() {
    }
}

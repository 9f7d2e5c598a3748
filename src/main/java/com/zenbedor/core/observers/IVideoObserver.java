/*
 * A single callback for when video playback completes.
 */
package com.zenbedor.core.observers;

public interface IVideoObserver {

    void IVideoObserver_PlayComplete();
}

/*
 * Callbacks for music playback: track change, start, progress by position, pause or resume, and
 * completion.
 */
package com.zenbedor.core.observers;

public interface IMusicObserver {

    void IMusicObserver_ChangeMusic();

    void IMusicObserver_PlayStart();

    void IMusicObserver_PlayRealStart();

    void IMusicObserver_PlayProgress(int pos);

    void IMusicObserver_PlayPause(boolean bPause);

    void IMusicObserver_PlayComplete();
}

package com.zenbedor.ui.fragment;

import android.app.Activity;

/**
 * The part of an activity's screen that a controller builds and runs; the activity hands its
 * life cycle on.
 */
public abstract class ViewController {

    protected Activity mainActivity;

    public ViewController(Activity activity) {
        mainActivity = activity;
    }

    public abstract void onCreate();

    /**
     * The activity calls these public methods; subclasses override the protected resume and pause,
     * which these only forward to.
     */
    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
    }

    protected void resume() {
    }

    protected void pause() {
    }
}

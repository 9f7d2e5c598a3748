/*
 * Wraps an existing Activity as its base context and returns a caller-supplied Window from
 * getWindow instead of one of its own.
 */
package com.nortavan.s.sdk.view.activity;

import android.app.Activity;
import android.view.Window;

public class MockActivity extends Activity {

    private Activity baseActivity;
    private Window window;

    public MockActivity(Activity baseActivity, Window window) {
        this.baseActivity = baseActivity;
        this.window = window;
        attachBaseContext(baseActivity);
    }

    @Override
    public Window getWindow() {
        return window;
    }
}

/*
 * Holds one MusicPlayFragment in its container and passes the activity's resume, pause and key
 * events to it. The fragment gets each key first.
 */
package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;

/**
 * Hosts the player page (MusicPlayFragment) of the track MusicControl plays.
 */
public class MusicPlayActivity extends BaseFragmentActivity {
    MusicPlayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picpreview_activity);
        // After the activity is re-created, the fragment manager has already restored the
        // fragment, so it is looked up here rather than added a second time over it.
        if (savedInstanceState != null) {
            fragment = (MusicPlayFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (fragment == null) {
            fragment = MusicPlayFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.Resume();
    }

    @Override
    protected void onPause() {
        // The page is paused before the activity's own pause runs.
        fragment.Pause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the page does not use fall through to the activity's default handling, such as
        // back.
        if (fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

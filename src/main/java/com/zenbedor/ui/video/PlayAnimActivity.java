package com.zenbedor.ui.video;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;

/**
 * Hosts the video pages (AnimPageFragment) for the "anim" bundle of its intent: one video
 * ("anim"), a list to go on from ("animarr", "requestpara") or a series ("animlist"), each with
 * its "source".
 */
public class PlayAnimActivity extends BaseFragmentActivity {
    AnimPageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picpreview_activity);
        // After recreation the fragment manager has already put the old page back; reusing it
        // keeps a second page from being added on top.
        if (savedInstanceState != null) {
            fragment = (AnimPageFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (fragment == null) {
            fragment = AnimPageFragment.newInstance(getIntent().getBundleExtra("anim"));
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
        // The page pauses its video before the activity's own pause work runs.
        fragment.Pause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees each key first; true means it used the key and the activity does nothing
        // more.
        if (fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

package com.zenbedor.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * A page of the app: a tab of the main screen, a page of a tab, or a page FragmentControl shows
 * over the main screen. Resume and Pause tell it that it came into or went out of sight (onResume
 * and onPause lead to them, as the tab hosts call those); its data is loaded at the first Resume
 * when bneedloaddata is set. It needs a public no-argument
 * constructor, since tabs are made by reflection.
 */
public class BaseFragment extends Fragment {

    /** Load the data at the next Resume. */
    public boolean bneedloaddata = false;
    /** Shown by FragmentControl over the main screen. */
    protected boolean bInFragmentControl = false;

    public BaseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Pause();
    }

    public void Resume() {
        // The flag is cleared before loadData, so each setting of it gives exactly one load, at
        // the next Resume.
        if (bneedloaddata) {
            bneedloaddata = false;
            loadData();
        }
    }

    public void Pause() {
    }

    public void loadData() {
    }

    /** A key for this page; true when it was used. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Closes this page: off the stack of FragmentControl, or its own activity. */
    public void close() {
        if (bInFragmentControl) {
            FragmentControl.getInstance().closeFragment(this);
        } else if (getActivity() != null && !(getActivity() instanceof com.zenbedor.folkking.MainActivity)) {
            getActivity().finish();
        }
    }
}

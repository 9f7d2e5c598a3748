package com.zenbedor.ui.user;

import android.support.v4.app.Fragment;

/**
 * A tab of a user's page: a list keyed by the user's id, under the title its tab shows.
 */
public class MyFragment extends Fragment {

    /**
     * Both start empty rather than null, so a tab used without setKey gets an empty key.
     */
    protected String strKey = "";
    protected String mTitle = "";

    /** The key must be set before the view is made, since the list is built with it. */
    public void setKey(String key) {
        strKey = key;
    }

    public String getmTitle() {
        return mTitle;
    }
}

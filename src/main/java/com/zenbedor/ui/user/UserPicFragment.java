/*
 * Shows one user's pictures by building a UserPicWaterfall on the key given to setKey inside the
 * shared userpic_fragment layout. The waterfall is rebuilt with each new view and destroyed along
 * with the fragment.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.UserPicWaterfall;

/**
 * The tab of the user's pictures: the key is the user's id.
 */
public class UserPicFragment extends MyFragment {

    private UserPicWaterfall mWaterfall;

    public UserPicFragment() {
        // The tab's title, read back through getmTitle.
        mTitle = "图片";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        // The key is read only at this point, so setKey must already have been called when the
        // view is created.
        mWaterfall = new UserPicWaterfall(strKey);
        mWaterfall.createView(rootview, "mine", getActivity());
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips destroy when no view was made, and clearing the field keeps a
        // second onDestroy from destroying the waterfall again.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}

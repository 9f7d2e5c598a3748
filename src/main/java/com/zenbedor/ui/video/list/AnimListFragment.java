/*
 * Inflates an empty container view and builds the series waterfall in it lazily, the first time
 * loadData runs after that view exists. onDestroy tears the waterfall down if one was built.
 */
package com.zenbedor.ui.video.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimListWaterfall;

/**
 * The 视频番 tab: the video series (AnimListWaterfall), built the first time loadData runs.
 */
public class AnimListFragment extends BaseFragment {
    public static final String Tag = "AnimListFragment";
    private AnimListWaterfall mWaterfall;
    View rootview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }

    @Override
    public void loadData() {
        // Together these checks make the build happen once, and only after onCreateView has
        // supplied a root. A loadData call that comes earlier builds nothing and has to be
        // repeated.
        if (mWaterfall == null && rootview != null) {
            mWaterfall = new AnimListWaterfall("");
            mWaterfall.createView(rootview, "animlist", getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWaterfall stays null if loadData never built it, so destroy runs only on a waterfall
        // that exists, and clearing the field prevents a second destroy.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}

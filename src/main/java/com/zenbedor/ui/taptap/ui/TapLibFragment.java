/*
 * Holds the stories waterfall for the "taplib" list. onCreateView keeps the root view, loadData
 * builds the waterfall on that view once, and onDestroy tears it down.
 */
package com.zenbedor.ui.taptap.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseFragment;

/**
 * The stories tab (产粮) of the pictures page: everyone's stories, built at the first loadData.
 */
public class TapLibFragment extends BaseFragment {

    private TapLibWaterfall mWaterfall;
    View rootview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }

    @Override
    public void loadData() {
        // Built only once. loadData needs onCreateView to have run first, since the waterfall is
        // made on rootview.
        if (mWaterfall == null) {
            mWaterfall = new TapLibWaterfall("");
            mWaterfall.createView(rootview, "taplib", getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaterfall != null) {
            mWaterfall.destroy();
            // Cleared so that a later loadData would build the waterfall again.
            mWaterfall = null;
        }
    }
}

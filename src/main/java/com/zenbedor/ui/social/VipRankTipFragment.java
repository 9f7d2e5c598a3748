/*
 * Shows the VIP ranking as a swipe-closable page: onCreateView builds a VipUserWaterfall in its
 * layout and wires the back button to close(), and onDestroy releases the waterfall.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;

/**
 * The VIP ranking, shown over the main screen from its header's treasure box.
 */
public class VipRankTipFragment extends BaseSwipeFragment {

    private VipUserWaterfall mWaterfall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viprank_fragment, container, false);
        view.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The waterfall builds its own views inside the inflated layout, so it must be created
        // after inflation.
        mWaterfall = new VipUserWaterfall(getActivity());
        mWaterfall.createView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy makes a repeat onDestroy, or one with no view ever
        // built, do nothing.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}

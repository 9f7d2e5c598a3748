/*
 * Holds the VIP page in its own activity: the activity reuses a layout that has a container and
 * adds a VipInfoFragment into it.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;

/**
 * Hosts the VIP page for screens outside the main one.
 */
public class VipInfoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picpreview_activity);
        // After a recreation the fragment manager restores the earlier fragment, so adding another
        // here would stack two VIP pages.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new VipInfoFragment()).commit();
        }
    }
}

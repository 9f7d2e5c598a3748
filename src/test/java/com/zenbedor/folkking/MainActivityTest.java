package com.zenbedor.folkking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithStartedApp {

    @Test
    public void startsToTheMainScreenWithItsFiveTabs() {
        start();
        TabHost tabs = (TabHost) activity.findViewById(R.id.myTabHost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabview1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabview2).getVisibility());
    }
}

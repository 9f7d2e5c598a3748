package com.zenbedor.test;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own TabHost on the host, as a device runs it: Robolectric's default shadow
 * keeps tabs in a list and neither puts indicators in the TabWidget nor shows and hides the tab
 * contents. These shadows implement nothing, so TabHost and TabSpec run their real code.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    /**
     * TabSpec needs its own empty shadow too. With no methods declared, its real code runs instead
     * of Robolectric's default shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

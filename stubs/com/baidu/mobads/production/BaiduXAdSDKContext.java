/*
 * Stand-in for the Baidu ads SDK's global context: exit releases the app sid.
 */
package com.baidu.mobads.production;

import com.baidu.mobads.AdView;

public class BaiduXAdSDKContext {

    public static void exit() {
        AdView.setAppSid(null, null);
    }
}

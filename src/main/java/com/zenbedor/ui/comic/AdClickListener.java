/*
 * Handles a click on a native feed ad by first recording the stored action name as a tracked feed
 * action, then passing the tapped view to the ad response so the ad handles the click itself.
 */
package com.zenbedor.ui.comic;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.zenbedor.umengkit.UmengEventTracker;

class AdClickListener implements View.OnClickListener {
    final VertPagerAdapter adapter;
    final String actionClick;
    final NativeResponse nativeResponse;

    AdClickListener(VertPagerAdapter frame, String ac, NativeResponse rp) {
        adapter = frame;
        actionClick = ac;
        nativeResponse = rp;
    }

    @Override
    public void onClick(View v) {
        UmengEventTracker.trackFeedAction(actionClick);
        nativeResponse.handleClick(v);
    }

}

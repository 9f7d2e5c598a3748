package com.zenbedor.folkking;

import android.app.Activity;

import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.comic.ComicUpdateMgr;
import com.zenbedor.ui.comic.CurrentReadPartMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimTagMgr;

/**
 * The start-up work MainActivity does once its first frame is up: the saved reading places,
 * reports and tags, the checks for comic updates, VIP chapters and new messages, the reward ad,
 * and the clear-cache tip when the network cache is over 1 GB. Then it tells the app's observers
 * that start-up is done, and the main screen is built.
 */
public class EntryController {

    /**
     * activity must be a MainActivity, or the cache check fails with ClassCastException. The tip
     * threshold is 1024 × 1024 × 1024 = 1,073,741,824; a cache of exactly that size shows no tip.
     */
    public void onCreate(Activity activity) {
        CurrentReadPartMgr.getInst().load();
        ReportMgr.getInst().loadReport();
        AnimTagMgr.getInstance().loaddata();
        FavoriteMgr.getInstance().updateVipSection();
        ComicUpdateMgr.getInst().updateRecentPart();
        SocialMgr.getInstance().requestRecentMsg(false);
        SocialMgr.getInstance().initRewardAd();
        ((MainActivity) activity).bshowClearCacheTip = RequestorFactory.cacheSize() > 1024L * 1024 * 1024;
        // Posted, so observers run on the UI thread after this method returns, not during it.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_InitFinished();
            }
        });
    }
}

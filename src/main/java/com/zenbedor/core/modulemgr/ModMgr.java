/*
 * Holds one module of each kind in static fields. init builds all three before starting any of
 * them. release stops them in the reverse order and then clears the fields. The getters return
 * null before init and after release.
 */
package com.zenbedor.core.modulemgr;

import com.zenbedor.mod.list.IListMgr;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.local.ILocalComicManager;
import com.zenbedor.mod.local.LocalComicManagerImpl;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.mod.user.UserMgr;

/**
 * The app's modules, one each: the user, the lists and the local comic downloads. init creates
 * and starts them, release stops them.
 */
public class ModMgr {

    private static IUserMgr userMgr;
    private static IListMgr listMgr;
    private static ILocalComicManager localComicMgr;

    public static synchronized void init() {
        // A set userMgr means init already ran, so a second call does nothing.
        if (userMgr != null) {
            return;
        }
        userMgr = new UserMgr();
        listMgr = new ListMgrImpl();
        localComicMgr = new LocalComicManagerImpl();
        userMgr.init();
        listMgr.init();
        localComicMgr.init();
    }

    public static synchronized void release() {
        // Without a prior init, or after a release, there is nothing to stop.
        if (userMgr == null) {
            return;
        }
        // Modules stop in the reverse of their start order, so the user module, started first,
        // stops last.
        localComicMgr.release();
        listMgr.release();
        userMgr.release();
        localComicMgr = null;
        listMgr = null;
        userMgr = null;
    }

    public static IUserMgr getUserMgr() {
        return userMgr;
    }

    public static IListMgr getListMgr() {
        return listMgr;
    }

    public static ILocalComicManager getLocalComicMgr() {
        return localComicMgr;
    }
}

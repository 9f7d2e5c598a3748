package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;

/**
 * Small pictures (avatars, covers) fetched once and kept in files: a static front over the one
 * SmallPicCacheMgrImpl. Listeners are called on the UI thread.
 */
public class SmallPicCacheMgr {

    /**
     * Each observer of one url gets its own call with its own extra; auto-loading observers share
     * one Bitmap.
     */
    public interface ISmallPicCacheListener {
        /** bmp is the decoded picture when it was asked to be loaded, else null. */
        void onGetPicFinish(boolean ok, String url, String localPath, Object extra, Bitmap bmp);
    }

    /**
     * Made when this class is first used; every call goes to this one instance.
     */
    private static final SmallPicCacheMgrImpl impl = new SmallPicCacheMgrImpl();

    /**
     * Gets the picture at url, from its cache file (or filepath when given) if there, else from
     * the network; autoLoad also hands back the decoded picture.
     */
    public static boolean asynGetPic(String url, ISmallPicCacheListener listener, Object extra, boolean autoLoad,
                                     String filepath) {
        return impl.asynGetPic(url, listener, extra, autoLoad, filepath);
    }

    /** The listener no longer wants the picture; it is told so with a failed finish. */
    public static boolean cancel(String url, ISmallPicCacheListener listener) {
        return impl.cancel(url, listener);
    }
}

package com.zenbedor.umengkit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.R;

/**
 * Shares a comic or a video, or recommends the app to friends on one platform, through umeng
 * share. onCreate gives it the main screen, from which a recommendation is sent.
 */
public class UmengShare {
    private static UmengShare instance;
    private Activity mActivity;

    public static synchronized UmengShare getInstance() {
        if (instance == null) {
            instance = new UmengShare();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        // The activity is kept for sendRec, which does nothing until onCreate has run.
        mActivity = activity;
        UMShareAPI.get(activity);
    }

    /** The comic's name, author and intro, and the caller's words when given. */
    public void shareComic(ComicInfoBase comic, String text, Bitmap thumb, Activity activity) {
        // The text reads like "《Name》 Author", then the intro and the caller's words, each on its
        // own line when non-empty.
        StringBuilder sb = new StringBuilder("《").append(comic.name).append("》");
        if (!TextUtils.isEmpty(comic.cartoonist)) sb.append(' ').append(comic.cartoonist);
        if (!TextUtils.isEmpty(comic.intro)) sb.append('\n').append(comic.intro);
        if (!TextUtils.isEmpty(text)) sb.append('\n').append(text);
        share(activity, null, sb.toString());
    }

    /** The video's name or description and its address. */
    public void shareAnim(VideoItem video, Activity activity) {
        // The name is used, or the description when the name is empty. If both are missing, only
        // the address is shared.
        String title = TextUtils.isEmpty(video.name) ? video.description : video.name;
        share(activity, null, (title == null ? "" : title + "\n") + video.url);
    }

    /** Recommends the app, with its store page, to friends on the platform. */
    public void sendRec(SHARE_MEDIA platform) {
        if (mActivity == null) {
            return;
        }
        share(mActivity, platform, mActivity.getString(R.string.app_name) + " "
                + ClaimStoreStars.storeUri(mActivity));
    }

    private void share(Activity activity, SHARE_MEDIA platform, String text) {
        // A false result means the share did not go through, and the user sees a toast.
        if (!UMShareAPI.get(activity).share(activity, platform, text)) {
            BaseToast.show("没有可以分享的应用");
        }
    }
}

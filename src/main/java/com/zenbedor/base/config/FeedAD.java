/*
 * Abstract base for feed ads from several sources, told apart by the integer type constants. The
 * constructor records the fetch time, and isOutOfTime compares it with the current time shifted
 * back by getOutOfTime(), so subclasses that keep the default of 0 never expire. The onShow
 * variants send a show event to the tracker when source is set, then call the subclass hook
 * onAdShow; onClick goes straight to onAdClick.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.utils.KwDate;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class FeedAD implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Label used for show tracking; when it is null or empty, no show event is sent.
     */
    public String source;

    public static final int   GDT = 1;
    public static final int   BAIDU = 2;
    public static final int   TOUTIAO = 3;
    public static final int TTDRAWFEED = 4;
    public static final int TTEXPRESSAD = 5;
    public static final int   JUHEAD = 6;

    /**
     * Set to the current time when the object is created and not reassigned in this class.
     */
    private KwDate mFetchTime = null;

    public abstract String getTitle();

    public abstract int getADType();

    public abstract String getDesc();

    public abstract boolean isDownloadApp();

    public abstract String getIconUrl();

    public abstract String getImgUrl();

    public ArrayList<String> getImgUrls () {
        return null;
    };

    public int getImageMode() {
        return 3;
    };

    public abstract boolean isApp();

    protected abstract void onAdShow(View v);

    protected abstract void onAdClick(View v);

    /**
     *  判断广告是否过期，上次广告获取时间与当前时间相差距离大于某个时间，则广告过期
     */
    public boolean isOutOfTime() {
        // A non-positive limit means the ad never expires. Otherwise it is expired once its fetch
        // time is earlier than now moved back by decrease(60, limit).
        if (getOutOfTime() <= 0) {
            return false;
        } else if (mFetchTime == null) {
            return true;
        } else {
            KwDate curTime = new KwDate();
            curTime = curTime.decrease(60, getOutOfTime());
            return curTime.after(mFetchTime);
        }
    }

    protected int getOutOfTime() {
        return 0;
    }

    public FeedAD() {
        mFetchTime = new KwDate();
    }

    public void setActivityForDownloadApp(@NonNull Activity activity) {

    }

    public final void onShow(View v) {
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(v);
    }

    public final void onClick(View v) {
        onAdClick(v);
    }

    public View getAdView() {
        return null;
    }

    public View getAdView(boolean isPersonalizedLayout, boolean isPatialEmpty) {
        return null;
    }

    // 获取按钮文本
    public String getButtonText() {
        return "";
    }

    /**
     * Not final, unlike onShow(View). The base version passes only the container to onAdShow and
     * ignores childView.
     */
    public void onShow(ViewGroup v, View childView) {
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(v);
    }

    /**
     * The base version ignores clickViews and ignoreViews and passes only the container to
     * onAdShow.
     */
    public void onShow(ViewGroup v, List<View> clickViews, List<View> ignoreViews) {
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(v);
    }
}

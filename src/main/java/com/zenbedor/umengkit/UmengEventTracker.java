/*
 * Reports app actions to Umeng analytics. Each public track method names one fixed event id and
 * turns its arguments into string attribute pairs, which event collects into a map and sends with
 * the app instance as context. Object arguments contribute only a name or id and are dereferenced
 * directly, so callers must pass a non-null object. Three constants name the places where a feed
 * ad is shown.
 */
package com.zenbedor.umengkit;

import com.umeng.analytics.MobclickAgent;
import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.folkking.App;

import java.util.HashMap;

/**
 * The app's analytics events, sent through MobclickAgent: one event id per action, with what
 * the action was about as the event's attributes.
 */
public class UmengEventTracker {
    /** Ad sources, as FeedAD.source: where an ad is shown. */
    public static final String FEEDLIB = "feedlib";
    public static final String SPLASHAD = "splashad";
    public static final String USERPIC = "userpic";

    /** Sends the event with its attributes, given as key, value, key, value... */
    private static void event(String id, String... keyValues) {
        // A new map for each call, so attributes never carry over between events.
        HashMap<String, String> attributes = new HashMap<String, String>();
        // Reads pairs while both members exist, so an odd trailing key is dropped; for example
        // ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // String.valueOf turns a null value into the text "null" rather than failing.
            attributes.put(keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // The application instance, not an activity, serves as the context, so events can be sent
        // from any screen.
        MobclickAgent.onEvent(App.getInstance(), id, attributes);
    }

    public static void trackSplashStatus(String status) {
        // One attribute, the splash status passed in.
        event("SPLASH_STATUS", "status", status);
    }

    public static void trackFeedAction(String action) {
        event("FEED_ACTION", "action", action);
    }

    public static void trackFeedAdShow(String source) {
        event("FEED_AD_SHOW", "source", source);
    }

    public static void trackFetchFeedAdFail(int code) {
        // The int failure code is sent as text, since every attribute value is a string.
        event("FETCH_FEED_AD_FAIL", "code", String.valueOf(code));
    }

    public static void trackRewardAD(String from) {
        event("REWARD_AD", "from", from);
    }

    public static void trackClickLocalSplash(String title) {
        event("CLICK_LOCAL_SPLASH", "title", title);
    }

    public static void trackComicOpen(ComicInfoBase comic, String from) {
        // Records the comic by name together with where it was opened from.
        event("COMIC_OPEN", "name", comic.name, "from", from);
    }

    public static void trackComicRead(ComicInfoBase comic) {
        event("COMIC_READ", "name", comic.name);
    }

    public static void trackComicStore(ComicInfoBase comic, String from) {
        event("COMIC_STORE", "name", comic.name, "from", from);
    }

    public static void trackComicShare(ComicInfoBase comic, String from) {
        event("COMIC_SHARE", "name", comic.name, "from", from);
    }

    public static void trackComicDownload(ComicInfoBase comic) {
        event("COMIC_DOWNLOAD", "name", comic.name);
    }

    public static void trackComicReport(ComicInfoBase comic, String reason) {
        // The report reason goes in as its own attribute next to the comic name.
        event("COMIC_REPORT", "name", comic.name, "reason", reason);
    }

    public static void trackDownComicPicFail(String error) {
        event("DOWN_COMIC_PIC_FAIL", "error", error);
    }

    public static void trackPicPreview(PicItem pic) {
        // Only the picture id is sent, as text.
        event("PIC_PREVIEW", "id", String.valueOf(pic.id));
    }

    public static void trackPicReport(String picId, String url, String partId) {
        // All three arguments are already strings and go in as id, url and part.
        event("PIC_REPORT", "id", picId, "url", url, "part", partId);
    }

    public static void trackChannelClick(PicChannelItem channel) {
        event("CHANNEL_CLICK", "name", channel.name);
    }

    public static void trackPlayAnim(VideoItem video) {
        event("PLAY_ANIM", "id", String.valueOf(video.id));
    }

    public static void trackAnimShare(VideoItem video) {
        event("ANIM_SHARE", "id", String.valueOf(video.id));
    }

    public static void trackLikeAnim(VideoItem video) {
        event("LIKE_ANIM", "id", String.valueOf(video.id));
    }

    public static void trackWallPaper(VideoItem video) {
        event("WALLPAPER", "id", String.valueOf(video.id));
    }

    public static void trackPlayAnimList(AnimListItem list) {
        event("PLAY_ANIM_LIST", "id", String.valueOf(list.id));
    }

    public static void trackLikeAnimList(AnimListItem list) {
        event("LIKE_ANIM_LIST", "id", String.valueOf(list.id));
    }

    public static void trackLikeMusic(MusicItem music) {
        // The only track method that sends both an id and a name.
        event("LIKE_MUSIC", "id", String.valueOf(music.id), "name", music.name);
    }

    public static void trackTapOpen(int tapId) {
        event("TAP_OPEN", "id", String.valueOf(tapId));
    }

    public static void trackTapClick(int tapId) {
        event("TAP_CLICK", "id", String.valueOf(tapId));
    }

    public static void trackTapLike(int tapId) {
        event("TAP_LIKE", "id", String.valueOf(tapId));
    }

    public static void trackTapClickPart(int tapId, int partId) {
        // Sends both the tap id and the part id.
        event("TAP_CLICK_PART", "id", String.valueOf(tapId), "part", String.valueOf(partId));
    }

    public static void trackIndicatorClick(String tab) {
        event("INDICATOR_CLICK", "tab", tab);
    }

    public static void trackUserSearch(String key) {
        event("USER_SEARCH", "key", key);
    }

    public static void trackMineRec(String platform) {
        event("MINE_REC", "platform", platform);
    }
}

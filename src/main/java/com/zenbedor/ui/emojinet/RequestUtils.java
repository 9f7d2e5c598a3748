/*
 * Parsing happens in two stages: result checks the "success" flag and unwraps "result", and page
 * splits a list answer into its counts and item maps through items. Each public parser then turns
 * the item maps into beans with fill, which copies string values into a bean's public fields by
 * reflection, renaming keys through a pair table. comic and followItem add what fill can't set: a
 * comic's type enum, and the concrete bean of a follow item. The class keeps no state between
 * calls.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.ComicDef;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.emojinet.base.AnimlistResponse;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.zenbedor.ui.weixin.WebItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the servers' JSON answers into the app's beans.
 * <p>
 * A list answers {"success":"ok","result":{"total":pages,"num":items,"list":[item,...]}}, with
 * "over" and "refresh" (1 or 0) for the follow feed and messages; a single object answers
 * {"success":"ok","result":{...}}. An item's keys are its bean's field names, except those named
 * in the bean's key table below. A follow item's "type" says which bean it is: 1 a picture, 2 a
 * video, 4 a story, -1 a deleted post. An answer that can't be read gives an empty response.
 */
public class RequestUtils {

    /** Server key, bean field: the keys that differ from the field names. */
    private static final String[] COMIC_KEYS = {"id", "rid", "recent", "recentPart", "thumb", "thumbnailImg",
            "updatetime", "updateTime", "scorenum", "scoreNum", "end", "bEnd", "line", "bLine", "update", "bUpdate"};
    /**
     * Like COMIC_KEYS, each table is read in pairs, the server key at the even index and the field
     * name after it, so its length must stay even or fill reads past its end. Here field
     * sectionurl is looked up under "url" and pageSum under "pagesum".
     */
    private static final String[] PART_KEYS = {"url", "sectionurl", "pagesum", "pageSum", "new", "bNew"};
    /**
     * "pic" fills upic and "followstatus" fills followstauts; "vip" goes through isTrue, so only
     * "1" or "true" sets bvip.
     */
    private static final String[] USER_KEYS = {"pic", "upic", "admin", "admintype", "vip", "bvip",
            "followstatus", "followstauts"};
    /**
     * The server's "content" fills the field strcontent.
     */
    private static final String[] LYRIC_KEYS = {"content", "strcontent"};
    /**
     * With no pairs, fill looks up every field under its own name.
     */
    private static final String[] NO_KEYS = {};

    /** The parts of a list answer. */
    private static class Page {
        /**
         * The page count from "total"; 0 when it is missing or not a number.
         */
        int total;
        int num;
        /**
         * over and refresh are true only for "1" or "true"; any other value, or none, gives false.
         */
        boolean over;
        boolean refresh;
        /**
         * Starts empty, so a parser's loop over an unreadable answer adds nothing.
         */
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    }

    /**
     * Gives null unless "success" is "ok" in any letter case; callers treat null as an unreadable
     * answer.
     */
    private static Map<String, String> result(String json) {
        Map<String, String> map = JsonUtils.jsonToMap(json);
        if (map == null || !"ok".equalsIgnoreCase(map.get("success"))) {
            return null;
        }
        // The "result" value is itself JSON text, so it is parsed again into its own map.
        return JsonUtils.jsonToMap(map.get("result"));
    }

    private static Page page(String json) {
        Page p = new Page();
        Map<String, String> result = result(json);
        // An unreadable answer yields a Page with total and num 0, so a parser reports 0 pages and
        // no items.
        if (result == null) {
            return p;
        }
        p.total = StringUtils.String2Int(result.get("total"), 0);
        p.num = StringUtils.String2Int(result.get("num"), 0);
        p.over = isTrue(result.get("over"));
        p.refresh = isTrue(result.get("refresh"));
        p.items = items(result.get("list"));
        return p;
    }

    /**
     * Each element of the JSON array is parsed as an object map; elements for which jsonToMap
     * gives null are dropped, and a list jsonToList can't give yields an empty result.
     */
    private static List<Map<String, String>> items(String jsonList) {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        List<String> list = JsonUtils.jsonToList(jsonList);
        if (list != null) {
            for (String s : list) {
                Map<String, String> m = JsonUtils.jsonToMap(s);
                if (m != null) {
                    items.add(m);
                }
            }
        }
        return items;
    }

    /**
     * Only "1" or "true" in any case counts; "0", "2", "yes" and null are all false.
     */
    private static boolean isTrue(String s) {
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /**
     * Sets the bean's public fields of simple types from the map: by field name, or by the server
     * key the table pairs with the field.
     */
    private static <T> T fill(T bean, Map<String, String> map, String[] keys) {
        // getFields also returns inherited public fields, so a PicItem gets the FollowItem fields
        // it inherits as well as its own.
        for (Field f : bean.getClass().getFields()) {
            int mod = f.getModifiers();
            // Static fields would change shared state and final ones can't be set this way, so
            // both are left alone.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            String key = f.getName();
            // The scan has no break, so the last pair naming the field wins; with COMIC_KEYS,
            // field rid ends up read from "id".
            for (int i = 0; i < keys.length; i += 2) {
                if (keys[i + 1].equals(key)) {
                    key = keys[i];
                }
            }
            String v = map.get(key);
            // A key the answer lacks leaves the field at whatever value the bean already holds.
            if (v == null) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                // Only String, int, long, boolean and double fields are set; enums and lists are
                // passed over, which is why comic sets the type itself.
                if (t == String.class) {
                    f.set(bean, v);
                } else if (t == int.class) {
                    // A value that is not a whole number becomes 0.
                    f.setInt(bean, StringUtils.String2Int(v, 0));
                } else if (t == long.class) {
                    f.setLong(bean, parseLong(v));
                } else if (t == boolean.class) {
                    f.setBoolean(bean, isTrue(v));
                } else if (t == double.class) {
                    f.setDouble(bean, parseDouble(v));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return bean;
    }

    /**
     * Trims first, so " 42" gives 42; "12.5" or "abc" gives 0.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same as parseLong: surrounding spaces are trimmed and an unparsable value gives 0.
     */
    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ComicInfoBase comic(Map<String, String> m, ComicInfoBase c) {
        fill(c, m, COMIC_KEYS);
        // The server's type is an index into COMIC_TYPE's constants; a missing or unreadable value
        // gives 0, the first constant.
        int t = StringUtils.String2Int(m.get("type"), 0);
        ComicDef.COMIC_TYPE[] types = ComicDef.COMIC_TYPE.values();
        // Out of range on either side falls back to OTHER: with, for example, 3 constants, type 3
        // or -1 gives COMIC_TYPE_OTHER.
        c.type = t >= 0 && t < types.length ? types[t] : ComicDef.COMIC_TYPE.COMIC_TYPE_OTHER;
        return c;
    }

    private static VideoItem video(Map<String, String> m) {
        return fill(new VideoItem(), m, NO_KEYS);
    }

    private static TaptapItem tap(Map<String, String> m) {
        return fill(new TaptapItem(), m, NO_KEYS);
    }

    private static FollowItem followItem(Map<String, String> m) {
        int type = StringUtils.String2Int(m.get("type"), 0);
        FollowItem item;
        if (type == 1) {
            item = fill(new PicItem(), m, NO_KEYS);
        } else if (type == 2) {
            item = video(m);
        } else if (type == 4) {
            item = tap(m);
        } else {
            // Any other type, such as -1, 0 or 3, gets a plain FollowItem whose fields are not
            // filled from the map.
            item = new FollowItem();
        }
        // Set after every branch so that even the unfilled item carries its type and followid.
        item.type = type;
        item.followid = StringUtils.String2Int(m.get("followid"), 0);
        return item;
    }

    public static VideoResponse parseAnimJson(String json) {
        VideoResponse r = new VideoResponse();
        // Only the page count is kept here; the item count "num" is ignored.
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.videoList.add(video(m));
        }
        return r;
    }

    public static AnimlistResponse parseAnimListJson(String json) {
        AnimlistResponse r = new AnimlistResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.videoList.add(fill(new AnimListItem(), m, NO_KEYS));
        }
        return r;
    }

    /** Fills the series' videos; false when the answer holds none. */
    public static boolean parseAnimlistDetailJson(String json, AnimListItem item) {
        Page p = page(json);
        // When the answer has no videos, item.arranims is left as it was.
        if (p.items.isEmpty()) {
            return false;
        }
        // A successful parse replaces the series' list rather than adding to it.
        item.arranims = new ArrayList<VideoItem>();
        for (Map<String, String> m : p.items) {
            item.arranims.add(video(m));
        }
        return true;
    }

    public static ChannelLibResponse parseChannelJson(String json) {
        ChannelLibResponse r = new ChannelLibResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.funnyPicList.add(fill(new PicChannelItem(), m, NO_KEYS));
        }
        return r;
    }

    public static ComicLibResponse parseComicJson(String json) {
        ComicLibResponse r = new ComicLibResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.funnyPicList.add(comic(m, new ComicInfoBase()));
        }
        return r;
    }

    public static HomePageResponse parseHomePageJson(String json) {
        HomePageResponse r = new HomePageResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.funnyPicList.add(comic(m, new ComicInfoBase()));
        }
        return r;
    }

    public static MusicResponse parseMusicJson(String json) {
        MusicResponse r = new MusicResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.videoList.add(fill(new MusicItem(), m, NO_KEYS));
        }
        return r;
    }

    public static PicLibResponse parsePicJson(String json) {
        PicLibResponse r = new PicLibResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        // The picture list also reports its item count, unlike most lists here.
        r.iTotalNum = p.num;
        for (Map<String, String> m : p.items) {
            r.funnyPicList.add(fill(new PicItem(), m, NO_KEYS));
        }
        return r;
    }

    public static TapTapResponse parseTapJson(String json) {
        TapTapResponse r = new TapTapResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.videoList.add(tap(m));
        }
        return r;
    }

    public static UserResponse parseUserJson(String json) {
        UserResponse r = new UserResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        for (Map<String, String> m : p.items) {
            r.arrList.add(fill(new UserItem(), m, USER_KEYS));
        }
        return r;
    }

    /** The VIP ranking: every user in it is a VIP. */
    public static UserResponse parseVipUserJson(String json) {
        UserResponse r = parseUserJson(json);
        for (UserItem u : r.arrList) {
            // Overrides whatever "vip" said for each user.
            u.bvip = true;
        }
        return r;
    }

    /** Type 0 is a notice; any other message is about a comment. */
    public static MessageResponse parseMessageJson(String json) {
        MessageResponse r = new MessageResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        r.bover = p.over;
        for (Map<String, String> m : p.items) {
            // A missing or unreadable type counts as 0, so such a message is read as a notice.
            int type = StringUtils.String2Int(m.get("type"), 0);
            r.msglist.add(fill(type == 0 ? new MessageInfo() : new CommentInfo(), m, NO_KEYS));
        }
        return r;
    }

    public static FollowResponse parseFollowFeedJson(String json) {
        FollowResponse r = new FollowResponse();
        Page p = page(json);
        // The follow feed reports no page count; its end is told by over.
        r.bover = p.over;
        r.brefresh = p.refresh;
        for (Map<String, String> m : p.items) {
            r.feedlist.add(followItem(m));
        }
        return r;
    }

    public static CommentResponse parseCommentJson(String json) {
        CommentResponse r = new CommentResponse();
        Page p = page(json);
        r.iTotalPage = p.total;
        r.iTotalNum = p.num;
        // The comment response keeps over as an int, 1 or 0.
        r.over = p.over ? 1 : 0;
        for (Map<String, String> m : p.items) {
            r.commentList.add(fill(new CommentInfo(), m, NO_KEYS));
        }
        return r;
    }

    /** Fills the comic's details and its chapter list ("parts"). */
    public static void parseComicInfo(String json, ComicInfoBase info) {
        // On an unreadable answer, info is left unchanged.
        Map<String, String> m = result(json);
        if (m == null) {
            return;
        }
        // The result object itself is the comic, read with the same key table as list items.
        comic(m, info);
        ArrayList<ComicPart> parts = new ArrayList<ComicPart>();
        for (Map<String, String> pm : items(m.get("parts"))) {
            parts.add(fill(new ComicPart(), pm, PART_KEYS));
        }
        // Replaced on each call, with an empty list when the answer has no "parts".
        info.arrComicParts = parts;
    }

    /** The post a message is about; null when the answer can't be read. */
    public static FollowItem parseOneMessageContent(String json) {
        Map<String, String> m = result(json);
        // Uses the same type rules as a follow feed item.
        return m == null ? null : followItem(m);
    }

    /** The lyrics of a track; id 0 when it has none. */
    public static LyricItem parseLyricItem(String json) {
        Map<String, String> m = result(json);
        // An unreadable answer gives a new LyricItem with its default values.
        return m == null ? new LyricItem() : fill(new LyricItem(), m, LYRIC_KEYS);
    }

    public static ArrayList<TapPartItem> parseTapPartID(String json) {
        ArrayList<TapPartItem> parts = new ArrayList<TapPartItem>();
        // Only the items are kept; the page count is dropped, and an unreadable answer gives an
        // empty list.
        for (Map<String, String> m : page(json).items) {
            parts.add(fill(new TapPartItem(), m, NO_KEYS));
        }
        return parts;
    }

    /**
     * Adds a page of a chapter's lines ("list") to the chapter, with its id, index, comment and
     * line counts ("textnum") and its characters ("roles") when given.
     */
    public static void parseTapPartJson(String json, TapPartItem part) {
        Map<String, String> m = result(json);
        if (m == null) {
            return;
        }
        // The chapter's own fields come from the top level of the result object.
        fill(part, m, NO_KEYS);
        List<Map<String, String>> roles = items(m.get("roles"));
        // Roles are replaced only when the answer has some, so a later page without "roles" keeps
        // those of an earlier page.
        if (!roles.isEmpty()) {
            part.rolearr = new ArrayList<RoleItem>();
            for (Map<String, String> rm : roles) {
                part.rolearr.add(fill(new RoleItem(), rm, NO_KEYS));
            }
        }
        // Lines are appended, so pages add up in the order they are parsed; parsing the same page
        // twice repeats its lines.
        if (part.textarr == null) {
            part.textarr = new ArrayList<TextItem>();
        }
        for (Map<String, String> tm : items(m.get("list"))) {
            part.textarr.add(fill(new TextItem(), tm, NO_KEYS));
        }
    }

    /** A pushed comic, given as a comic item; null when it names none. */
    public static ComicInfoBase parsePushComic(String content) {
        // Push content is a bare JSON object with no "success"/"result" wrapper, so it is parsed
        // directly.
        Map<String, String> m = JsonUtils.jsonToMap(content);
        if (m == null || m.get("id") == null) {
            return null;
        }
        return comic(m, new ComicInfoBase());
    }

    public static VideoItem parsePushVideo(String content) {
        Map<String, String> m = JsonUtils.jsonToMap(content);
        if (m == null || m.get("id") == null) {
            return null;
        }
        return video(m);
    }

    public static WebItem parsePushArtical(String content) {
        Map<String, String> m = JsonUtils.jsonToMap(content);
        // An article is recognised by its "url" rather than an "id".
        if (m == null || m.get("url") == null) {
            return null;
        }
        return fill(new WebItem(), m, NO_KEYS);
    }
}

/*
 * createRequest pairs a Request built for a list type with a new RequestDispatcher, and that
 * dispatcher's pages and cache reads then go through GaoINet. createUrlRequest chooses the Request
 * class from the type and passes on the parameter when the list needs one. RequestPara carries the
 * type, parameter and paging position between screens. cleanCache and cacheSize act on the folder
 * that holds GaoINet's cached answers.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimListRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicInfoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicUpdateRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FansRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowsRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MessageRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLyricRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MyCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.NovelSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicChannelRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;
import com.zenbedor.ui.emojinet.base.urlrequest.SearchTipRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.UserPicRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.VipRankRequest;
import com.zenbedor.ui.taptap.mod.request.TapInfoRequest;
import com.zenbedor.ui.taptap.mod.request.TapLibRequest;
import com.zenbedor.ui.taptap.mod.request.TapPartCommentRequest;
import com.zenbedor.ui.taptap.mod.request.TapPartLibRequest;
import com.zenbedor.ui.taptap.mod.request.TapPartRequest;

import java.io.File;
import java.io.Serializable;

/**
 * Makes the dispatcher that pages through the server list of a request type.
 */
public class RequestorFactory {

    /**
     * A constant without its own case in createUrlRequest falls to the default there and gets a
     * VipRankRequest. Java serializes enum constants by name, so a stored RequestPara still reads
     * back after the constants are reordered, but not after one is renamed.
     */
    public enum RequestType {
        ANIM_COMMENT, ANIM_LIST, ANIM_SEARCH, ANIM_VIDEO, COMIC_INFO, COMIC_LIB, COMIC_SEARCH, COMIC_UPDATE,
        FANS_USER, FOLLOW_USER, MESSAGE_REMIND, MUSIC_COMMENT, MUSIC_LIB, MUSIC_LYRIC, MUSIC_SEARCH, MY_COMMENT,
        NOVEL_SEARCH, PIC_CHANNEL_LIB, PIC_COMMENT, PIC_SEARCH, SEARCH_TIP, TAPPART_COMMENT, TAPPART_INFO,
        TAPTAP_INFO, TAPTAP_LIB, TAPTAP_PART, USER_PIC, VIP_RANK
    }

    /** Where a list screen stood, handed to the next screen so it can go on paging. */
    public static class RequestPara implements Serializable {
        /**
         * A fixed serialVersionUID lets a serialized RequestPara read back after compatible
         * changes to the class, instead of failing on a recomputed one.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The list type and its parameter, the arguments a receiver can pass to createRequest to
         * rebuild the same list.
         */
        public RequestType ntype;
        public String strPara;
        /**
         * The last page loaded and the total page count; on a rebuilt dispatcher,
         * setCurpage(npage) and setTotalPage(ntotalpage) make requestNextPage go on at npage + 1.
         */
        public int npage;
        public int ntotalpage;
    }

    /**
     * The new dispatcher starts at page 0 of 0 pages, so hasMorePage is false until the delegate
     * calls setTotalPage. Either refresh or requestNextPage then fetches page 1; after
     * setTotalPage(3), pages 2 and 3 follow before hasMorePage turns false.
     */
    public static RequestDispatcher createRequest(RequestType type, String para, GaoINet.Delegate delegate) {
        return new RequestDispatcher(createUrlRequest(type, para), delegate);
    }

    /**
     * The parameter is not used for ANIM_LIST, PIC_CHANNEL_LIB, SEARCH_TIP and VIP_RANK.
     */
    private static Request createUrlRequest(RequestType type, String para) {
        switch (type) {
            case ANIM_COMMENT:
                return new AnimCommentRequest(para);
            case ANIM_LIST:
                return new AnimListRequest();
            case ANIM_SEARCH:
                return new AnimSearchRequest(para);
            case ANIM_VIDEO:
                return new AnimRequest(para);
            case COMIC_INFO:
                return new ComicInfoRequest(para);
            case COMIC_LIB:
                return new ComicLibRequest(para);
            case COMIC_SEARCH:
                return new ComicSearchRequest(para);
            case COMIC_UPDATE:
                return new ComicUpdateRequest(para);
            case FANS_USER:
                return new FansRequest(para);
            case FOLLOW_USER:
                return new FollowsRequest(para);
            case MESSAGE_REMIND:
                return new MessageRequest(para);
            case MUSIC_COMMENT:
                return new MusicCommentRequest(para);
            case MUSIC_LIB:
                return new MusicLibRequest(para);
            case MUSIC_LYRIC:
                return new MusicLyricRequest(para);
            case MUSIC_SEARCH:
                return new MusicSearchRequest(para);
            case MY_COMMENT:
                return new MyCommentRequest(para);
            case NOVEL_SEARCH:
                return new NovelSearchRequest(para);
            case PIC_CHANNEL_LIB:
                return new PicChannelRequest();
            case PIC_COMMENT:
                return new PicCommentRequest(para);
            case PIC_SEARCH:
                return new PicSearchRequest(para);
            case SEARCH_TIP:
                return new SearchTipRequest();
            case TAPPART_COMMENT:
                return new TapPartCommentRequest(para);
            case TAPPART_INFO:
                return new TapPartRequest(para);
            case TAPTAP_INFO:
                return new TapInfoRequest(para);
            case TAPTAP_LIB:
                return new TapLibRequest(para);
            case TAPTAP_PART:
                return new TapPartLibRequest(para);
            case USER_PIC:
                return new UserPicRequest(para);
            // VIP_RANK and any constant not named above end here.
            default:
                return new VipRankRequest();
        }
    }

    /** Drops every answer kept in the network cache. */
    public static void cleanCache() {
        // Deletes the whole cache folder that cacheDir names.
        KwFileUtils.deleteFile(cacheDir());
    }

    /** The bytes of the answers kept in the network cache, which cleanCache drops. */
    public static long cacheSize() {
        // Measures the same folder that cleanCache deletes.
        return KwFileUtils.getDirSize(cacheDir());
    }

    /** The folder of the network cache's answers. */
    private static String cacheDir() {
        // Takes the folder of the path CacheMgr gives for an entry in GaoINet's cache category.
        return new File(CacheMgr.getInstance().getFile(GaoINet.CACHE_CAT, "")).getParent();
    }
}

package com.zenbedor.ui.emojinet;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.ComicDef;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.test.WithContentServer;
import com.zenbedor.ui.emojinet.base.AnimlistResponse;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.zenbedor.ui.weixin.WebItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each kind of answer the servers give, as the stand-in gives it, read into the app's beans. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest extends WithContentServer {

    private static final String FP = "http://api.example/fuciyuanphp/";

    private static String get(String url) {
        String s = HttpSession.getString(url);
        assertNotNull(url, s);
        return s;
    }

    @Test
    public void videosSeriesAndTracks() {
        VideoResponse hot = RequestUtils.parseAnimJson(get(FP + "getlist.php?act=gethotanimlist&pagenum=1"));
        assertEquals(1, hot.iTotalPage);
        assertEquals(6, hot.videoList.size());
        VideoItem v = hot.videoList.get(0);
        assertEquals("http://media.example/anim/1.mp4", v.url);
        assertEquals(320, v.thumbw);
        assertEquals(2, v.type);

        AnimlistResponse series = RequestUtils.parseAnimListJson(get(FP + "/getlist.php?act=getanimarrlist&pagenum=1"));
        AnimListItem first = series.videoList.get(0);
        assertEquals("合集一", first.title);
        assertTrue(RequestUtils.parseAnimlistDetailJson(
                get("http://api.example/listphp/getlist.php?act=getanimarrdetail&listid=1"), first));
        assertEquals(3, first.arranims.size());
        assertFalse(RequestUtils.parseAnimlistDetailJson(
                get("http://api.example/listphp/getlist.php?act=getanimarrdetail&listid=9"), new AnimListItem()));

        MusicResponse tag = RequestUtils.parseMusicJson(get(FP + "getmusiclist.php?act=getmusictaglist&tag=gufeng&pagenum=1"));
        assertEquals(2, tag.videoList.size());
        assertEquals("gufeng", tag.videoList.get(0).tag);
        LyricItem lyric = RequestUtils.parseLyricItem(get(FP + "getmusiclist.php?act=getmusiclyric&musicid=1"));
        assertEquals(1, lyric.id);
        assertTrue(lyric.strcontent.startsWith("[00:01.00]"));
        assertEquals(0, RequestUtils.parseLyricItem(get(FP + "getmusiclist.php?act=getmusiclyric&musicid=5")).id);
    }

    @Test
    public void picturesChannelsAndSearch() {
        PicLibResponse pics = RequestUtils.parsePicJson(get(FP + "getlist.php?act=getpiclist&pagenum=2"));
        assertEquals(2, pics.iTotalPage);
        assertEquals(12, pics.iTotalNum);
        assertEquals(2, pics.funnyPicList.size());
        PicItem p = pics.funnyPicList.get(0);
        assertEquals(11, p.id);
        assertEquals(1, p.type);
        ChannelLibResponse channels = RequestUtils.parseChannelJson(get(FP + "getlist.php?act=getpictag&pagenum=1"));
        assertEquals("耽美", channels.funnyPicList.get(0).name);

        PicLibResponse found = RequestUtils.parsePicJson(get(FP + "search.php?act=search&type=pic&key=%E5%8F%A4%E9%A3%8E&pagenum=1"));
        assertEquals(6, found.funnyPicList.size());
        assertTrue(found.funnyPicList.get(0).tags.contains("古风"));
        assertTrue(RequestUtils.parseComicJson(get(FP + "search.php?act=search&type=novel&key=a&pagenum=1"))
                .funnyPicList.isEmpty());
    }

    @Test
    public void comicsAndTheirInfo() {
        ComicLibResponse hot = RequestUtils.parseComicJson(get(FP + "getcomiclist.php?act=hot&pagenum=1"));
        ComicInfoBase c = hot.funnyPicList.get(0);
        assertEquals("c1", c.rid);
        assertEquals("第3话", c.recentPart);
        assertEquals("http://img.example/comic/1.jpg", c.thumbnailImg);
        assertEquals(ComicDef.COMIC_TYPE.COMIC_TYPE_DANMEI, c.type);
        assertEquals(2, RequestUtils.parseHomePageJson(get(FP + "getcomiclist.php?act=recent&pagenum=1")).iTotalPage);

        ComicInfoBase info = new ComicInfoBase();
        RequestUtils.parseComicInfo(get(FP + "getcomiclist.php?act=comicinfo&comicid=c3"), info);
        assertEquals("漫画3", info.name);
        assertTrue(info.bLine);
        assertEquals(3, info.arrComicParts.size());
        assertEquals("http://comic.example/part/c3p2.json", info.arrComicParts.get(1).sectionurl);
        assertEquals(5, info.arrComicParts.get(1).pageSum);
    }

    @Test
    public void usersCommentsAndMessages() {
        UserResponse fans = RequestUtils.parseUserJson(get(FP + "community/social.php?act=getfanuser&userid=101&pagenum=1"));
        assertEquals(2, fans.arrList.size());
        UserItem fan = fans.arrList.get(0);
        assertEquals(103, fan.id);
        assertEquals("http://img.example/user/103.png", fan.upic);
        assertFalse(fan.bvip);
        UserResponse vips = RequestUtils.parseVipUserJson(get(FP + "community/social.php?act=getvipuser&pagenum=1"));
        assertEquals(2, vips.arrList.size());
        assertTrue(vips.arrList.get(1).bvip);

        CommentResponse comments = RequestUtils.parseCommentJson(
                get(FP + "getlist.php?act=getanimcomments&pagesize=30&pagenum=1&animid=1"));
        assertEquals(3, comments.iTotalNum);
        assertEquals(1, comments.iTotalPage);
        CommentInfo reply = comments.commentList.get(2);
        assertEquals("阿青", reply.replyusername);
        assertEquals(1, RequestUtils.parseCommentJson(
                get(FP + "getlist.php?act=getanimhotcomments&pagesize=30&pagenum=1&animid=1")).commentList.size());

        MessageResponse msgs = RequestUtils.parseMessageJson(
                get(FP + "community/social.php?act=getremindmsg&userid=101&pagenum=1"));
        assertEquals(3, msgs.msglist.size());
        assertFalse(msgs.msglist.get(0) instanceof CommentInfo);
        MessageInfo m = msgs.msglist.get(1);
        assertTrue(m instanceof CommentInfo);
        // rid names the comment, cid what it is on.
        assertEquals("4", ((CommentInfo) m).rid);
        assertEquals("1", ((CommentInfo) m).cid);
    }

    @Test
    public void theFollowFeedByCursor() {
        FollowResponse first = RequestUtils.parseFollowFeedJson(get(FP + "setproperty.php?act=test&type=1&op=refresh&begin=0"));
        assertTrue(first.brefresh);
        assertEquals(5, first.feedlist.size());   // the tap post (type 4) is not in the follow list
        FollowItem newest = first.feedlist.get(0);
        assertEquals(6, newest.followid);
        assertTrue(newest instanceof PicItem);
        assertTrue(first.feedlist.get(1) instanceof VideoItem);

        FollowResponse older = RequestUtils.parseFollowFeedJson(get(FP + "setproperty.php?act=test&type=1&op=more&end=3"));
        assertFalse(older.brefresh);
        assertTrue(older.bover);
        assertEquals(2, older.feedlist.size());
        FollowResponse none = RequestUtils.parseFollowFeedJson(get(FP + "setproperty.php?act=test&type=1&op=refresh&begin=6"));
        assertTrue(none.feedlist.isEmpty());
    }

    @Test
    public void storiesTheirPartsAndLines() {
        String tap = "http://tapserver.example/fuciyuanphp/taptap/gettaplist.php?act=";
        TapTapResponse taps = RequestUtils.parseTapJson(get(tap + "gettaplist&pagenum=1"));
        assertEquals(3, taps.videoList.size());
        assertEquals(2, taps.videoList.get(0).partnum);
        ArrayList<TapPartItem> parts = RequestUtils.parseTapPartID(get(tap + "gettappart&tid=1&pagenum=1"));
        assertEquals(2, parts.size());
        TapPartItem part = parts.get(0);
        assertEquals(12, part.textnum);

        RequestUtils.parseTapPartJson(get(tap + "gettappartinfo&pid=11&pagenum=1"), part);
        assertEquals(10, part.textarr.size());
        assertEquals("主角1", part.rolearr.get(0).name);
        RequestUtils.parseTapPartJson(get(tap + "gettappartinfo&pid=11&pagenum=2"), part);
        assertEquals(12, part.textarr.size());
        assertEquals("第1话第12句", part.textarr.get(11).text);
        assertEquals(2, RequestUtils.parseCommentJson(get(tap + "gettappartcomments&pagesize=30&pid=11&pagenum=1"))
                .commentList.size());
    }

    @Test
    public void pushedItemsAndUnreadableAnswers() {
        assertEquals("c2", RequestUtils.parsePushComic("{\"id\":\"c2\",\"name\":\"漫画2\"}").rid);
        assertNull(RequestUtils.parsePushComic("{}"));
        assertEquals(7, RequestUtils.parsePushVideo("{\"id\":7,\"url\":\"http://media.example/anim/7.mp4\"}").id);
        WebItem web = RequestUtils.parsePushArtical("{\"url\":\"http://web.example/a\",\"title\":\"t\"}");
        assertEquals("http://web.example/a", web.url);
        assertNull(RequestUtils.parsePushArtical("not json"));

        assertTrue(RequestUtils.parseAnimJson("").videoList.isEmpty());
        assertTrue(RequestUtils.parsePicJson("{\"success\":\"fail\"}").funnyPicList.isEmpty());
        assertNull(RequestUtils.parseOneMessageContent("{\"success\":\"fail\"}"));
    }
}

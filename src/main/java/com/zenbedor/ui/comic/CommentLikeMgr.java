/*
 * Tracks which comments the user has liked or deleted, and sends like, delete and publish requests
 * for comments on comics, pictures, animations, light videos and music. Each network call builds
 * its request, runs it as a KwThreadPool NET job, and hands the response to
 * MessageManager.syncRun, where the id lists, busy flags, toasts and ResultDelegate callbacks are
 * updated. Picture, animation and music like ids are loaded from a JSON file when the single
 * instance is built. They are written back only by saveCommentLikeArr, and only when modifynum
 * shows changes. Publishing shares one busy flag, one last-content string and a time throttle
 * across all content types: checkPostTime runs before the request and reportPostTime after a
 * success.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Eagerly created singleton; all state lives in instance fields except sPreComment, which is
 * static.
 */
public class CommentLikeMgr {
    private static CommentLikeMgr instance = new CommentLikeMgr();


    /**
     * File name appended to KwDirs.getDir(2); despite the image extension, the file holds the JSON
     * map text written by saveCommentLikeArr.
     */
    String FileName = "commentlike.jpg";

    /**
     * Comic comment likes live only in memory for the process lifetime: they are not persisted,
     * not deduplicated and not capped.
     */
    private ArrayList<String> commentidarr = new ArrayList<String>();
    /**
     * Picture comment like ids, persisted under the key "pic" and capped by addPicCommentLiked;
     * the anim and music lists below follow the same pattern under "anim" and "music".
     */
    private ArrayList<String> piccommentidarr = new ArrayList<String>();
    private ArrayList<String> animcommentidarr = new ArrayList<String>();
    /**
     * Light video comment likes are memory-only and uncapped, like the comic list.
     */
    private ArrayList<String> feedcommentidarr = new ArrayList<String>();

    private ArrayList<String> musiccommentidarr = new ArrayList<String>();
    /**
     * Ids of deleted comments, stored as the type string followed by the rid, so lookups through
     * isCommentDel must use the same concatenation; memory-only.
     */
    private ArrayList<String> deletecommentidarr = new ArrayList<String>();

    //修改更新的次数
    int modifynum = 0;

    //单例模式的类,构造函数设为私有
    private CommentLikeMgr() {
        // Runs during static initialisation of instance, so the file is read once per process;
        // lists absent from the file stay empty.
        loadCommentLikeArr();
    }

    public static CommentLikeMgr getInst() {
        return instance;
    }

    /**
     * Each key is parsed on its own. A missing file leaves every list empty, and a missing or
     * empty key keeps that list as it was. Any exception is swallowed, keeping whatever lists were
     * already replaced before it.
     */
    void loadCommentLikeArr() {
        try {
            String strpath = KwDirs.getDir(2) + FileName;
            if (!KwFileUtils.isExist(strpath)) {
                return;
            }
            String strread = KwFileUtils.fileRead(strpath);
            // If jsonToMap returns null, the next get throws and the catch ends loading with all
            // lists untouched.
            Map<String, String> mapdata = JsonUtils.jsonToMap(strread);
            String substr = mapdata.get("pic");
            if (!TextUtils.isEmpty(substr)) {
                ArrayList<String> arr = JsonUtils.jsonToList(substr);
                if (arr != null) {
                    piccommentidarr = arr;
                }
            }
            substr = mapdata.get("anim");
            if (!TextUtils.isEmpty(substr)) {
                ArrayList<String> arr = JsonUtils.jsonToList(substr);
                if (arr != null) {
                    animcommentidarr = arr;
                }
            }

            substr = mapdata.get("music");
            if (!TextUtils.isEmpty(substr)) {
                ArrayList<String> arr = JsonUtils.jsonToList(substr);
                if (arr != null) {
                    musiccommentidarr = arr;
                }
            }

        } catch (Throwable t) {

        }

    }

    /**
     * Writes only when an add method has changed a persisted list since the last save. Only the
     * pic, anim and music lists are written, so comic, feed and delete state does not survive a
     * restart.
     */
    public void saveCommentLikeArr() {
        if (modifynum == 0) {
            return;
        }
        // The counter is cleared before writing, so whatever writeFile does on failure, the next
        // call returns early unless another id is added first.
        modifynum = 0;
        Map<String, String> mapdata = new HashMap<String, String>();
        String strpath = KwDirs.getDir(2) + FileName;

        mapdata.put("pic", JsonUtils.listToJson(piccommentidarr));
        mapdata.put("anim", JsonUtils.listToJson(animcommentidarr));
        mapdata.put("music", JsonUtils.listToJson(musiccommentidarr));

        String strinfo = JsonUtils.mapToJson(mapdata);

        KwFileUtils.writeFile(strpath, strinfo.getBytes());
    }

    /**
     * 漫画评论点赞id是否存在
     *
     * @param ratecomicid comment id
     * @return the value
     */
    public boolean isCommentLiked(String ratecomicid) {
        // indexOf compares with equals in a linear scan, so lookup time grows with the list; the
        // other is*Liked methods work the same way.
        int findidx = commentidarr.indexOf(ratecomicid);
        if (findidx != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add comic liked.标记点赞id.
     *
     * @param ratecomicid comment id
     */
    public void addCommentLiked(String ratecomicid) {
        // Appends without a duplicate check and without touching modifynum, so repeated ids
        // accumulate and this list is never saved.
        commentidarr.add(ratecomicid);
    }

    public boolean isPicCommentLiked(String ratecomicid) {
        int findidx = piccommentidarr.indexOf(ratecomicid);
        if (findidx != -1) {
            return true;
        } else {
            return false;
        }
    }

    public void addPicCommentLiked(String ratecomicid) {
        // A duplicate returns before modifynum changes, so re-liking the same comment does not
        // trigger a save.
        if (isPicCommentLiked(ratecomicid)) {
            return;
        }
        // The oldest id is dropped only when size already exceeds 500, so the list settles at 501
        // entries: at 501, the remove gives 500 and the add gives 501; at 500, nothing is removed
        // and the add gives 501.
        if (piccommentidarr.size() > 500) {
            piccommentidarr.remove(0);
        }
        modifynum += 1;
        piccommentidarr.add(ratecomicid);
    }

    //图片评论点赞
    public void postPicCommentLike(final CommentInfo info, final int picid) {

        // The rid, picture id and user id are concatenated unencoded into the query, followed by
        // the shared suffix from UrlManagerUtils.
        final String url =
                "http://service.example" +
                        "/fuciyuanphp/server.php?act=likepiccomment&rid=" + info.rid +
                        "&picid=" + picid + "&userid=" + info.uid + "&" + UrlManagerUtils
                        .getUrlSuffix();

        Runner runner = new Runner() {
            @Override
            public void call() {
                // Runs on the NET pool thread; the body is then passed to MessageManager.syncRun
                // so the list update and toast happen there.
                final String ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        // An empty body is treated as a network failure. Any non-empty body other
                        // than exactly "success" is ignored silently, with no toast and no cache
                        // update.
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            //点赞id添加到缓存
                            addPicCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }


    public boolean isAnimCommentLiked(String ratecomicid) {
        int findidx = animcommentidarr.indexOf(ratecomicid);
        if (findidx != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMusicCommentLiked(String ratecomicid) {
        int findidx = musiccommentidarr.indexOf(ratecomicid);
        if (findidx != -1) {
            return true;
        } else {
            return false;
        }
    }

    public void addAnimCommentLiked(String ratecomicid) {
        if (isAnimCommentLiked(ratecomicid)) {
            return;
        }
        // Same cap as the picture list: at most 501 animation ids are kept, oldest first out.
        if (animcommentidarr.size() > 500) {
            animcommentidarr.remove(0);
        }
        modifynum += 1;
        animcommentidarr.add(ratecomicid);
    }

    //动画评论点赞
    public void postAnimCommentLike(final CommentInfo info, final int animid) {

        // Same request shape as the picture like, with the animation id in the animid parameter.
        final String url =
                "http://service.example" +
                        "/fuciyuanphp/server.php?act=likeanimcomment&rid=" + info.rid +
                        "&animid=" + animid + "&userid=" + info.uid + "&" + UrlManagerUtils
                        .getUrlSuffix();

        Runner runner = new Runner() {
            @Override
            public void call() {
                final String ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            //点赞id添加到缓存
                            addAnimCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);
    }

    public boolean isFeedCommentLiked(String ratecomicid) {
        int findidx = feedcommentidarr.indexOf(ratecomicid);
        if (findidx != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends without a duplicate check or modifynum update, like the comic list.
     */
    public void addFeedCommentLiked(String ratecomicid) {
        feedcommentidarr.add(ratecomicid);
    }

    //轻视频评论点赞
    public void postFeedCommentLike(final CommentInfo info, final int feedid) {

        // Unlike the picture and animation variants, no userid is sent, and the feed id goes in
        // the animid parameter.
        final String url =
                "http://service.example" +
                        "/fuciyuanphp/server.php?act=likefeedcomment&rid=" + info.rid +
                        "&animid=" + feedid + "&" + UrlManagerUtils.getUrlSuffix();

        Runner runner = new Runner() {
            @Override
            public void call() {
                final String ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            //点赞id添加到缓存
                            addFeedCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }


    //删除评论
    public boolean isCommentDel(String commentid) {
        // Expects the same type-plus-rid key that deleteComment stores; for example, type "2" and
        // rid "88" are looked up as "288".
        if (deletecommentidarr.indexOf(commentid) >= 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Guards deleteComment against a second request while one is pending. It is set on the
     * caller's thread and cleared only in the syncRun callback.
     */
    boolean bDeleting = false;

    /**
     * type 1 2 3.
     *
     * @param info       comment info
     * @param type       comment type
     * @param contentid  contentid
     * @param deligateto deligateto
     */
    public void deleteComment(final CommentInfo info, final String type, final int contentid,
                              final ResultDelegate deligateto) {

        // A call made while a delete is pending returns without calling its delegate at all.
        if (bDeleting) {
            return;
        }

        bDeleting = true;

        Runner runner = new Runner() {
            @Override
            public void call() {
                String url = "http://service.example/fuciyuanphp/server.php?act=";
                url += "delcomment&";
                //data加密
                String data = "";
                //data
                Map<String, String> mapdata = new HashMap<String, String>();
                mapdata.put("rid", info.rid);
                mapdata.put("type", type);
                mapdata.put("cid", "" + contentid);
                try {
                    // The payload map is JSON-encoded, AES-encrypted and then URL-encoded so the
                    // ciphertext fits in the query string. If utf-8 encoding fails, the request is
                    // still sent with an empty data value.
                    String strjson = JsonUtils.mapToJson(mapdata);
                    data = EasyAES.encryptString(strjson);
                    data = URLEncoder.encode(data, "utf-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    data = "";
                }
                //url
                url += "data=" + data + "&";
                url += UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        // Cleared first so every outcome, including empty or unparsable responses,
                        // releases the guard.
                        bDeleting = false;
                        if (!TextUtils.isEmpty(ret)) {
                            Map<String, String> mapdata = JsonUtils.jsonToMap(ret);
                            if (mapdata != null) {

                                String strsuccess = mapdata.get("success");
                                // The id is recorded as deleted for any parsable response,
                                // whatever its success value, so isCommentDel reports it even
                                // after a failure reply.
                                deletecommentidarr.add(type + info.rid);
                                // Only "ok" with a delegate reports true. "ok" with no delegate,
                                // "already" (after its toast) and every other outcome fall through
                                // to onResult(false) when a delegate exists.
                                if ("ok".equals(strsuccess)) {
                                    if (deligateto != null) {
                                        deligateto.onResult(true);
                                        return;
                                    }
                                } else if ("already".equals(strsuccess)) {
                                    BaseToast.show("已经删除了,刷新就可以");
                                }
                            }
                        }
                        if (deligateto != null) {
                            deligateto.onResult(false);
                        }
                    }
                });

            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }


    //漫画评论
    public static String sPreComment;
    /**
     * One busy flag covers comic, picture, animation and music posts, so one pending comment
     * blocks all four; each syncRun callback clears it.
     */
    boolean bPostingComment = false;

    //漫画,动画评论发布时间间隔标准
    private String preMarkid = null;
    /**
     * Throttle state written by reportPostTime: the wall-clock milliseconds of the last recorded
     * post (0 before any), alongside preMarkid, that post's type-prefixed mark.
     */
    private long prePostTime = 0;
    /**
     * Count of recorded posts since the last reset; checkPostTime multiplies it, capped at 4, by
     * 30 seconds.
     */
    private int posttime = 0;

    /**
     * Package-private. Unlike the other posts, it returns silently when busy, has no 140-character
     * limit and uses a looser duplicate check.
     */
    void postComicComment(final String content, final ComicInfoBase comicinfo, final String reply,
                          final ResultDelegate deligatetoui) {

        if (bPostingComment) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Repeat detection applies only when both the previous and the new text exceed 20
        // characters, and then rejects either one containing the other. For example, a
        // 25-character previous text inside a new 30-character text is blocked, while short texts
        // are never compared.
        if (!TextUtils.isEmpty(sPreComment) && sPreComment.length() > 20 &&
                content.length() > 20) {
            if (content.contains(sPreComment) ||
                    sPreComment.contains(content)) {
                BaseToast.show("连续发表一样的评论，你是机器人吗？");
                return;

            }
        }

        // A mark is a type prefix plus the content id: "1" for comic, "3" for picture and "2" for
        // animation and music.
        String markid = "1" + comicinfo.rid;
        boolean bblock = checkPostTime(markid);
        if (bblock) {
            return;
        }

        // Set only after every check passes, so a rejected call leaves the flag false.
        bPostingComment = true;
        // Read on the calling thread before the job starts, so the request carries the user id
        // current at call time.
        final String uid = "" + ModMgr.getUserMgr().getUserID();
        Runner runner = new Runner() {
            @Override
            public void call() {
                //发表评论
                HashMap<String, String> mapdata = UrlManagerUtils.getUrlSuffixMap();
                // Starts from the shared suffix map. section and pic are sent as "0" for comic
                // comments, and reply is added only when non-empty.
                mapdata.put("author", uid);
                mapdata.put("work", comicinfo.rid);
                mapdata.put("section", "0");
                mapdata.put("pic", "0");
                mapdata.put("content", content);
                if (!TextUtils.isEmpty(reply)) {
                    mapdata.put("reply", reply);
                }

                final String ret = HttpSession.getStringByPost(
                        "http://portal.example/commentpublish", mapdata, true);
                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        Map<String, String> mapdata = JsonUtils.jsonToMap(ret);
                        if (mapdata == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strsuccess = mapdata.get("success");
                        // On "ok", the text becomes sPreComment for the next duplicate check, the
                        // delegate gets true, and the mark and time are recorded. Any other value,
                        // or no success key, shows the failure toast and never calls the delegate.
                        if ("ok".equals(strsuccess)) {
                            //发送成功
                            sPreComment = content;
                            if (deligatetoui != null) {
                                deligatetoui.onResult(true);

                            }

                            String markid = "1" + comicinfo.rid;
                            //记录本次的发布时间
                            reportPostTime(markid);

                            BaseToast.show("发送评论成功");
                        } else {
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }

    //图片评论
    public void postPicComment(final String content, final String reply, final PicItem picitem,
                               final ResultDelegate delegate) {
        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Exact-match duplicate check against the last successful comment of any type, followed by
        // a 140-character limit.
        if (content.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }

        if (content.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }

        if (picitem == null) {
            return;
        }

        String markid = "3" + picitem.id;
        boolean bblock = checkPostTime(markid);
        if (bblock) {
            return;
        }
        bPostingComment = true;
        final String uid = "" + ModMgr.getUserMgr().getUserID();
        Runner runner = new Runner() {
            @Override
            public void call() {
                //发表图片评论
                String url =
                        "http://service.example" +
                                "/fuciyuanphp/community/comment.php?";
                url += "act=postpiccomment&";
                //data加密
                String data = "";
                //data
                HashMap<String, Object> mapdata = new HashMap<String, Object>();
                // The fields are built as one JSON object and AES-encrypted into a single data
                // value sent by POST.
                mapdata.put("uid", "" + uid);
                mapdata.put("pic", "" + picitem.id);
                mapdata.put("content", content);
                mapdata.put("reply", reply);
                String strjson = JsonUtils.mapObjToJson(mapdata);
                data = EasyAES.encryptString(strjson);
                // An empty ciphertext aborts before any request; the busy flag is still cleared
                // through syncRun, the same path normal completion uses.
                if (TextUtils.isEmpty(data)) {
                    MessageManager.getInstance().syncRun(new Runner() {
                        @Override
                        public void call() {
                            bPostingComment = false;
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    });
                    return;
                }
                //url
                url += UrlManagerUtils.getUrlSuffix();

                HttpSession http = new HttpSession();
                // setUseEncrypt(false) is called on this session; the data field already carries
                // the EasyAES ciphertext.
                http.setUseEncrypt(false);
                HashMap<String, String> mapparam = new HashMap<String, String>();
                mapparam.put("data", data);
                final HttpResult rt = http.post(url, mapparam);
                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        // A non-ok HttpResult or an empty body is reported as failure before any
                        // parsing.
                        if (!rt.isOk()) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strdata = rt.dataToString();
                        if (TextUtils.isEmpty(strdata)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        Map<String, String> mapdata = JsonUtils.jsonToMap(strdata);
                        if (mapdata == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strsuccess = mapdata.get("success");
                        if ("ok".equals(strsuccess)) {
                            //发送成功
                            sPreComment = content;
                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                            //记录发布评论的时间
                            String markid = "3" + picitem.id;
                            reportPostTime(markid);
                            BaseToast.show("发送评论成功");
                        } else {
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }

    //动画评论
    public void postAnimComment(final String content, final String reply, final VideoItem animitem,
                                final VideoItem othervideo, final ResultDelegate delegate) {
        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }
        if (animitem == null) {
            return;
        }
        if (content.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }
        String markid = "2" + animitem.id;
        boolean bblock = checkPostTime(markid);
        if (bblock) {
            return;
        }
        bPostingComment = true;
        final String uid = "" + ModMgr.getUserMgr().getUserID();
        Runner runner = new Runner() {
            @Override
            public void call() {
                //发表动画评论
                HashMap<String, String> mapparam = UrlManagerUtils.getUrlSuffixMap();
                mapparam.put("author", uid);
                mapparam.put("anim", animitem.id + "");
                mapparam.put("content", content);
                mapparam.put("reply", reply);
                // When othervideo is given, the comment is sent as type "2" with that video's id
                // prefixed to the content; id 7 and text "hi" send "7_hi". sPreComment still
                // stores the unprefixed text.
                if (othervideo != null) {
                    mapparam.put("type", "2");
                    mapparam.put("content", "" + othervideo.id + "_" + content);
                }

                final String ret = HttpSession.getStringByPost(
                        "http://portal.example/animcommentpublish", mapparam, true);
                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        Map<String, String> mapdata = JsonUtils.jsonToMap(ret);
                        if (mapdata == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strsuccess = mapdata.get("success");
                        if ("ok".equals(strsuccess)) {
                            //发送成功
                            sPreComment = content;
                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                            //记录发布评论的时间
                            String markid = "2" + animitem.id;
                            reportPostTime(markid);

                            BaseToast.show("发送评论成功");
                        } else {
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }

    //音乐评论
    public void postMusicComment(final String content, final String reply, final MusicItem musicitem,
                                 final ResultDelegate delegate) {
        if (bPostingComment) {
            BaseToast.show("正在发送评论，请稍后");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.equals(sPreComment)) {
            BaseToast.show("重复的内容");
            return;
        }
        if (musicitem == null) {
            return;
        }
        if (content.length() > 140) {
            BaseToast.show("字数不能超过140");
            return;
        }
        // Uses prefix "2", as animation marks do, so a music item and an animation with the same
        // id produce one mark and share the same-mark exemption in checkPostTime.
        String markid = "2" + musicitem.id;
        boolean bblock = checkPostTime(markid);
        if (bblock) {
            return;
        }

        bPostingComment = true;

        final String uid = "" + ModMgr.getUserMgr().getUserID();
        Runner runner = new Runner() {
            @Override
            public void call() {
                //发表音乐评论
                HashMap<String, String> mapparam = UrlManagerUtils.getUrlSuffixMap();
                mapparam.put("author", uid);
                mapparam.put("music", musicitem.id + "");
                mapparam.put("content", content);
                mapparam.put("reply", reply);
                final String ret = HttpSession.getStringByPost(
                        "http://portal.example/musiccommentpublish", mapparam, true);

                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        bPostingComment = false;
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        Map<String, String> mapdata = JsonUtils.jsonToMap(ret);
                        if (mapdata == null) {
                            BaseToast.show("发送评论失败，请稍后再试");
                            return;
                        }
                        String strsuccess = mapdata.get("success");
                        if ("ok".equals(strsuccess)) {
                            //发送成功
                            sPreComment = content;
                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                            //记录发布评论的时间
                            String markid = "2" + musicitem.id;
                            reportPostTime(markid);
                            BaseToast.show("发送评论成功");
                        } else {
                            BaseToast.show("发送评论失败，请稍后再试");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);

    }


    /**
     * Returns true to block. Only users whose getFuDay is above 0 and below 3 are throttled. With
     * no recorded post, or when strpostid equals the last mark, posting is allowed at once, so
     * repeated comments on one item are not spaced out.
     */
    protected boolean checkPostTime(String strpostid) {
        UserItem userinfo = ModMgr.getUserMgr().getUserItem();
        if (userinfo.getFuDay() <= 0 || userinfo.getFuDay() >= 3) {
            return false;
        }

        if (TextUtils.isEmpty(preMarkid))
        {
            return false;
        }
        if (strpostid.equals(preMarkid)) {
            return false;
        }
        long now = (new Date()).getTime();
        long duration = now - prePostTime;
        //每次发布增加30秒间隔,最多2分钟
        int mulindex = (posttime > 4) ? 4 : (posttime);
        int timelimit = mulindex * 30000;
        if (duration < timelimit) {
            int intervaltime = timelimit / 1000;

            BaseToast.show("您的评论时间间隔是" + intervaltime + "秒");
            return true;

        }

        return false;
    }

    /**
     * Called only after a successful post. Users with getFuDay of 3 or more are not recorded, but
     * those at 0 or below are, even though checkPostTime never throttles them.
     */
    protected void reportPostTime(String strpostid) {
        UserItem userinfo = ModMgr.getUserMgr().getUserItem();
        if (userinfo.getFuDay() >= 3) return;

        //记录本次的发布时间
        long nowTime = (new Date()).getTime();
        if (prePostTime != 0) {
            long duration = nowTime - prePostTime;
            // 600000 ms. A gap longer than this resets the count, so this post makes it 1. For
            // example, a post 11 minutes after the last one restarts the wait at 30 s for the next
            // post on a different item.
            long maxTime = 30000 * 20;//10分钟后清零
            if (duration > maxTime) {
                posttime = 0;
            }
        }
        prePostTime = nowTime;
        preMarkid = strpostid;
        posttime += 1;
    }

    /**
     * Same flow as the picture like; a "success" body adds the id to the music list, which is
     * persisted and capped.
     */
    public void postMusicCommentLike(final CommentInfo info, final int musicid) {
        final String url =
                "http://service.example" +
                        "/fuciyuanphp/server.php?act=likemusiccomment&rid=" + info.rid +
                        "&musicid=" + musicid + "&userid=" + info.uid + "&" + UrlManagerUtils
                        .getUrlSuffix();

        Runner runner = new Runner() {
            @Override
            public void call() {
                final String ret = HttpSession.getString(url);

                MessageManager.getInstance().syncRun(new Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            BaseToast.show("网络出问题了，待会再赞吧");
                            return;
                        }
                        if ("success".equals(ret)) {
                            //点赞id添加到缓存
                            addMusicCommentLiked(info.rid);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.NET, runner);
    }

    public void addMusicCommentLiked(String ratecomicid) {

        if (isMusicCommentLiked(ratecomicid)) {
            return;
        }
        //超过200个时删除最旧的id
        if (musiccommentidarr.size() > 200) {
            musiccommentidarr.remove(0);
        }
        modifynum += 1;
        musiccommentidarr.add(ratecomicid);
    }
}

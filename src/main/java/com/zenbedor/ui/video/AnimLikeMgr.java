/*
 * Keeps the user's liked videos and liked video collections in list managers obtained from ModMgr,
 * together with a local log of ids the server has confirmed as liked. It also sends likes and
 * deletes to the server and downloads videos into the gallery. The single eagerly created instance
 * loads saved data in its constructor: old like entries move into the anim list only when that
 * list is empty, and logged ids are read into loglikeidarr. postLike marks a video as the pending
 * loganim, and closeanim sends the server like only when that same video is closed; a "success"
 * reply adds the id to the log. saveAnim permits one download at a time through curdownanim, which
 * the HTTP callbacks clear on finish or failure.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimLikeMgr implements IHttpNotify {
    /**
     * Created when the class loads, so the constructor's file reading runs on first use of the
     * class.
     */
    private static AnimLikeMgr instance = new AnimLikeMgr();
    String FileName = "animlike.bat";
    String LogFileName = "loganimlike.jpg";
    /**
     * The video most recently liked through postLike. It is cleared by removelike,
     * removeAnimArrlike and closeanim.
     */
    VideoItem loganim;
    /**
     * Ids the server has confirmed as liked, kept in insertion order and trimmed by
     * addAnimLikedLog to the latest 1000.
     */
    private ArrayList<Integer> loglikeidarr = new ArrayList<>();

    private AnimLikeMgr() {
        loadAnimLikeArr();
    }

    public static AnimLikeMgr getInst() {
        return instance;
    }

    public boolean isAnimLiked(VideoItem ai) {
        return ModMgr.getListMgr().getAnimList().indexOfEx(ai) != -1;
    }

    public boolean isLogLiked(VideoItem ai) {
        return loglikeidarr.indexOf(ai.id) != -1;
    }

    /**
     * Any exception in either phase is caught at the end and only logged, so a failure while
     * reading the first file also skips loading the second.
     */
    void loadAnimLikeArr() {
        LogMgr.d("AnimLikeMgr", "start load anim like");
        try {
            ArrayList<VideoItem> datalarr = new ArrayList<>();
            String dirpath = KwDirs.getDir(9) + FileName;
            if (KwFileUtils.isExist(dirpath)) {
                LogMgr.d("AnimLikeMgr", "file exist");
                String content = KwFileUtils.fileRead(dirpath);
                // An empty read is only logged and parsing is still attempted. A null parse result
                // skips the migration entirely.
                if (TextUtils.isEmpty(content)) {
                    LogMgr.d("AnimLikeMgr", "content is null");
                }
                ArrayList<String> jsonarr = JsonUtils.jsonToList(content);
                if (jsonarr == null) {
                    LogMgr.d("AnimLikeMgr", "json decode fail");
                }

                if (jsonarr != null) {
                    for (String item : jsonarr) {
                        Map<String, String> jsonmap = JsonUtils.jsonToMap(item);
                        if (jsonmap != null) {
                            VideoItem dataitem = new VideoItem();
                            dataitem.id = StringUtils.String2Int(jsonmap.get("i"), 0);
                            LogMgr.d("AnimLikeMgr", "item id:" + dataitem.id);
                            // Entries are dropped when the id is missing or unparsable (which
                            // gives 0), when the id is a duplicate, or when there is no url.
                            if (dataitem.id == 0) {
                                continue;
                            }
                            if (isExistVideo(datalarr, dataitem.id)) {
                                continue;
                            }

                            dataitem.url = jsonmap.get("u");
                            if (TextUtils.isEmpty(dataitem.url)) {
                                continue;
                            }
                            // Worked example: the url a/b/c.mp4 splits into a/b and /c.mp4.
                            // Cutting at the last '.' leaves /c, so the thumb becomes
                            // a/b/thumb/c.jpg.
                            int index = dataitem.url.lastIndexOf('/');
                            if (index != -1) {
                                String m_url = dataitem.url;
                                String mthumb = m_url.substring(0, index);
                                String mthumbname = m_url.substring(index, m_url.length());
                                index = mthumbname.lastIndexOf('.');
                                mthumb += "/thumb" + mthumbname.substring(0, index) + ".jpg";
                                dataitem.thumb = mthumb;
                            }
                            dataitem.localvideo = true;
                            datalarr.add(dataitem);
                        }
                    }
                    //读取原始数据如果没有点赞数据则迁移数据
                    AnimList animList = ModMgr.getListMgr().getAnimList();
                    // Entries migrate only into an empty list, and the old file is deleted only in
                    // that case. When the list is not empty, the file stays and is read again on
                    // the next start.
                    if (datalarr.size() > 0 && animList.size() == 0) {
                        animList.addall(datalarr);
                        KwFileUtils.deleteFile(dirpath);
                    }
                }
            }

            //装载点赞记录
            String logpath = KwDirs.getDir(9) + LogFileName;
            if (KwFileUtils.isExist(logpath)) {
                String content = KwFileUtils.fileRead(logpath);
                // The log file holds comma-separated ids. Tokens that parse to 0 or fail to parse
                // are skipped.
                String[] jsonarr = StringUtils.split(content, ',');
                for (String item : jsonarr) {
                    int id = StringUtils.String2Int(item, 0);
                    if (id == 0) {
                        continue;
                    }
                    loglikeidarr.add(id);
                }
            }
        } catch (Throwable e) {
            LogMgr.d("AnimLikeMgr", "exception:" + e.getMessage());
        }
    }

    /**
     * Writes only when at least one id is logged, so an empty log leaves the previous file
     * untouched.
     */
    public void savePicLikeArr() {
        String dirpath = KwDirs.getDir(9) + LogFileName;
        //存储点赞记录
        if (loglikeidarr.size() > 0) {
            Integer strid = loglikeidarr.get(0);
            StringBuilder outstr = new StringBuilder(strid);
            for (Integer item : loglikeidarr) {
                outstr.append(",").append(item);
            }
            KwFileUtils.writeFile(dirpath, outstr.toString().getBytes());
        }
    }

    /**
     * Linear scan by id, used by the load loop to skip duplicate entries.
     */
    public boolean isExistVideo(ArrayList<VideoItem> list, int id) {
        for (VideoItem item : list) {
            if (item.id == id) {
                return true;
            }
        }
        return false;
    }

    public void addAnimLiked(VideoItem ai) {
        AnimList animList = ModMgr.getListMgr().getAnimList();
        // At 2000 or more entries the last entry is removed before the duplicate check, which
        // keeps a list that started at 2000 at 2000 after the add.
        if (animList.size() > 1999) {
            animList.remove(animList.size() - 1);
        }
        if (isAnimLiked(ai)) {
            return;
        }
        animList.add(ai);
    }

    public void addAnimLikedLog(VideoItem ai) {
        // At 1000 ids the oldest one (index 0) is dropped before appending, so the log keeps the
        // latest 1000.
        if (loglikeidarr.size() > 999) {
            loglikeidarr.remove(0);
        }
        loglikeidarr.add(ai.id);
    }

    /**
     * Returns true whether or not the video was in the list. It also clears the pending loganim,
     * so a later closeanim sends no server like.
     */
    public boolean removelike(VideoItem ai) {
        loganim = null;
        AnimList animList = ModMgr.getListMgr().getAnimList();
        int index = animList.indexOfEx(ai);
        if (index != -1) {
            animList.remove(index);
        }
        return true;
    }

    public void closeanim(VideoItem ai) {
        // A server like is sent only when the closed video is the one last liked through postLike.
        // Every close clears the pending like.
        if (loganim != null) {
            if (ai.id == loganim.id) {
                postServerLike(ai);
            }
        }
        loganim = null;
    }

    protected void postServerLike(final VideoItem info) {
        // Ids the server has already confirmed are not sent again.
        if (isLogLiked(info)) {
            return;
        }
            /*
             * 参数	描述
             act	`String`	固定参数{likeanim} 点赞视频合集
             rid	`int`	要点赞的视频的id

             URL地址实例 http://127.0.0.1/server.php?act=likeanim&rid=1
             */
        MessageManager.Runner run = new MessageManager.Runner() {
            @Override
            public void call() {

                String fullUrl = new StringBuilder().append("http://api.example/php/").append("server.php?act=")
                        .append("likeanim").append("&rid=").append(info.id)
                        .append("&").append(UrlManagerUtils.getUrlSuffix())
                        .toString();
                final String ret = HttpSession.getString(fullUrl);

                // The request runs on a NET pool thread, and the reply is handled through
                // MessageManager.syncRun, which is where the log list gets changed.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if ("success".equals(ret)) {
                            UmengEventTracker.trackLikeAnim(info);   //  umeng
                            getInst().addAnimLikedLog(info);
                        }
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
    }

    /**
     * Records the like locally and marks it as pending; the server request waits until closeanim.
     */
    public void postLike(VideoItem info, LikeRefreshDelegate delegate) {
        loganim = info;
        getInst().addAnimLiked(info);

        if (delegate != null)
            delegate.refresh();
    }

    public void deleteAnim(final VideoItem item) {
        // Only admin type 2 or the item's owner may delete. Anyone else returns without a request.
        if (ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID() == item.uid) {
            //只有管理员权限或者用户本人的可以删除
        } else {
            return;
        }
        MessageManager.Runner run = new MessageManager.Runner() {
            @Override
            public void call() {
                String fullUrl = new StringBuilder().append("http://api.example/php/").append("server.php?act=")
                        .append("delanim1")
                        .append("&data=")
                        .toString();

                // uid and rid are turned into JSON, encrypted with EasyAES and URL-encoded as the
                // data parameter. If encoding throws, data is sent empty.
                HashMap<String, String> itemmap = new HashMap<>();
                itemmap.put("uid", "" + item.uid);
                itemmap.put("rid", "" + item.id);
                String encrypt = "";
                try {
                    String itemmsg = EasyAES.encryptString(JsonUtils.mapToJson(itemmap));
                    encrypt = URLEncoder.encode(itemmsg, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                fullUrl += encrypt;
                fullUrl += "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(fullUrl);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Only the exact reply "ok" counts as success.
                        if (TextUtils.isEmpty(ret) || !"ok".equals(ret)) {
                            BaseToast.show("删除失败,请稍后再试");
                        } else {
                            BaseToast.show("删除成功,刷新列表即可消失");
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
    }

    /**
     * Builds <public DCIM>/fuciyuan/<id>.<url extension> and creates the folder if it is missing.
     * For example, id 7 with a url ending in .mp4 gives .../DCIM/fuciyuan/7.mp4.
     */
    public String getAnimRestorePath(int id, String url) {
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
        StringBuilder mImagePath = new StringBuilder();
        mImagePath.append(basePath).append(File.separator).append("fuciyuan");
        if (!KwFileUtils.isExist(mImagePath.toString()))
            KwFileUtils.mkdir(mImagePath.toString());
        return mImagePath.append(File.separator).append(id).append(".").append(KwFileUtils.getFileExtension(url))
                .toString();
    }

    /**
     * Non-null while a download is in progress. saveAnim refuses new downloads until a finish or
     * failure callback clears it.
     */
    VideoItem curdownanim = null;

    public void saveAnim(VideoItem animInfo, Activity context) {
        if (!AppInfo.hasStoragePermissions(context)) {
            AppInfo.requestStoragePermissions(context);
            return;
        }
        if (curdownanim != null) {
            BaseToast.show("正在下载上一个视频,稍后");
            return;
        }
        String restorePath = getAnimRestorePath(animInfo.id, animInfo.url);
        HttpSession session = new HttpSession();
        curdownanim = animInfo;
        BaseToast.show("开始下载");
        // The manager itself is the callback, so the result is tied to curdownanim rather than to
        // the session.
        session.asyncDownload(animInfo.url, restorePath, this);
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int total_len, HttpResult result) {
    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, final int total_len, int down_len, final byte[] buf_ptr,
            final int buf_len) {

    }

    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
        if (curdownanim != null) {
            // The path is recomputed from the same id and url, so it matches the target that
            // saveAnim gave the download.
            String restorePath = getAnimRestorePath(curdownanim.id, curdownanim.url);
            BaseToast.show("视频成功保存在“相册/fuciyuan”中");
            // Users whose vipStatus is not 1 lose 5 score for each saved video.
            if (ModMgr.getUserMgr().vipStatus() != 1) {
                SocialMgr.getInstance().changeScore(-5);
            }
            notifySystemMedia(restorePath, "" + curdownanim.id);
            curdownanim = null;
        }

    }

    /**
     * Inserts the file into MediaStore's external video table and broadcasts a scan of the
     * returned uri. Any exception is swallowed, so failures stay silent.
     */
    public static void notifySystemMedia(String restorpath, String title) {
        if (TextUtils.isEmpty(restorpath)) {
            return;
        }
        ContentValues values = new ContentValues(6);
        values.put("title", title);
        values.put("_display_name", title);
        values.put("_data", restorpath);
        values.put("date_modified", System.currentTimeMillis() / 1000L);
        String ext = KwFileUtils.getFileExtension(restorpath);
        values.put("mime_type", "video/" + (TextUtils.isEmpty(ext) ? "*" : ext));
        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            Uri inserturl = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent notifier = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, inserturl);
            App.getInstance().sendBroadcast(notifier);
        } catch (Exception e) {
        }
    }

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
        // Clearing the busy marker lets the next saveAnim call start a download.
        if (curdownanim != null) {
            BaseToast.show("视频保存失败,请稍后再试");
            curdownanim = null;
        }
    }

    /**
     * A temporary VideoItem that carries only the collection's id serves as the lookup key.
     */
    public boolean isAnimArrLiked(AnimListItem ai) {
        AnimList listarr = ModMgr.getListMgr().getAnimArrList();
        VideoItem litem = new VideoItem();
        litem.id = ai.id;
        return listarr.indexOfEx(litem) != -1;
    }

    public void addAnimArrLiked(AnimListItem ai) {
        AnimList listarr = ModMgr.getListMgr().getAnimArrList();
        // Once the list holds more than 500 entries, the last one is removed before adding.
        if (listarr.size() > 500) {
            listarr.remove(listarr.size() - 1);
        }
        if (isAnimArrLiked(ai)) {
            return;
        }
        VideoItem tmpitem = new VideoItem();
        tmpitem.id = ai.id;
        // Collections are stored as VideoItem with fields reused: url holds updatetime and
        // localtag holds title.
        tmpitem.url = ai.updatetime;
        tmpitem.thumb = ai.thumb;
        tmpitem.localtag = ai.title;
        listarr.add(tmpitem);
    }

    public boolean removeAnimArrlike(AnimListItem ai) {
        loganim = null;
        AnimList listarr = ModMgr.getListMgr().getAnimArrList();
        VideoItem litem = new VideoItem();
        litem.id = ai.id;
        int index = listarr.indexOfEx(litem);
        if (index != -1) {
            listarr.remove(index);
        }
        return true;
    }

    public interface DeleteAnimDelegate {
        void DeleteSuccess(PicItem item);
    }

    public interface LikeRefreshDelegate {
        void refresh();
    }

}

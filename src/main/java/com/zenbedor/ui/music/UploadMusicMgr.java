/*
 * Runs one upload as a chain on the UI thread. start records the action, delegate and file list
 * and fills the form fields. putNext sends the files to the OSS bucket one at a time; each success
 * bumps filesdone and calls putNext again. Once filesdone reaches the list size, postData sends
 * the encrypted fields on a network thread. Every end, success or failure, goes through finish,
 * which clears the uploading flag.
 */
package com.zenbedor.ui.music;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.App;
import com.zenbedor.ui.video.upload.AnimInfo;
import com.zenbedor.ui.video.upload.UploadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a user's audio track (or video): its files go to OSS under a token
 * (tmp/music/&lt;token&gt;.&lt;type&gt; and its cover &lt;token&gt;_thumb.&lt;type&gt;), then its details go to the
 * upload server, which keeps it for review. One upload at a time; the delegate hears of it on the
 * UI thread, the files taking the progress to 90 percent.
 */
public class UploadMusicMgr {
    private static final String UPLOAD_URL = "http://upload.example/uploaddata.php?act=";
    private static UploadMusicMgr g_instance;

    /**
     * Set from start until finish runs; while it is set, new uploads are refused.
     */
    private boolean uploading;
    private UploadDelegate delegate;
    private String act;
    /**
     * Pairs of OSS object key and local path: the main file first, then the cover if there is one.
     */
    private final ArrayList<String[]> files = new ArrayList<String[]>();
    /**
     * How many entries of files are already in OSS, which is also the index of the next one to
     * send.
     */
    private int filesdone;
    /**
     * The form fields of the current upload, sent as JSON by postData.
     */
    private HashMap<String, String> params;

    public static UploadMusicMgr getInstance() {
        if (g_instance == null) {
            g_instance = new UploadMusicMgr();
        }
        return g_instance;
    }

    public void uploadMusic(MusicItem music, UploadDelegate delegate) {
        String token = newToken();
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("name", music.name);
        p.put("artist", music.artist);
        p.put("des", music.description);
        p.put("tag", music.tag);
        p.put("duration", "" + music.duration);
        start("uploadmusic", "tmp/music/" + token, music.filepath, music.thumbpath, token, p, delegate);
    }

    /** The same for a video picked on the device; its token is kept in anim.osstoken. */
    public void uploadAnim(AnimInfo anim, UploadDelegate delegate) {
        anim.osstoken = newToken();
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("des", anim.des);
        p.put("tag", anim.tag);
        p.put("duration", "" + anim.dur);
        p.put("source", anim.source);
        start("uploadanim", "tmp/anim/" + anim.osstoken, anim.filepath, anim.thumbpath, anim.osstoken, p, delegate);
    }

    /**
     * The current time in milliseconds followed by the user id, so a time of 1234 and user 42 give
     * "123442". It names both OSS objects and goes to the server as token.
     */
    private static String newToken() {
        return "" + System.currentTimeMillis() + ModMgr.getUserMgr().getUserID();
    }

    private void start(String act, String key, String file, String thumb, String token,
                       HashMap<String, String> p, UploadDelegate delegate) {
        // A second upload while one runs is refused with a toast, and its delegate is not told.
        if (uploading) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        uploading = true;
        this.act = act;
        this.delegate = delegate;
        // uid, token and filetype are added to the caller's fields. filetype, the main file's
        // extension, is used both in the OSS key and by the server.
        p.put("uid", "" + ModMgr.getUserMgr().getUserID());
        p.put("token", token);
        p.put("filetype", KwFileUtils.getFileExtension(file));
        files.clear();
        files.add(new String[]{key + "." + p.get("filetype"), file});
        // Without a cover only one file is sent, and thumbtype is left out of the fields.
        if (!TextUtils.isEmpty(thumb)) {
            p.put("thumbtype", KwFileUtils.getFileExtension(thumb));
            files.add(new String[]{key + "_thumb." + p.get("thumbtype"), thumb});
        }
        params = p;
        filesdone = 0;
        // The delegate hears onUploadStart before the first file is sent.
        if (delegate != null) {
            delegate.onUploadStart();
        }
        putNext();
    }

    /** Puts the next file to OSS, or when all are there sends the details. */
    private void putNext() {
        // Once every file is sent, the details are posted; with two files this happens on the
        // third call.
        if (filesdone == files.size()) {
            postData();
            return;
        }
        String[] f = files.get(filesdone);
        // A local file that no longer exists ends the upload as failed before anything more is
        // sent.
        if (!new File(f[1]).exists()) {
            finish(false);
            return;
        }
        PutObjectRequest put = new PutObjectRequest(App.getInstance().getOssBucket(), f[0], f[1]);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Each file gets an equal share of 90 percent. With two files, the second one half
                // sent gives (1 + 0.5) * 90 / 2 = 67. Math.max keeps a zero total size from
                // dividing by zero.
                final int percent = (int) ((filesdone + currentSize * 1.0 / Math.max(1, totalSize)) * 90 / files.size());
                // OSS calls this on its own thread, so the delegate is reached through the UI
                // thread.
                MessageManager.getInstance().asyncRun(new Runner() {
                    @Override
                    public void call() {
                        if (delegate != null) {
                            delegate.onUploadProgress(percent);
                        }
                    }
                });
            }
        });
        App.getInstance().getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The count and the next put run on the UI thread, so the files go in order and
                // the state changes in one place.
                MessageManager.getInstance().asyncRun(new Runner() {
                    @Override
                    public void call() {
                        filesdone++;
                        putNext();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                finish(false);
            }
        });
    }

    private void postData() {
        final String url = UPLOAD_URL + act + "&" + UrlManagerUtils.getUrlSuffix();
        final HashMap<String, String> form = new HashMap<String, String>();
        // All fields travel as one form value: the map as JSON, encrypted with EasyAES.
        form.put("data", EasyAES.encryptString(JsonUtils.mapToJson(params)));
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runner() {
            @Override
            public void call() {
                // The reply counts as success only when it parses to a map whose success field is
                // "ok". An empty reply or a null map is a failure.
                String ret = HttpSession.getStringByPost(url, form, false);
                Map<String, String> map = TextUtils.isEmpty(ret) ? null : JsonUtils.jsonToMap(ret);
                finish(map != null && "ok".equals(map.get("success")));
            }
        });
    }

    private void finish(final boolean ok) {
        MessageManager.getInstance().asyncRun(new Runner() {
            @Override
            public void call() {
                uploading = false;
                if (delegate != null) {
                    // On success the delegate sees 100 before onUploadFinish. On failure it gets
                    // only onUploadFinish(false), and the progress stays where it was.
                    if (ok) {
                        delegate.onUploadProgress(100);
                    }
                    delegate.onUploadFinish(ok);
                }
            }
        });
    }
}

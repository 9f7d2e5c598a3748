package com.zenbedor.ui.video.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the videos and the audio on the device through the media store. The video scan runs on
 * a worker thread, reports what it found so far on the UI thread, and keeps its result for the
 * next screen; the audio scan answers at once.
 */
public class ScanMgr {

    /** Told on the UI thread of a scan's progress and end. */
    public interface scanDelegate {
        void scanprogress(ArrayList<AnimInfo> res);

        void scanfinish();
    }

    private static final int SCAN_NONE = 0;
    private static final int SCAN_RUNNING = 1;
    private static final int SCAN_DONE = 2;
    /** Progress is reported each time this many more videos are found. */
    private static final int PROGRESS_STEP = 10;

    /**
     * Made on first use. status, result and delegate change on the UI thread, through report.
     */
    private static ScanMgr g_instance;
    private int status = SCAN_NONE;
    private ArrayList<AnimInfo> result = new ArrayList<AnimInfo>();
    private scanDelegate delegate;

    public static ScanMgr getInstance() {
        if (g_instance == null) {
            g_instance = new ScanMgr();
        }
        return g_instance;
    }

    /** 0 not scanned yet, 1 scanning, 2 done. */
    public int getScanStatus() {
        return status;
    }

    public ArrayList<AnimInfo> getScanResult() {
        return result;
    }

    /** Scans unless a scan runs or is done; the delegate hears of the one running. */
    public void scanAllVideo(scanDelegate delegate) {
        // The delegate is replaced even when no scan starts; only the last one set hears of
        // progress.
        this.delegate = delegate;
        // A finished scan is not repeated; its videos stay in getScanResult.
        if (status == SCAN_NONE) {
            startScan();
        }
    }

    /** Scans again, unless a scan runs. */
    public void rescanAllVideo(scanDelegate delegate) {
        this.delegate = delegate;
        // During a scan only the delegate changes.
        if (status != SCAN_RUNNING) {
            startScan();
        }
    }

    private void startScan() {
        status = SCAN_RUNNING;
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                final ArrayList<AnimInfo> found = new ArrayList<AnimInfo>();
                String[] cols = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
                // Newest first.
                Cursor c = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, MediaStore.Video.Media.DATE_ADDED + " DESC");
                while (c != null && c.moveToNext()) {
                    String path = c.getString(0);
                    // Media store rows whose file is gone are skipped.
                    if (!KwFileUtils.isExist(path)) {
                        continue;
                    }
                    AnimInfo info = new AnimInfo();
                    info.filepath = path;
                    // The store gives milliseconds; 95400 becomes 95 seconds.
                    info.dur = (int) (c.getLong(1) / 1000);
                    info.size = c.getLong(2);
                    // DATE_ADDED is in seconds since the epoch.
                    info.createtime = "" + c.getLong(3);
                    info.source = sourceOf(path);
                    info.format = KwFileUtils.getFileExtension(path).toLowerCase();
                    // A cover is made for every video here on the worker thread, which is the slow
                    // part of the scan.
                    info.thumbpath = makeThumb(path);
                    found.add(info);
                    if (found.size() % PROGRESS_STEP == 0) {
                        // A copy, so the list handed over is not changed by the worker; with 25
                        // videos progress comes at 10 and 20, then the end.
                        report(new ArrayList<AnimInfo>(found), false);
                    }
                }
                // With no cursor the scan still ends, with no videos.
                if (c != null) {
                    c.close();
                }
                report(found, true);
            }
        });
    }

    private void report(final ArrayList<AnimInfo> found, final boolean finished) {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                if (finished) {
                    // The result and status change only at the end; a rescan keeps the old result
                    // until then.
                    result = found;
                    status = SCAN_DONE;
                }
                // With no delegate the result is still kept.
                if (delegate == null) {
                    return;
                }
                if (finished) {
                    // The end carries no list; the videos are in getScanResult.
                    delegate.scanfinish();
                } else {
                    delegate.scanprogress(found);
                }
            }
        });
    }

    /** Where a video came from: the app whose folder holds it, else the device itself ("本地"). */
    private static String sourceOf(String path) {
        String p = path.toLowerCase();
        // The path is lowercased, so folder case does not matter.
        if (p.contains("/tencent/micromsg/")) {
            return "微信";
        }
        if (p.contains("/tencent/qq") || p.contains("/mobileqq/")) {
            return "QQ";
        }
        return "本地";
    }

    /** A cover picture of the video, saved beside the app's temporary files; null when none. */
    private static String makeThumb(String path) {
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bm == null) {
            return null;
        }
        // Named by the path's hash, so scanning the same video again writes over the same file.
        String thumb = KwDirs.getDir(6) + "scan_" + Integer.toHexString(path.hashCode()) + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            // JPEG at quality 80.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return thumb;
        } catch (Exception e) {
            LogMgr.e("ScanMgr", e);
            return null;
        }
    }

    /** The audio files of the device's media store, newest first. */
    public List<MusicItem> scanAudioMediaLib() {
        ArrayList<MusicItem> list = new ArrayList<MusicItem>();
        String[] cols = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        while (c != null && c.moveToNext()) {
            MusicItem music = new MusicItem();
            music.filepath = c.getString(0);
            music.name = c.getString(1);
            music.artist = c.getString(2);
            // Seconds; a zero length leaves the bitrate 0 rather than dividing by it. 4,000,000
            // bytes over 250 s gives 128 kbit/s.
            music.duration = (int) (c.getLong(3) / 1000);
            music.filesize = c.getLong(4);
            music.format = KwFileUtils.getFileExtension(music.filepath).toLowerCase();
            // kbit/s, from the size over the length
            music.bitrate = music.duration > 0 ? (int) (music.filesize * 8 / 1000 / music.duration) : 0;
            list.add(music);
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    private static Cursor query(android.net.Uri uri, String[] cols, String order) {
        // Any failure gives null, which callers read as no rows.
        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            return resolver.query(uri, cols, null, null, order);
        } catch (Exception e) {
            // no storage permission yet
            LogMgr.e("ScanMgr", e);
            return null;
        }
    }
}

package com.zenbedor.service;

/**
 * One DownloadMgr download: the file at url goes to tempPath while it arrives, then to savePath.
 */
public class DownloadTask {

    public int id;
    public String url;
    public String referUrl;
    public String savePath;
    public String tempPath;
    /** The size expected, 0 when unknown. */
    public int size;
    public DownloadMgr.DownType type;
    public DownloadDelegate delegate;
    /**
     * Set by DownloadMgr.removeTask on any thread. It is volatile so the download and UI threads
     * see the change.
     */
    volatile boolean removed;
}

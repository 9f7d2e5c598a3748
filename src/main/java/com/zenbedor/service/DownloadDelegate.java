package com.zenbedor.service;

/**
 * Callbacks of a DownloadMgr task, on the UI thread: start, progress, then finish with its result.
 */
public interface DownloadDelegate {

    /**
     * NET_ERROR also covers an empty URL, a status other than 200 and a body shorter than
     * announced.
     */
    enum ErrorCode {
        SUCCESS, NET_ERROR, NO_SDCARD, NOSPACE, FILE_ERROR
    }

    /** Where a task's file comes from: the network, or a file already saved. */
    enum DataSrc {
        NET, LOCAL
    }

    /** The answer of the server to a task's request. */
    class HttpInfo {
        public final int code;

        public HttpInfo(int code) {
            this.code = code;
        }
    }

    /**
     * For a LOCAL file, totalSize and startSize are both its length and info is null.
     */
    void DownloadDelegate_Start(int id, String url, String savePath, int totalSize, int startSize, DataSrc src,
                                HttpInfo info);

    /**
     * speed is in KiB per second.
     */
    void DownloadDelegate_Progress(int id, int totalSize, int downloadSize, float speed);

    void DownloadDelegate_Finish(int id, ErrorCode code, String savePath);
}

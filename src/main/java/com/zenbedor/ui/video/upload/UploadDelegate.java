package com.zenbedor.ui.video.upload;

/**
 * Told on the UI thread how an upload goes: its start, its progress in percent and its end.
 */
public interface UploadDelegate {
    void onUploadStart();

    /**
     * In percent; UploadAnimFragment shows it as is with a "%" sign.
     */
    void onUploadProgress(int progress);

    void onUploadFinish(boolean bSuc);
}

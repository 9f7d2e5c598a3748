package com.zenbedor.service;

import com.zenbedor.base.utils.KwFileUtils;

import java.io.File;

public class DownCacheMgr {

    /** Puts a finished download in place, over any older file there. */
    public static boolean moveTempFile2SavePath(String temp, String save) {
        File src = new File(temp);
        File dst = new File(save);
        if (!src.isFile()) {
            return false;
        }
        // The old file is deleted first, since renameTo may fail onto an existing file.
        dst.delete();
        if (src.renameTo(dst)) {
            return true;
        }
        // When rename fails, for example across file systems, the file is copied. The temp file is
        // deleted whatever the copy returned.
        boolean ok = KwFileUtils.fileCopy(src, dst);
        src.delete();
        return ok;
    }
}

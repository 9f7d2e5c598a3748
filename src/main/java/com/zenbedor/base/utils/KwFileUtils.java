/*
 * Wraps java.io file work in calls that report failure as false, null or 0 instead of throwing
 * IOException. Streams are closed in finally blocks through close, which swallows its own errors.
 * Deleting and sizing recurse through listFiles, and the copy and write calls create a missing
 * parent folder first.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KwFileUtils {

    public static boolean isExist(String path) {
        // A null or empty path counts as missing rather than throwing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File f) {
        // listFiles is null for a plain file or an unreadable folder, so the loop is skipped and
        // f.delete is tried directly.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                // Children go first because File.delete fails on a folder that is not empty; their
                // results are ignored, so the final delete tells whether the folder itself went.
                delete(c);
            }
        }
        return f.delete();
    }

    public static boolean mkdir(String path) {
        File f = new File(path);
        // True when the folder already exists; mkdirs alone returns false in that case.
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean fileCopy(String src, String dst) {
        return fileCopy(new File(src), new File(dst));
    }

    public static boolean fileCopy(File src, File dst) {
        // A missing source or a folder gives false before the target is touched.
        if (src == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            // Stops at end of stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String fileRead(String path) {
        byte[] data = readBytes(path);
        // An empty file gives an empty string, not null.
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    private static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Replaces the file's content, making its folder when needed. */
    public static boolean writeFile(String path, byte[] data) {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // Null data throws NullPointerException here, which this catch does not handle.
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static long getFileSize(String path) {
        File f = new File(path);
        // A folder or a missing path counts as 0.
        return f.isFile() ? f.length() : 0;
    }

    /** The bytes of a file, or of a folder with all it holds. */
    public static long getDirSize(String path) {
        File[] children = new File(path).listFiles();
        // A folder adds 0 for itself and each child is summed recursively; for a plain file
        // listFiles is null, so only its own length counts.
        long size = getFileSize(path);
        for (int i = 0; children != null && i < children.length; i++) {
            size += getDirSize(children[i].getPath());
        }
        return size;
    }

    /** The extension of the file a path or url names, without the dot; "" when it has none. */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The query is cut off first, so "a/b.mp3?x=1.2" gives "mp3" rather than "2".
        int q = url.indexOf('?');
        String name = getFileNameByPath(q >= 0 ? url.substring(0, q) : url);
        int dot = name.lastIndexOf('.');
        // A name without a dot gives "", and so does a trailing dot, as in "b.".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last part of a path or url. */
    public static String getFileNameByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        // Only '/' is taken as a separator; a path without one comes back whole, and a trailing
        // slash gives "".
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}

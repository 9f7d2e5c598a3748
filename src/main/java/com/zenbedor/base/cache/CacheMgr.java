package com.zenbedor.base.cache;

import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.base.utils.StringUtils;

import java.io.File;

/**
 * Text kept in files by category and key, each with a lifetime in seconds. Type 1 is a network
 * cache: once out of time, read no longer returns it. Type 2 is a local cache: it stays readable
 * until replaced, and isOutOfTime tells the owner to refresh it.
 */
public class CacheMgr {

    public static final int TYPE_NET = 1;
    public static final int TYPE_LOCAL = 2;

    private static final CacheMgr instance = new CacheMgr();

    public static CacheMgr getInstance() {
        return instance;
    }

    public synchronized boolean cache(String cat, int seconds, int type, String key, String data) {
        String file = getFile(cat, key);
        // A null text is cached as an empty file.
        if (!KwFileUtils.writeFile(file, data == null ? new byte[0] : data.getBytes())) {
            return false;
        }
        // Example: 3600 seconds written at time T expire at T + 3,600,000 ms; the 1000L keeps the
        // product from overflowing int.
        long expire = System.currentTimeMillis() + seconds * 1000L;
        // The .info file holds "<expire ms> <type>" and is written after the data; if this write
        // fails the data stays but isExist reports false.
        return KwFileUtils.writeFile(infoFile(file), (expire + " " + type).getBytes());
    }

    /** The cached text, or null when there is none or a network cache is out of time. */
    public synchronized String read(String cat, String key) {
        if (!isExist(cat, key)) {
            return null;
        }
        String file = getFile(cat, key);
        // A local cache is returned even when out of time.
        if (type(file) == TYPE_NET && isOutOfTime(cat, key)) {
            return null;
        }
        return KwFileUtils.fileRead(file);
    }

    public synchronized boolean isExist(String cat, String key) {
        String file = getFile(cat, key);
        return KwFileUtils.isExist(file) && KwFileUtils.isExist(infoFile(file));
    }

    public synchronized boolean isOutOfTime(String cat, String key) {
        String[] info = info(getFile(cat, key));
        // A missing or unreadable info file counts as out of time.
        if (info.length < 1) {
            return true;
        }
        long expire;
        try {
            expire = Long.parseLong(info[0]);
        } catch (NumberFormatException e) {
            return true;
        }
        return System.currentTimeMillis() >= expire;
    }

    /** The file that holds the text of the key, whether or not it is cached yet. */
    public String getFile(String cat, String key) {
        // Category and key are hashed, so any text maps to a fixed-length file name.
        return KwDirs.getDir(9) + "cache" + File.separator + Md5Helper.toMD5(cat) + File.separator
                + Md5Helper.toMD5(key);
    }

    private int type(String file) {
        String[] info = info(file);
        // A missing or unreadable type counts as a network cache.
        return info.length < 2 ? TYPE_NET : StringUtils.String2Int(info[1], TYPE_NET);
    }

    private String[] info(String file) {
        String text = KwFileUtils.fileRead(infoFile(file));
        return text == null ? new String[0] : text.trim().split(" ");
    }

    private static String infoFile(String file) {
        return file + ".info";
    }
}

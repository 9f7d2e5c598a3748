package com.zenbedor.base.utils;

import android.content.Context;
import android.util.SparseArray;

import com.zenbedor.folkking.App;

import java.io.File;

/**
 * The app's folders by id, under its external files folder (or the internal one when there is
 * no external storage). getDir makes the folder and returns its path ending in a separator.
 */
public class KwDirs {

    private static final SparseArray<String> names = new SparseArray<String>();

    static {
        // The ids are what callers pass to getDir. Changing a name makes getDir return a different
        // folder than before.
        names.put(0, "db");
        names.put(2, "like");
        names.put(3, "download");
        names.put(4, "fresco");
        names.put(6, "temp");
        names.put(9, "config");
        names.put(10, "comicpic");
        names.put(16, "sddb");
        names.put(17, "smallpic");
        names.put(18, "music_export");
        names.put(21, "splash");
        names.put(23, "animcache");
        names.put(24, "music");
        names.put(25, "taptemp");
    }

    public static String getDir(int id) {
        String name = names.get(id);
        if (name == null) {
            // An id without a name gets the folder dirN; for example, 5 gives dir5.
            name = "dir" + id;
        }
        File dir = new File(root(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static File root() {
        Context context = App.getInstance();
        File ext = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used then.
        return ext != null ? ext : context.getFilesDir();
    }
}

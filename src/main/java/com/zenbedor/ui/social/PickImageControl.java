package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.folkking.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system's picture picker and reads its answer as file paths. The answer comes to the
 * onActivityResult of the page that opened the picker, which hands it to onActivityResult here.
 */
public class PickImageControl {

    /**
     * onActivityResult checks this code, so the page must pass its own request code on unchanged.
     */
    private static final int REQUEST_PICK = 100;

    private static PickImageControl instance;

    public static PickImageControl getInstance() {
        if (instance == null) {
            instance = new PickImageControl();
        }
        return instance;
    }

    /**
     * selected holds the pictures already chosen; the system picker can't show them, so the
     * answer holds the new picks alone. More than one may be picked when max is over 1.
     */
    public void jumpToPickImagesPage(Fragment fragment, ArrayList<String> selected, int max) {
        fragment.startActivityForResult(pickIntent(max), REQUEST_PICK);
    }

    public void jumpToPickImagesPage(Activity activity, ArrayList<String> selected, int max) {
        activity.startActivityForResult(pickIntent(max), REQUEST_PICK);
    }

    private static Intent pickIntent(int max) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // max only switches multiple choice on; the picker itself doesn't cap the count.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        return intent;
    }

    /** The paths of the picked pictures; empty for any other answer. */
    public List<String> onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> paths = new ArrayList<String>();
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return paths;
        }
        // Several picks come as ClipData; a single pick may come as getData alone.
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            addPath(paths, clip.getItemAt(i).getUri());
        }
        // Read only without ClipData, so a pick found in both is not added twice.
        if (clip == null && data.getData() != null) {
            addPath(paths, data.getData());
        }
        return paths;
    }

    /** A file's path as it is; a picture without a file behind it is copied into the temp folder. */
    private static void addPath(List<String> paths, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        ContentResolver cr = App.getInstance().getContentResolver();
        try {
            // The DATA column is the path on disk; it is kept only when that file exists.
            Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null) {
                String path = c.moveToFirst() ? c.getString(0) : null;
                c.close();
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                    return;
                }
            }
        } catch (Exception e) {
            // no file path column: copy it below
        }
        // Extension from the MIME type, "jpg" when none is known.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        // Named by the current time in milliseconds.
        File file = new File(KwDirs.getDir(6), "pick" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try {
            InputStream in = cr.openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            paths.add(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

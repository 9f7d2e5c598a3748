package com.zenbedor.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Takes a picture with the camera or picks one from the album, then crops it with uCrop. The
 * answers come to the activity's onActivityResult: 1 the camera (the picture is at imageUri),
 * 2 the album (the picture is the intent's data), UCrop.REQUEST_CROP the crop; the permission
 * requests answer with 3 (camera) and 4 (storage).
 */
public class ImgUtil {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /**
     * These codes come back to the activity's onRequestPermissionsResult, which has to open the
     * camera or album itself once granted. The dialog never asks again.
     */
    private static final int PERMISSION_CAMERA = 3;
    private static final int PERMISSION_STORAGE = 4;

    /** Where the last camera picture was written. */
    public static Uri imageUri;

    /** Asks whether to take a picture or to pick one; the permission it needs is asked first. */
    public static void choicePhoto(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                            } else {
                                openCamera(activity);
                            }
                        } else if (!AppInfo.hasStoragePermissions(activity)) {
                            ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                        } else {
                            openAlbum(activity);
                        }
                    }
                }).show();
    }

    public static void openCamera(Activity activity) {
        // The time in the name gives each picture its own file.
        File file = new File(KwDirs.getDir(6), "camera" + System.currentTimeMillis() + ".jpg");
        imageUri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grant flags let the camera app write through the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Crops into the temp folder; bcircle shows the crop frame as a circle, as for a face. */
    public static void startUCrop(Activity activity, Uri source, float ratioX, float ratioY, boolean bcircle) {
        startUCrop(activity, source, ratioX, ratioY, bcircle, KwDirs.getDir(6));
    }

    /** Crops into the folder dir; a source given as a plain path is taken as a file. */
    public static void startUCrop(Activity activity, Uri source, float ratioX, float ratioY, boolean bcircle,
                                  String dir) {
        if (source.getScheme() == null) {
            source = Uri.fromFile(new File(source.getPath()));
        }
        // Each crop gets its own timestamped file, so an earlier result is not overwritten.
        Uri dest = Uri.fromFile(new File(dir, "crop" + System.currentTimeMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(bcircle);
        // The answer comes back under UCrop.REQUEST_CROP. bcircle only dims the frame as a circle;
        // the saved crop keeps the ratio, e.g. square for 1, 1.
        UCrop.of(source, dest).withAspectRatio(ratioX, ratioY).withOptions(options).start(activity);
    }
}

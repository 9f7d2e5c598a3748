/*
 * Reads a directory of APK files once on a new background thread per request. startReading checks
 * its arguments and starts the thread. The thread lists every .apk under the directory
 * recursively, oldest first, turns each into an ApkFileInfo and splits them by isMatched. It hands
 * all, matched and unmatched lists to the callback in a single call. The listing code works the
 * same way as in ApkDirObserver.
 */
package com.nortavan.s.sdk.view.strategy.apkobserver;

import com.nortavan.s.sdk.common.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkDirReader extends Thread {
    /**
     * Both fields are set by startReading before start(), so the reader thread sees them.
     */
    private File targetDir = null;
    private ReadCallback callback;

    public ApkDirReader() {
    }

    @Override
    public void run() {
        // A missing directory yields an empty list, and the callback is still called, with three
        // empty lists.
        List<File> fileList = listApkFiles(targetDir.getAbsolutePath());
        dispatchFiles(fileList);
        Logger.d("apk_observer", "ApkDirReader stop it");
    }


    /**
     * The finally block makes the callback run exactly once even if fromPath throws. The lists
     * then hold only the files converted before the failure, and fileInfos always equals matched
     * plus unmatched.
     */
    private void dispatchFiles(Collection<File> files) {
        List<ApkFileInfo> fileInfos = new ArrayList<ApkFileInfo>();
        List<ApkFileInfo> matched = new ArrayList<ApkFileInfo>();
        List<ApkFileInfo> unmatched = new ArrayList<ApkFileInfo>();
        try {
            for (File file : files) {
                ApkFileInfo info = ApkFileInfo.fromPath(file.getAbsolutePath());
                fileInfos.add(info);
                // Every file lands in exactly one of the two split lists, keeping the listing
                // order.
                if(info.isMatched()){
                    matched.add(info);
                }else{
                    unmatched.add(info);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            callback.onFilesRead(fileInfos, matched, unmatched);
        }
    }

    public static void startReading(File apkDir, ReadCallback callback) {
        Logger.d("apk_observer", "startRead enter , apkDir = " + (apkDir == null ? null : apkDir.getAbsolutePath()));
        // A null directory or callback returns quietly: no thread is started and no callback is
        // made.
        if (apkDir == null || callback == null) {
            return;
        }
        ApkDirReader reader = new ApkDirReader();
        reader.targetDir = apkDir;
        reader.callback = callback == null ? ReadCallback.EMPTY : callback;
        reader.start();
    }

    //查询指定目录的Apk 文件集合
    List<File> listApkFiles(String filepath) {
        // Returns an empty list if the path does not exist; otherwise the recursive result, sorted
        // by lastModified ascending.
        if (dirExists(filepath)) {
            List<File> filelist = collectApkFiles(filepath, new ArrayList<File>());
            //对文件夹中的文件或文件夹进行排序
            if (filelist != null && filelist.size() > 0) {
                Collections.sort(filelist, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareByModified((File) obj1, (File) obj2);
                    }

                    public int compareByModified(File file1, File file2) {
                        if (file1.lastModified() < file2.lastModified()) {
                            return -1;
                        } else if (file1.lastModified() == file2.lastModified()) {
                            return 0;
                        }
                        return 1;
                    }
                });
            }

            return filelist;
        }
        return new ArrayList<File>();
    }

    //递归查询目录中的所有APK文件集合
    List<File> collectApkFiles(String filepath, List<File> filelist) {
        if (dirExists(filepath)) {
            File dirFile = new File(filepath);
            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            collectApkFiles(file.getAbsolutePath(), filelist);
                        } else {
                            String fName = file.getName();
                            // The extension test is case-sensitive and takes the text after the
                            // last dot, so "x.APK" is skipped and a dotless file named "apk" is
                            // taken.
                            String endName = fName.substring(fName.lastIndexOf(".") + 1);
                            if ("apk".equals(endName)) {
                                filelist.add(file);
                            }
                        }
                    }
                }
            }
            return filelist;
        }
        return new ArrayList<File>();
    }

    /**
     * True for plain files too; collectApkFiles checks isDirectory separately.
     */
    boolean dirExists(String dirPath) {
        return new File(dirPath).exists();
    }

    /**
     * No-op base callback; receivers override onFilesRead.
     */
    public static class ReadCallback {
        public void onFilesRead(List<ApkFileInfo> fileInfos, List<ApkFileInfo> matchedApkInfoList,
                                List<ApkFileInfo> unMatchedApkInfoList) {
        }


        public static final ReadCallback EMPTY = new ReadCallback();
    }
}

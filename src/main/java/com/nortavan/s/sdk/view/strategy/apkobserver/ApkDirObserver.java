/*
 * Polls a directory tree for .apk files on its own thread and reports each change to a callback.
 * startObserving records the current APK list and starts the thread. Every poll interval the
 * thread lists the tree again and takes the symmetric difference against that record; on a change
 * it pauses, replaces the record and sends the changed files to the callback as ApkFileInfo
 * objects. A rescan task, posted to the main handler at start, calls the scan-finished hook after
 * the rescan interval unless a change is reported first, which cancels it. stopObserving clears
 * the running flag and removes the pending task.
 */
package com.nortavan.s.sdk.view.strategy.apkobserver;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.common.runtime.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApkDirObserver extends Thread {
    /**
     * Set only by startObserving; run and loadInitialFiles dereference it, so both need
     * startObserving to have run first.
     */
    private File observedDir = null;
    /**
     * Volatile so that stopObserving, called from another thread, is seen by the poll loop at its
     * next check.
     */
    private volatile boolean running = false;
    /**
     * Last recorded listing, sorted oldest first. It is seeded on the caller's thread before
     * start(), which makes those writes visible to the observer thread.
     */
    private final List<File> knownFiles = new ArrayList<File>();
    private ObserverCallback callback;
    /**
     * Sleep between polls, 2000 ms.
     */
    private int pollIntervalMs = 2000;
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes; a value of zero or below turns the rescan task off.
     */
    private int rescanIntervalMs = 2 * 60 * 1000;

    public ApkDirObserver() {
    }

    public boolean isRescanEnabled() {
        return rescanIntervalMs > 0;
    }

    public void cancelRescan() {
        MainHandler.removeCallbacks(this.rescanTask);
    }

    public void scheduleRescan() {
        MainHandler.postDelayed(this.rescanTask, this.rescanIntervalMs);
    }

    public void setRescanInterval(int delayMs) {
        this.rescanIntervalMs = delayMs;
    }

    /**
     * Seeding the record means files already present at start are never reported as changes.
     */
    private void loadInitialFiles() {
        List<File> fileList = listApkFiles(observedDir.getAbsolutePath());
        knownFiles.addAll(fileList);
    }


    /**
     * Used only in log lines; joins names each followed by a comma, e.g. a.apk and b.apk give
     * "a.apk,b.apk,". Null or empty input gives "".
     */
    public static String describeFileNames(Collection<File> files) {
        StringBuilder sb = new StringBuilder();
        if (files != null && files.size() > 0) {
            for (File file : files) {
                sb.append(file.getName());
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Runs on the main handler. After it, the callback is the shared no-op, so later change
     * reports reach nobody.
     */
    final Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            callback.onScanFinished();
            callback = ObserverCallback.EMPTY;
        }
    };

    @Override
    public void run() {
        Collection<File> diff;
        List<File> fileList;
        while (running) {
            // iterate over list to find deleted or new files
            try {
                Logger.d("apk_observer", "observerDir.getAbsolutePath() = " + observedDir.getAbsolutePath());
                fileList = listApkFiles(observedDir.getAbsolutePath());
                // Any file added or removed since the last poll shows up here; a file that only
                // changed its contents does not, because File equality compares paths.
                diff = diffFileLists(fileList, knownFiles);
                if (diff != null && diff.size() > 0) {
                    try {
                        // The 1.5 s pause comes before the record is updated, but the list is not
                        // read again after it, so the files reported are those seen before the
                        // pause.
                        Thread.sleep(1500);

                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Replacing the record makes the next poll diff against this listing, so each
                    // change is reported once.
                    knownFiles.clear();
                    knownFiles.addAll(fileList);
                    notifyFilesChanged(diff);
                    // Cancelling stops the scan-finished hook from firing after changes have
                    // already been reported.
                    if (isRescanEnabled()) {
                        cancelRescan();
                    }
                }
                Logger.d("apk_observer", "diff result = " + describeFileNames(diff));
                Logger.d("apk_observer", "fileList result = " + describeFileNames(fileList));

                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running until the flag is
                    // cleared.
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure in a pass ends the loop for good and sends the callback one final,
                // empty change list.
                running = false;
                notifyFilesChanged(new ArrayList<File>());
            }
        }

        Logger.d("apk_observer", "ApkDirObserver stop it");
    }

    /**
     * An exception from ApkFileInfo.fromPath escapes to run's catch block, so one unreadable file
     * ends observation.
     */
    private void notifyFilesChanged(Collection<File> files) {
        List<ApkFileInfo> fileInfos = new ArrayList<ApkFileInfo>();
        for (File file : files) {
            fileInfos.add(ApkFileInfo.fromPath(file.getAbsolutePath()));
        }
        callback.onFilesChanged(fileInfos);
    }

    /**
     * A second call while running is ignored. After a stop the same instance cannot start again,
     * because Thread.start throws IllegalThreadStateException on a thread that was already
     * started.
     */
    public void startObserving(File apkDir, ObserverCallback callback) {
        Logger.d("apk_observer", "startObserver apkDir = " + apkDir.getAbsolutePath() + " , isRunning = " + running);
        if (running) {
            return;
        }

        // A null callback becomes the shared no-op, so later calls on it need no null checks.
        this.callback = callback == null ? ObserverCallback.EMPTY : callback;
        running = true;
        observedDir = apkDir;
        loadInitialFiles();
        if (isRescanEnabled()) {
            scheduleRescan();
        }
        start();
    }


    public void stopObserving() {
        Logger.d("apk_observer", "stopObserver enter");
        running = false;
        cancelRescan();
    }

    /**
     * Symmetric difference of two collections. The larger one goes into a map marked 1; elements
     * of the smaller one missing from the map are added, and matches are marked 2. Entries still
     * marked 1 are added last. Example: a=[x,y], b=[y,z] gives z, then x.
     */
    Collection diffFileLists(Collection a, Collection b) {

        Collection diffs = new LinkedList();
        if (a.size() >= b.size()) {
        } else {
            Collection temp = a;
            a = b;
            b = temp;
        }
        Map<Object, Integer> mapA = new HashMap<Object, Integer>(a.size());
        Object k;
        Iterator itA = a.iterator();
        while (itA.hasNext()) {
            mapA.put(itA.next(), 1);
        }
        Iterator itB = b.iterator();
        while (itB.hasNext()) {
            k = itB.next();
            if (mapA.get(k) == null) {
                diffs.add(k);
            } else {
                mapA.put(k, 2);
            }
        }
        for (Map.Entry<Object, Integer> entry : mapA.entrySet()) {
            if (entry.getValue() == 1) {
                diffs.add(entry.getKey());
            }
        }
        return diffs;
    }

    //查询指定目录的Apk 文件集合
    List<File> listApkFiles(String filepath) {
        // Returns an empty list if the path does not exist; otherwise every .apk under it, found
        // recursively.
        if (dirExists(filepath)) {
            List<File> filelist = collectApkFiles(filepath, new ArrayList<File>());
            //对文件夹中的文件或文件夹进行排序
            if (filelist != null && filelist.size() > 0) {
                // Sorts ascending by lastModified, oldest first. Collections.sort is stable, so
                // files with equal times keep their listing order.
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
                // listFiles returns null when the path cannot be read; that case adds nothing.
                File[] files = dirFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            collectApkFiles(file.getAbsolutePath(), filelist);
                        } else {
                            String fName = file.getName();
                            // Takes the text after the last dot and compares it case-sensitively:
                            // "game.APK" is skipped. A name with no dot is compared whole, so a
                            // file named exactly "apk" is taken.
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

    boolean dirExists(String dirPath) {
        // True for plain files too, which is why collectApkFiles also checks isDirectory.
        return new File(dirPath).exists();
    }

    /**
     * Base callback whose methods do nothing, so callers override only the hooks they need; EMPTY
     * is a shared instance used in place of null.
     */
    public static class ObserverCallback {
        public void onScanFinished() {
        }

        public void onFilesChanged(List<ApkFileInfo> filesChanged) {
        }

        public static final ObserverCallback EMPTY = new ObserverCallback();
    }

}

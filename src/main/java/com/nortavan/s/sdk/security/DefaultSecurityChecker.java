/*
 * Checks the device for signs of root and checks whether this app's process is in the foreground.
 * Both public checks need attach first; they rethrow any failure, including a missing context, as
 * AdSdkException. Root detection returns true on the first of three signals and counts any error
 * as false. Foreground detection tries several sources in turn, moving on to the next one only
 * when the previous one throws.
 */
package com.nortavan.s.sdk.security;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nortavan.s.sdk.exception.AdSdkException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 环境安全服务类
 */
public class DefaultSecurityChecker implements SecurityChecker {

    private Context context;

    @Override
    public void attach(Context context) {
        // Keeps the application context rather than the one passed in; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    void assertAttached() throws AdSdkException {
        if (this.context == null) {
            throw new AdSdkException("must attach context");
        }
    }


    @Override
    public boolean isRooted() throws AdSdkException {
        boolean ret = false;
        try {
            // The AdSdkException from assertAttached is itself caught below and wrapped a second
            // time.
            assertAttached();
            ret = hasRootSignals();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AdSdkException(e);
        }
        return ret;
    }

    @Override
    public boolean isForeground() throws AdSdkException {
        boolean ret = false;
        try {
            assertAttached();
            ret = isAppInForeground(context);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AdSdkException(e);
        }
        return ret;
    }


    public static boolean hasRootSignals() {
        try {
            // Short-circuits from cheapest to costliest: a build-tag check, then file checks, and
            // a child process only if neither matched.
            return hasTestKeys() || hasSuBinary() || hasWhichSu();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasTestKeys() {
        String tags = android.os.Build.TAGS;
        return ((tags != null) && tags.contains("test-keys"));
    }

    private static boolean hasSuBinary() {
        // Any one of these paths existing is enough; the list is checked in order and stops at the
        // first hit.
        final String[] suCommandPaths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (final String candidate : suCommandPaths) {
            final File file = new File(candidate);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWhichSu() {

        Process process = null;
        BufferedReader in = null;
        try {

            final String[] strCmdArgs = new String[]{"/system/xbin/which", "su"};
            process = Runtime.getRuntime().exec(strCmdArgs);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Reads only the first line of output: any printed line counts as su being found, and
            // no output means it was not.
            if (in.readLine() != null) {
                return true;
            }
            return false;
        } catch (final Throwable e) {
            return false;
        } finally {
            // Runs on every path, including the early returns, so the child process is destroyed
            // and its reader closed each time.
            if (process != null) {
                process.destroy();
            }
            closeQuietly(in);
        }

    }

    /**
     * Ignores null and prints, rather than rethrows, a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    static boolean isAppInForeground(Context context) {
        // Before Lollipop the top running task is checked first; if that returns, its answer is
        // final, and only a SecurityException falls through to the cgroup check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                return isTopActivityOfApp(context);
            } catch (SecurityException sec) {
                sec.printStackTrace();
            }
        }
        try {
            return isForegroundByCgroup(context);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Reached only when the cgroup check throws IOException; a false from
                // hasForegroundProcess is returned as is and does not lead on to the stat check.
                return hasForegroundProcess(context);
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    // Last fallback; if it also throws, the result is false.
                    return isProcessForegroundByStat(context);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            }
        }

    }

    static boolean isProcessForegroundByStat(Context context) throws IOException {
        try {
            String filePath = String.format("/proc/%d/stat", android.os.Process.myPid());
            String content = readFileText(filePath);
            if (TextUtils.isEmpty(content)) {
                throw new IOException(filePath + "(content is empty)");
            }
            // The stat line is split on runs of whitespace and needs more than 40 fields; the
            // value at index 40 must parse as an integer, and 0 means foreground.
            String[] fgs = content.split("\\s+");
            if (fgs != null && fgs.length > 40) {
                int import_flag = Integer.parseInt(fgs[40]);
                return import_flag == 0;
            } else {
                throw new IOException(filePath + "(no match status)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure here, including a number that will not parse, leaves as IOException.
            throw new IOException(e);
        }

    }

    public static boolean isForegroundByCgroup(Context context) throws IOException {
        File f = new File("/dev/cpuctl/tasks");
        // Without /dev/cpuctl/tasks this check does not apply, and the IOException sends the
        // caller to its next fallback.
        if (!f.exists()) {
            throw new IOException("not support cpuctl");
        }
        String fileName = String.format("/proc/%d/cgroup", android.os.Process.myPid());
        String content = readFileText(fileName);
        if (TextUtils.isEmpty(content)) {
            throw new IOException(fileName + "(content is empty)");
        }

        // Foreground unless the cgroup text holds either background marker, so a process listed
        // under no group at all counts as foreground.
        return !content.contains("bg_non_interactive") && !content.contains("background");
    }

    static String readFileText(String filename) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder fileData = new StringBuilder();
            reader = new BufferedReader(new FileReader(filename));

            // read line by line until end of file, joining with line breaks
            String line = reader.readLine();
            // Line breaks go only between lines: lines "a" and "b" give "a\nb", and an empty file
            // gives "".
            String lineBreak = "";
            while (line != null) {
                fileData.append(lineBreak);
                fileData.append(line);
                line = reader.readLine();
                lineBreak = "\n";
            }
            return fileData.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }


    static boolean isTopActivityOfApp(Context context) {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // Asks for at most one task, the top one, and matches its top activity's package against
        // this app's own package.
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            ComponentName componentName = list.get(0).topActivity;
            if (componentName != null && packageName.equals(componentName.getPackageName())) {
                ret = true;
            }
        }
        return ret;
    }

    static boolean hasForegroundProcess(Context context) {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list != null && !list.isEmpty()) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                // Matches only a process named exactly as the package, so other processes of the
                // app are not considered.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.equals(processInfo.processName)) {
                    ret = true;
                    break;
                }

            }
        }
        return ret;
    }
}

/*
 * Handles an uncaught exception by trying to append a crash report to external storage and then
 * killing the process. uncaughtException checks the storage-write permission and broadcasts a
 * DebugUtil event. saveCrashLog, called only when the permission is granted, writes the app
 * version, stack trace, static Build fields and a timestamp from getTimestamp.
 */
package com.nortavan.sdk.debug;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.nortavan.s.sdk.client.AdClientContext;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;
    public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //记录到本地
        e.printStackTrace();
        // Without the permission the report is never built, and only a failure event is broadcast.
        Context context = AdClientContext.getClientContext();
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result == PackageManager.PERMISSION_GRANTED){
            DebugUtil.broadcastEvent(DebugUtil.createEvent(TAG, "start save crash log").toString());
            saveCrashLog(AdClientContext.getClientContext(), e);
        }else{
            DebugUtil.broadcastEvent(DebugUtil.createEvent(TAG, "!PERMISSION_GRANTED").toString());
        }
        // This runs after either branch, so the process ends whether or not a log was written.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private static final String TAG = "DebugExceptionHandler";
    static void saveCrashLog(Context context,Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        StringBuilder sb = new StringBuilder();
        try {
            // A failure from here on, such as a static Build field holding null, jumps to the
            // catch below, and nothing is written for this crash.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("ExceptionMessages:" + "\n");
            sb.append("VersionName:" + pi.versionName + "\n");
            sb.append(sw.toString() + "\n");
            // Reflection over Build lists each static field, private ones included through
            // setAccessible, as a name=value line.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()))
                    sb.append(field.getName() + "=" + field.get(null).toString() + "\n");
            }
            sb.append("time:"+getTimestamp() + "\n");
            sb.append("===============================" + "\n");
            // When external storage is not mounted, the report is built and then dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String crashLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash_log";
                DebugUtil.broadcastEvent(DebugUtil.createEvent(TAG,crashLogPath).toString());
                File fileDir = new File(crashLogPath);
                if (!fileDir.exists()) {
                    fileDir.mkdir();
                }
                File file = new File(fileDir, "exceptions.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode makes each crash add one block ending in the separator line, keeping
                // earlier reports.
                FileWriter writer = new FileWriter(file, true);
                writer.write(sb.toString());
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    static String getTimestamp(){
        // The pattern has a space at each end, so the value after "time:" is padded on both sides
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ");
        long time = System.currentTimeMillis();
        String format = sdf.format(new Date(time));
        return format;
    }
}

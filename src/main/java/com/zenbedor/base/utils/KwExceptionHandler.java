package com.zenbedor.base.utils;

import com.zenbedor.base.log.LogMgr;

/**
 * The crash handler: writes the crash, with the info set beforehand, to crash.log in the config
 * folder, then hands the crash on to the handler that was there before.
 */
public class KwExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile, so text set on one thread is seen by the thread that crashes.
     */
    private static volatile String additionalInfo = "";

    private final Thread.UncaughtExceptionHandler previous;

    private KwExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install() {
        Thread.UncaughtExceptionHandler cur = Thread.getDefaultUncaughtExceptionHandler();
        // Skips when already installed, so a second call does not wrap the handler around itself
        // and write each crash twice.
        if (!(cur instanceof KwExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new KwExceptionHandler(cur));
        }
    }

    /** Extra text written with the next crash. */
    public static void setAdditionalInfo(String info) {
        additionalInfo = info == null ? "" : info;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            String text = new KwDate().toFormatString("yyyy-MM-dd HH:mm:ss") + " " + t.getName() + "\n"
                    + additionalInfo + "\n" + KwDebug.throwable2String(e);
            // writeFile replaces the file, so only the latest crash is kept.
            KwFileUtils.writeFile(KwDirs.getDir(9) + "crash.log", text.getBytes());
        } catch (Throwable ignore) {
            LogMgr.e("KwExceptionHandler", ignore);
        }
        if (previous != null) {
            // Passing the crash on keeps the handling that was installed before. When there was
            // none, the crash ends here.
            previous.uncaughtException(t, e);
        }
    }
}

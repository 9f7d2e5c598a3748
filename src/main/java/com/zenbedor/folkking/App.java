/*
 * Start-up runs in a fixed order: instance, exit flag, crash handler, settings, device and app
 * info, modules, and then activity tracking. ActivityTracker keeps a list of live activities,
 * which exitApp copies and finishes before it stops music and saves the settings. The WeChat and
 * OSS clients are created lazily, once, under the instance lock. The resume and pause hooks write
 * the current screen into the crash handler's extra info.
 */
package com.zenbedor.folkking;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The application: sets up the crash handler, settings, device and app info and the modules at start, and holds
 * the WeChat and OSS clients.
 */
public class App extends Application {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String OSS_ENDPOINT = "http://oss.example";
    private static final String OSS_BUCKET = "csootuploadpic";
    private static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    private static App instance;
    /**
     * Set only by exitApp and cleared at start; services read it through isExiting.
     */
    private static boolean exiting = false;

    public static boolean isNightMode = false;

    /**
     * Holds the activities created and not yet destroyed, as kept by ActivityTracker.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private IWXAPI wxApi;
    private OSS ossClient;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for any code the later start steps call.
        instance = this;
        exiting = false;
        // Installed before the other set-up, so it is in place while the rest of the start runs.
        KwExceptionHandler.install();
        ConfMgr.init();
        DeviceInfo.init(this);
        AppInfo.init(this);
        ModMgr.init();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static boolean isExiting() {
        return exiting;
    }

    /**
     * Closes every activity, stops the music and its service and saves the settings; services see
     * isExiting and stop for good.
     */
    public static void exitApp() {
        exiting = true;
        // The loop runs over a copy, because ActivityTracker removes destroyed activities from the
        // list itself. Relies on onCreate having set instance.
        for (Activity a : new ArrayList<Activity>(instance.activities)) {
            a.finish();
        }
        AudioPlayer.getInstance().Pause();
        MusicService.disconnect();
        MusicService.stopPlayerService();
        // Settings are saved after playback and the service are stopped.
        ConfMgr.release();
    }

    /** The screen in front goes into the crash report. */
    public void activityOnResume(Activity activity) {
        KwExceptionHandler.setAdditionalInfo(activity.getClass().getName() + " resumed");
    }

    public void activityOnPause(Activity activity) {
        // Each call overwrites the extra info, so a crash report shows only the latest resume or
        // pause.
        KwExceptionHandler.setAdditionalInfo(activity.getClass().getName() + " paused");
    }

    public synchronized IWXAPI getWXAPI() {
        // The client is created and registered once; synchronized keeps two first calls from each
        // creating one.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    public synchronized OSS getOssClient() {
        // Built on first use under the same lock as getWXAPI.
        if (ossClient == null) {
            // The endpoint is an OSS host, not a bucket's own domain: objects go to <bucket>.<host>.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setCustomCnameExcludeList(Collections.singletonList(Uri.parse(OSS_ENDPOINT).getHost()));
            ossClient = new OSSClient(this, OSS_ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET), conf);
        }
        return ossClient;
    }

    public String getOssBucket() {
        return OSS_BUCKET;
    }

    /**
     * Only creation and destruction matter here, to keep the activity list current; the other
     * callbacks are empty.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

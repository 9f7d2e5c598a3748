package com.zenbedor.ui.wallpaper;

import android.service.wallpaper.WallpaperService;

import com.zenbedor.ui.wallpaper.engine.WallpaperEngineManager;

/**
 * The live wallpaper: plays the video saved as wp_data (see WallpaperUtil) on the home screen.
 */
@SuppressWarnings("deprecation")
public class LiveWallpaperService extends WallpaperService {

    private WallpaperEngineManager mEngineManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // One manager for the service's life; every engine comes from it.
        mEngineManager = new WallpaperEngineManager(this);
    }

    @Override
    public Engine onCreateEngine() {
        // The system may ask for more than one engine, e.g. a preview besides the home screen.
        return mEngineManager.getWallpaperEngine();
    }

    @Override
    public void onDestroy() {
        // The manager is released before the service's own teardown.
        mEngineManager.onServiceDestroy();
        super.onDestroy();
    }
}

package com.zenbedor.ui.wallpaper.engine;

import android.service.wallpaper.WallpaperService;

/**
 * An engine of the app's live wallpaper service, which it keeps for its settings and system
 * services.
 */
@SuppressWarnings("deprecation")
abstract class BaseWallpaperEngine extends WallpaperService.Engine {

    protected WallpaperService mService;

    BaseWallpaperEngine(WallpaperService service) {
        // Engine is an inner class of WallpaperService, so the service is given as its outer
        // instance.
        service.super();
        mService = service;
    }

    /** Sizes the wallpaper's surface, e.g. to the video's shape. */
    protected void setFixedSize(int width, int height) {
        // Only valid while the engine has a surface holder.
        getSurfaceHolder().setFixedSize(width, height);
    }
}

/*
 * Gives each caller a new VideoWallpaperEngine bound to the service passed to the constructor;
 * onServiceDestroy does nothing.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.service.wallpaper.WallpaperService;
import android.support.annotation.NonNull;

/**
 * <p> 壁纸引擎管理类
 */
@Deprecated
@SuppressWarnings("deprecation")
public final class WallpaperEngineManager {

    private WallpaperService mService;

    public WallpaperEngineManager(@NonNull WallpaperService service){
        this.mService = service;
    }

    public WallpaperService.Engine getWallpaperEngine() {
        return new VideoWallpaperEngine(mService);
    }

    public void onServiceDestroy() {
    }
}

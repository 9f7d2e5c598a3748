package com.zenbedor.ui.wallpaper.engine;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.wallpaper.utils.LogUtil;

/**
 * Sizes the wallpaper engine needs: the video's shape and the screen's.
 */
class UiUtil {

    /** The video's height over its width (0.5625 for 1920x1080); 0 when it can't be read. */
    static float getVideoAspect(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Missing or unreadable width or height counts as 0, and the aspect is then 0.
            int width = StringUtils.String2Int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = StringUtils.String2Int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            int rotation = StringUtils.String2Int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            if (width == 0 || height == 0) {
                return 0;
            }
            // A video recorded upright is stored sideways with a rotation of 90 or 270.
            return rotation % 180 == 0 ? (float) height / width : (float) width / height;
        } catch (Exception e) {
            LogUtil.e("UiUtil", "getVideoAspect: " + e.getMessage());
            return 0;
        } finally {
            // Release failures are only logged, so they do not change the value returned.
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e("UiUtil", "getVideoAspect: " + e.getMessage());
            }
        }
    }

    static int getScreenWidth(Context context) {
        // In pixels, for the current orientation; width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

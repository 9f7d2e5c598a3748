package com.zenbedor.ui.wallpaper;

import android.net.Uri;

/**
 * Where the live wallpaper keeps its settings: the wp_settings table of WPSettingsProvider.
 */
public class WallpaperConstants {

    /**
     * The authority must match the one WPSettingsProvider is declared with, or queries on this uri
     * fail.
     */
    public static final Uri WP_SETTINGS_URI = Uri.parse("content://com.zenbedor.ui.wallpaper.providerv/wp_settings");
}

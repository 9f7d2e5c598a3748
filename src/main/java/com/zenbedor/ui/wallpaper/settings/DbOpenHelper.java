/*
 * Creates the single wp_settings table the first time wp_settings.db is opened, at version 1; an
 * upgrade leaves the table as it is.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind WPSettingsProvider: one table, wp_settings, of named values
 * (wp_data, wp_mute, wp_video_mode).
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wp_settings.db";
    private static final int DB_VERSION = 1;

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on setting_name allows one row per name, so a second plain insert of the same
        // name is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS wp_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " setting_name TEXT UNIQUE, setting_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

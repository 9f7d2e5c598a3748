/*
 * Exposes one SQLite table, wp_settings, through Android's ContentProvider interface. onCreate
 * opens a writable database once, and query, insert, delete and update all reuse it. Each method
 * first maps the URI through the static matcher and handles only the wp_settings path; other URIs
 * get null or 0. Successful writes notify observers of the same URI.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WPSettingsProvider extends ContentProvider {
    private static final String TAG = "WPSettingsProvider";
    private Context mContext;
    private SQLiteDatabase mDb;
    private static UriMatcher matcher;

    public static final int WP_SETTINGS_CODE = 0;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Matches only the exact path; a URI with an extra segment, such as wp_settings/5, yields
        // NO_MATCH.
        matcher.addURI("com.zenbedor.ui.wallpaper.providerv","wp_settings",WP_SETTINGS_CODE);
    }

    @Override
    public boolean onCreate() {
        mContext=getContext();
        DbOpenHelper dbOpenHelper=new DbOpenHelper(mContext);
        // Later calls rely on mDb being set, so this must run before any query or write.
        mDb=dbOpenHelper.getWritableDatabase();
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        // An unmatched URI leaves the cursor null instead of throwing.
        if (getUriCode(uri) == WP_SETTINGS_CODE) {
            cursor = mDb.query("wp_settings",
                    projection, selection, selectionArgs, null, null, sortOrder,null);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String type = null;
        if (getUriCode(uri) == WP_SETTINGS_CODE) {
            type = "type/key-value";
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (getUriCode(uri) == WP_SETTINGS_CODE) {
            long id = -1;
            try {
                // insert returns -1 on failure, and a swallowed exception also leaves id at -1, so
                // the method then returns null.
                id = mDb.insert("wp_settings", null, values);
            } catch (Exception e) {}
            if (id != -1 && mContext != null) {
                mContext.getContentResolver().notifyChange(uri, null);
                // Returns the incoming table URI, not one carrying the new row id.
                return uri;
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int id = 0;
        if (getUriCode(uri) == WP_SETTINGS_CODE) {
            // Returns the number of deleted rows; a null selection deletes every row.
            id = mDb.delete("wp_settings", selection, selectionArgs);
            if (id > 0 && mContext != null) {
                mContext.getContentResolver().notifyChange(uri, null);
            }
        }
        return id;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int id = 0;
        if (getUriCode(uri) == WP_SETTINGS_CODE) {
            id = mDb.update("wp_settings", values, selection, selectionArgs);
            // Observers hear nothing when no row changed.
            if (id > 0 && mContext != null) {
                mContext.getContentResolver().notifyChange(uri, null);
            }
        }
        return id;
    }

    private int getUriCode(@NonNull Uri uri) {
        // Gives WP_SETTINGS_CODE (0) for the settings path, otherwise UriMatcher.NO_MATCH (-1).
        return  matcher.match(uri);
    }

}

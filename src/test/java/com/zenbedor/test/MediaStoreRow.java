/*
 * ContentProvider for tests that answers every query with one fixed row, whatever the URI or
 * selection, in a MatrixCursor built with the columns asked for. Its write methods change nothing:
 * insert returns null, delete and update return 0.
 */
package com.zenbedor.test;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The device's media store holding one file: every query answers the one row given, in the columns asked for. */
public class MediaStoreRow extends ContentProvider {

    private final Object[] row;

    public MediaStoreRow(Object... row) {
        this.row = row;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // MatrixCursor throws IllegalArgumentException when the row's length differs from the
        // number of columns asked for.
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

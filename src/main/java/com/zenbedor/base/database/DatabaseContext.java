/*
 * Wraps a Context so that database paths and opens are redirected to a directory on the SD card
 * when a static flag is set, and are otherwise passed to the wrapped context. The flag is shared
 * by every instance; the constructor sets it when a database file already exists on the card, and
 * useSDCard sets it when the card is available.
 */
package com.zenbedor.base.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.SDCardUtils;

import java.io.File;

public final class DatabaseContext extends ContextWrapper {
	private static boolean useSDCard;
	private static String sdCardDBPathBase;

	static {
		// The device id is appended directly to the directory from KwDirs.getDir(16), and
		// getDatabasePath appends the file name directly, with no separator added.
		sdCardDBPathBase = KwDirs.getDir(16) + DeviceInfo.DEVICE_ID;
	}

	/**
	 * When the card is available but no file exists there, the flag keeps its previous value.
	 */
	public DatabaseContext(Context context, final String name) {
		super(context);
		if (!SDCardUtils.isAvaliable()) {
			useSDCard = false;
		} else if (KwFileUtils.isExist(sdCardDBPathBase + name)) {
			useSDCard = true;
		}
	}

	public static void useSDCard() {
		if (SDCardUtils.isAvaliable()) {
			useSDCard = true;
		}
	}

	public File getDatabasePath(String name) {
		if (useSDCard) {
			return new File(sdCardDBPathBase + name);
		} else {
			return super.getDatabasePath(name);
		}
	}

	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// On the SD card the file is opened by absolute path, so mode is not used here.
		if (useSDCard) {
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
					factory);
		} else {
			return super.openOrCreateDatabase(name, mode, factory);
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		// The SD card branch does not pass errorHandler to the open call.
		if (useSDCard) {
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
					factory);
		} else {
			return super.openOrCreateDatabase(name, mode, factory, errorHandler);
		}
	}
}

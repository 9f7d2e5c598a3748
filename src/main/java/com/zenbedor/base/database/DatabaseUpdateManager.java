/*
 * Holds the schema upgrade steps as a lazily created singleton; each level runs one CREATE
 * statement from DatabaseCenter through a wrapper that routes SQLException to
 * KwDebug.classicAssert. DatabaseCenter.onUpgrade chooses which levels run and in what order.
 */
package com.zenbedor.base.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.KwDebug;

public class DatabaseUpdateManager {

	private static DatabaseUpdateManager mDBUpdateManager;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized DatabaseUpdateManager getInstance() {
		if (null == mDBUpdateManager) {
			mDBUpdateManager = new DatabaseUpdateManager();
		}
		return mDBUpdateManager;
	}

	private DatabaseUpdateManager() {
	}

	/**
	 * 1. 添加音乐支持、歌手信息
	 */
	public void updateLevel1(SQLiteDatabase sqLiteDatabase) {
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_MUSIC);
	}

	/**
	 * 2. 添加图片相关
	 */
	public void updateLevel2(SQLiteDatabase sqLiteDatabase) {
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_PIC);
	}

	public void updateLevel3(SQLiteDatabase sqLiteDatabase) {
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_COMIC);
	}
	
	/**
	 * Failures are reported to KwDebug.classicAssert and not rethrown, so a failed step does not
	 * stop the later levels that onUpgrade calls.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			KwDebug.classicAssert(false, e);
		}
	}

	private void addColumn(SQLiteDatabase db, String table, String column, String type) {
		try {
			db.execSQL("ALTER TABLE " + table + " DROP COLUMN " + column + ";");
		} catch (Exception e) {
        }
		try {
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";");
		} catch (SQLException e) {
			
		}
	}
}

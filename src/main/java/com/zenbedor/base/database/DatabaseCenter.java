/*
 * Provides the app's single SQLite helper, created in a static initializer, which opens one
 * writable database in its constructor and returns that same handle from both getWritableDatabase
 * and getReadableDatabase. File paths are resolved through DatabaseContext, which may place the
 * database on the SD card. If the first open fails, the constructor gathers diagnostics about the
 * database directory, switches DatabaseContext to the SD card and retries; a second failure
 * attaches the diagnostics to KwExceptionHandler and rethrows the first error. onCreate builds all
 * tables, and onUpgrade reruns it and then applies DatabaseUpdateManager steps chosen by the old
 * and new versions.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.folkking.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * sqlite数据库控制类
 */
public class DatabaseCenter extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade only has branches for new versions 6, 7 and 8.
	 */
	private static final int CURRENT_VERSION = 8;
	public static String DB_FILE_NAME = "funvcomic.db";
	private static Context dbContext;
	public static final String NOVEL_TABLE = "v3_novel";
	public static final String COMIC_TABLE = "v3_comic";
	public static final String PART_TABLE = "v3_part";
	public static final String MUSIC_TABLE = "music";
	public static final String ANIM_TABLE = "anim";
	public static final String PIC_TABLE = "fupic";

	static {
		try {
			dbContext = new DatabaseContext(App.getInstance()
					.getApplicationContext(), DB_FILE_NAME);
		} catch (Throwable e) {
			// If DatabaseContext cannot be built, the plain application context is used, so the
			// file goes to the default database directory.
			dbContext = App.getInstance().getApplicationContext();
		}

		// The instance field has no initializer, so this assignment is not reset later in static
		// initialization; an exception from the constructor surfaces as a class initialization
		// error.
		instance = new DatabaseCenter();

	}

	private SQLiteDatabase db;

	private DatabaseCenter() {
		super(dbContext, DB_FILE_NAME, null, CURRENT_VERSION);
		Random r = new Random(System.currentTimeMillis());
		StringBuilder buf = new StringBuilder();
		boolean success = false;
		SQLException openError = null;
		try {
			// Calls the superclass method because the overrides below return db, which is still
			// null at this point.
			db = super.getWritableDatabase();
			success = true;
		} catch (SQLException e) {
			openError = e;
			buf.append(KwDebug.throwable2String(e));
		}

		if (!success) {
			// Diagnostics look at the default database path of the application context, not
			// dbContext's path; if no file exists, creating and deleting an empty file shows
			// whether the directory can be written.
			File file = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			if (file.exists()) {
				buf.append("\ndbfile exist:");
				buf.append(file.getPath());
				buf.append(" size:");
				buf.append(file.length());
			} else {
				try {
					file.createNewFile();
					file.delete();
					buf.append("\ncreate new file success");
				} catch (IOException e2) {
					buf.append("\ncreate new file fail:");
					buf.append(KwDebug.throwable2String(e2));

					// Repeats the write test under a random name such as "test1234.db", with the
					// number drawn from 0 to 9999.
					file = App
							.getInstance()
							.getApplicationContext()
							.getDatabasePath(
									String.format("test%d.db", r.nextInt(10000)));
					try {
						file.createNewFile();
						file.delete();
						buf.append("\ncreate new rand file success");
					} catch (IOException e3) {
						buf.append("\ncreate new rand file fail:");
						buf.append(KwDebug.throwable2String(e3));
					}
				}
			}

			try {
				// Only switches when the SD card is available; otherwise the retry opens the same
				// location as the first attempt.
				DatabaseContext.useSDCard();
				db = super.getWritableDatabase();
				success = true;
				buf.append("\nuse sdcard success");
			} catch (SQLException e) {
				success = false;
				buf.append("\nretry failed:");
				buf.append(e);
			}

			if (!success) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
				}
				KwExceptionHandler.setAdditionalInfo(buf.toString());
				// Rethrows the first open error, not the retry's, after storing the collected
				// text.
				throw openError;
			}

		}
		
		// In debug builds the database file is copied to KwDirs.getDir(0), replacing any earlier
		// copy.
		if (AppInfo.IS_DEBUG) {
			File file = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			if (file.exists()) {
				File destFile = new File(KwDirs.getDir(0), DB_FILE_NAME);
				KwFileUtils.deleteFile(destFile.getPath());
				KwFileUtils.fileCopy(file, destFile);
			}
		}
	}
	
    /**
     * Each statement uses IF NOT EXISTS; onCreate and DatabaseUpdateManager both execute these
     * constants.
     */
    static final String CREATE_NOVEL = "CREATE TABLE IF NOT EXISTS [v3_novel] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [novelid] TEXT NOT NULL, [listid] INTEGER, [title] TEXT NOT NULL, [author] TEXT NOT NULL, [url] TEXT NOT NULL, [uid] INTEGER, [uname] TEXT NOT NULL, [filesize] INTEGER, [readpos] INTEGER, [des] TEXT NOT NULL, [para] TEXT NOT NULL)";
    static final String CREATE_COMIC = "CREATE TABLE IF NOT EXISTS [v3_comic] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [comicid] TEXT NOT NULL, [listid] INTEGER, [name] TEXT NOT NULL, [thumbnail] TEXT NOT NULL, [cartoonist] TEXT NOT NULL, [updatetime] TEXT NOT NULL, [nextupdatetime] TEXT NOT NULL, [intro] TEXT NOT NULL, [end] INTEGER, [restore] INTEGER, [area] INTEGER, [type] INTEGER, [favoritenum] INTEGER, [watchnum] INTEGER, [ranking] INTEGER, [score] INTEGER, [source] TEXT NOT NULL, [recentpart] TEXT NOT NULL, [lastreadpart] TEXT NOT NULL, [version]INTEGER, [needupdate]INTEGER, [partinfo] TEXT NOT NULL)";
    static final String CREATE_PART = "CREATE TABLE IF NOT EXISTS [v3_part] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [partid] TEXT NOT NULL, [comicid] TEXT NOT NULL, [name] TEXT NOT NULL, [pagesum] INTEGER, [sectionurl] TEXT NOT NULL, [new] INTEGER, [type] INTEGER, [path] TEXT NOT NULL, [status] INTEGER, [pos] INTEGER)";
    static final String CREATE_ANIM = "CREATE TABLE IF NOT EXISTS [anim] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [animid] INTEGER NOT NULL, [thumb] TEXT NOT NULL, [url] TEXT NOT NULL, [localtag] TEXT NOT NULL)";
    static final String CREATE_MUSIC = "CREATE TABLE IF NOT EXISTS [music] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [musicid] INTEGER NOT NULL, [thumb] TEXT NOT NULL, [url] TEXT NOT NULL, [artist] TEXT NOT NULL, [name] TEXT NOT NULL, [des] TEXT NOT NULL, [h] INTEGER, [w] INTEGER,[dur] INTEGER,[uname] TEXT , [upic] TEXT , [uid] INTEGER)";
    static final String CREATE_PIC = "CREATE TABLE IF NOT EXISTS [fupic] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [picid] INTEGER NOT NULL, [listid] INTEGER, [thumb] TEXT NOT NULL)";
    
	/**
	 * The lock is reentrant, so one thread may take it repeatedly but must call unLock once for
	 * each lock call.
	 */
	public void lock(String who) {
		lock.lock();
	}

	public void unLock() {
		lock.unlock();
	}

	private Lock lock = new ReentrantLock();

	private static DatabaseCenter instance;

	public static DatabaseCenter getInstance() {
		return instance;
	}
	

	/**
	 * Both accessors return the one handle opened in the constructor instead of letting
	 * SQLiteOpenHelper open it again.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return db;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so it is harmless to run this again.
	 */
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_NOVEL);
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_COMIC);
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_PART);
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_ANIM);
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_MUSIC);
		execSQL(sqLiteDatabase, DatabaseCenter.CREATE_PIC);
	}

	/**
	 * Example: upgrading from 5 to 8 runs levels 1, 2 and 3 in that order, from 6 to 8 runs 2 and
	 * 3, and from 7 to 8 runs only 3.
	 */
	public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		
		onCreate(sqLiteDatabase);
		LogMgr.i("升级", "升级"+"oldVersion:"+oldVersion+"  newVersion:"+newVersion);
		// Observers are notified asynchronously, and the notification is queued before any level
		// step runs.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {

					@Override
					public void call() {
						this.ob.IAppObserver_OnUpdateDatabase();

					}
				});
		if (newVersion == 6) {
			if (oldVersion < 6) {
				DatabaseUpdateManager.getInstance().updateLevel1(
						sqLiteDatabase);
			}
		}
		
		if (newVersion == 7) {
			if (oldVersion < 6) {
				DatabaseUpdateManager.getInstance().updateLevel1(
						sqLiteDatabase);
				DatabaseUpdateManager.getInstance().updateLevel2(
						sqLiteDatabase);
			} else if (oldVersion == 6) {
				DatabaseUpdateManager.getInstance().updateLevel2(
						sqLiteDatabase);
			}
		}
		
		if (newVersion == 8) {
			if (oldVersion < 6) {
				DatabaseUpdateManager.getInstance().updateLevel1(
						sqLiteDatabase);
				DatabaseUpdateManager.getInstance().updateLevel2(
						sqLiteDatabase);
				DatabaseUpdateManager.getInstance().updateLevel3(
						sqLiteDatabase);
			} else if (oldVersion == 6) {
				DatabaseUpdateManager.getInstance().updateLevel2(
						sqLiteDatabase);
				DatabaseUpdateManager.getInstance().updateLevel3(
						sqLiteDatabase);
			} else if (oldVersion == 7) {
				DatabaseUpdateManager.getInstance().updateLevel3(
						sqLiteDatabase);
			}
		}
	}

	/**
	 * 拷贝数据库文件
	 */
	public boolean copyDatabaseToSdcard(String filename) {
		// filename only names the copy; the source is always DB_FILE_NAME in the default database
		// path, and false is returned when that file is missing.
		if (TextUtils.isEmpty(filename)) {
			filename = DB_FILE_NAME;
		}
		File file = App.getInstance().getApplicationContext()
				.getDatabasePath(DB_FILE_NAME);
		if (file.exists()) {
			File destFile = new File(KwDirs.getDir(0), filename);
			KwFileUtils.deleteFile(destFile.getPath());
			return KwFileUtils.fileCopy(file, destFile);
		}
		return false;
	}

	/**
	 * SQL errors go to KwDebug.classicAssert instead of propagating, so onCreate continues with
	 * the next table after a failed statement.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			KwDebug.classicAssert(false, e);
		}
	}

}

/*
 * A download strategy that writes into a temp file next to the task's save path and, on success,
 * has DownCacheMgr move that file to the save path.
 */
package com.zenbedor.service.strategy;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.service.DownCacheMgr;
import com.zenbedor.service.DownloadTask;

public class FileStrategyBase implements IStrategy {

	@Override
	public String createTempPath(DownloadTask task) {
		return createTempPath_s(task.savePath);
	}

	@Override
	public String createSavePath(DownloadTask task) {
		KwDebug.classicAssert(task.savePath != null);
		return task.savePath;
	}

	@Override
	public boolean onSuccess(DownloadTask task) {
		boolean ok = DownCacheMgr.moveTempFile2SavePath(task.tempPath, task.savePath);
		return ok;
	}

	public static final String UNFINISHED_CACHE_EXT = "dat";

	/**
	 * Appends ".dat", so "a/b.jpg" becomes "a/b.jpg.dat"; it is static so the temp name can be
	 * derived from a save path alone.
	 */
	public static String createTempPath_s(String savePath) {
		String tempPath = savePath + "." + UNFINISHED_CACHE_EXT;
		return tempPath;
	}
}

/*
 * An IStrategy whose methods return null for both paths and report false from onSuccess for every
 * task.
 */
package com.zenbedor.service.strategy;

import com.zenbedor.service.DownloadTask;

public class DownPicStrategy implements IStrategy {
	@Override
	public String createSavePath(DownloadTask task) {
		return null;
	}

	@Override
	public String createTempPath(DownloadTask task) {
		return null;
	}

	@Override
	public boolean onSuccess(DownloadTask task) {
		return false;
	}
}

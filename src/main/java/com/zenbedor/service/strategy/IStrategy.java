/*
 * Per-type download contract: the temp path used while downloading, the final save path, and the
 * step run after success.
 */
package com.zenbedor.service.strategy;

import com.zenbedor.service.DownloadTask;

public interface IStrategy {

	/**
	 * 1.下载时转为临时文件, 2.下载成功后再改为保存文件名
	 * 
	 * */
	String createTempPath(DownloadTask task);

	/**
	 * 返回保存文件名(没有则空)
	 * 
	 * */
	String createSavePath(DownloadTask task);

	/**
	 * 下载成功后的回调
	 * 
	 * */
	boolean onSuccess(DownloadTask task);

}

/*
 * Maps a download type to its strategy: Picture and PartPic both get a FileStrategyBase, and any
 * other type trips a debug assertion and returns null.
 */
package com.zenbedor.service;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.service.strategy.FileStrategyBase;
import com.zenbedor.service.strategy.IStrategy;

public class StrategyCreator {

	public static final IStrategy createStrategy(DownloadMgr.DownType type) {
		IStrategy st = null;
		switch (type) {
		case Picture:
			st = new FileStrategyBase();
			break;
		case PartPic:
			st = new FileStrategyBase();
			break;
		default:
			KwDebug.classicAssert(false);
			break;
		}
		return st;
	}
}

/*
 * Limits downloads to five distinct comics per day. The ids downloaded today are kept in config
 * next to the date they belong to. The first isCouldDown() call runs Init, which loads the stored
 * ids if that date is today, or else records today's date and clears the stored list. A comic
 * already in today's list is always allowed again.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;

import java.util.ArrayList;

/**
 * 下载次数限制，（每天可下载5部异质漫画）
 * 
 */
public class DownLimitMgr {
	static private DownLimitMgr instance = new DownLimitMgr();
	private final char SEP = '-';
	private final int MaxDown = 5;
	private ArrayList<String> downarr = new ArrayList<String>();
	boolean bInit = false;

	private DownLimitMgr() {

	};

	static public DownLimitMgr getInst() {
		return instance;
	}

	/**
	 * 初始化，清除不是本日的数据
	 */
	void Init() {
		// Init starts from an empty list, so the list stays empty when the date changed or nothing
		// valid is stored.
		downarr.clear();

		String today = new KwDate().today();
		String d = ConfMgr.getStringValue("appconfig", "downdate", "");
		if (today.equals(d)) {
			String down = ConfMgr.getStringValue("appconfig",
					"downcomic", "");
			if (!TextUtils.isEmpty(down)) {
				ArrayList<String> list = JsonUtils.jsonToList(down);
				if (list != null) {
					downarr = list;
				}
			}
		} else {
			ConfMgr.setStringValue("appconfig", "downdate", today, false);
			//重置每天异质漫画下载信息
			ConfMgr.setStringValue("appconfig",
					"downcomic", "", false);
		}
	}

	public boolean isCouldDown(String bookid) {
		// Lazy one-time initialisation, so the daily reset happens on the first check after the
		// object is used, not at startup.
		if (!bInit) {
			bInit = true;
			Init();
		}

		// Ids already counted today pass even after the limit is reached, so a comic being
		// downloaded can continue.
		if (downarr.indexOf(bookid) != -1)
			return true;

		if (downarr.size() < MaxDown) {
			return true;
		}

		return false;
	}

	public void addDownBook(String bookid) {
		// Does not run Init. It relies on an earlier isCouldDown() call having loaded today's
		// list; otherwise the stored value is rebuilt from this in-memory list.
		if (downarr.indexOf(bookid) != -1)
			return;

		downarr.add(bookid);
		ConfMgr.setStringValue("appconfig",
				"downcomic", downarr.toString(), false);
	}
}

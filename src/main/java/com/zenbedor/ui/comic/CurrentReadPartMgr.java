/*
 * Remembers, for each comic id, the last part index and page index read, in three parallel lists
 * capped at 100 entries, and stores them in config as a list of "id-part-page" strings. load()
 * rebuilds the lists from the stored value. readPart() and readPage() change entries in memory and
 * set a dirty flag, and save() writes back only when that flag is set. The getters fall back to -1
 * for an unknown part and 0 for an unknown page. Two helpers also write a string to a file and
 * read a file back as UTF-8 text.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringCodec;
import com.zenbedor.base.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CurrentReadPartMgr {
	/**
	 * Created eagerly, so every caller of getInst() shares these lists.
	 */
	static private CurrentReadPartMgr instance = new CurrentReadPartMgr();
	private static final char SEP = '-';
	/**
	 * The three lists are parallel: position i in each describes the same comic, so every add and
	 * remove below touches all three together to keep them aligned.
	 */
	private ArrayList<String> arrComicId = new ArrayList<String>();
	private ArrayList<Integer> arrPartIndex = new ArrayList<Integer>();
	private ArrayList<Integer> arrPageIndex = new ArrayList<Integer>();
	/**
	 * Upper bound on remembered comics; readPart drops the oldest entry, at position 0, once the
	 * lists reach this size.
	 */
	private final int MaxNum = 100;
	
	/**
	 * Dirty flag set by readPart and readPage; save() returns at once while it is false.
	 */
	boolean bmodify = false;
	public float flight = -1;

	private CurrentReadPartMgr() {

	};

	static public CurrentReadPartMgr getInst() {
		return instance;
	}

	public void load() {
		String arrreadpart = ConfMgr.getStringValue(
				"readpart", "comic_read_part", "");
		if (!TextUtils.isEmpty(arrreadpart)) {
			ArrayList<String> list = JsonUtils.jsonToList(arrreadpart);
			// A stored value that does not parse to a list is cleared so the next load starts
			// empty.
			if (list == null) {
				ConfMgr.setStringValue("readpart",
						"comic_read_part", "", false);
			} else {
				for (String str : list) {
					String[] strarr = StringUtils.split(str, SEP);
					// An entry needs exactly three fields. A part that does not parse gives -1 and
					// the entry is skipped, while a bad page falls back to 0.
					if (strarr.length != 3)
						continue;

					int partindex = StringUtils.String2Int(strarr[1], -1);

					if (partindex == -1) {
						continue;
					}

					arrComicId.add(strarr[0]);
					arrPartIndex.add(partindex);

					int pageindex = StringUtils.String2Int(strarr[2], 0);
					arrPageIndex.add(pageindex);
				}
			}
		}
	}

	public void save() {
		if (!bmodify)
			return;

		// Nothing is written while the lists are empty, so the previously stored value stays as it
		// was.
		if (!arrComicId.isEmpty()) {
			ArrayList<String> arr = new ArrayList<String>();
			for (int i = 0; i < arrComicId.size(); ++i) {
				// For example, comic "abc" at part 3, page 12 is stored as "abc-3-12", and
				// ArrayList.toString joins entries as "[abc-3-12, ...]".
				String content = arrComicId.get(i) + SEP + arrPartIndex.get(i)
						+ SEP + arrPageIndex.get(i);
				arr.add(content);
			}

			ConfMgr.setStringValue("readpart", "comic_read_part",
					arr.toString(), false);
		}
	}

	public void readPart(String comicId, int partindex) {
		// Negative part indexes are ignored and do not mark the data as modified.
		if (partindex < 0)
			return;

		bmodify = true;

		int index = arrComicId.indexOf(comicId);
		if (index == -1) {
			// A new comic goes at the end with page 0. At 100 entries the first, oldest entry is
			// removed from all three lists first.
			if (arrComicId.size() == MaxNum) {
				arrComicId.remove(0);
				arrPartIndex.remove(0);
				arrPageIndex.remove(0);
			}

			arrComicId.add(comicId);
			arrPartIndex.add(partindex);
			arrPageIndex.add(0);
		} else {
			int curindex = arrPartIndex.get(index);

			arrPartIndex.set(index, partindex);

			// Reopening the same part keeps the saved page; switching to another part restarts at
			// page 0.
			if (curindex != partindex) {
				arrPageIndex.set(index, 0);
			}
		}
	}

	public void readPage(String comicId, int pageindex) {
		if (pageindex < 0)
			return;

		bmodify = true;
		int index = arrComicId.indexOf(comicId);
		// Only comics already added by readPart get a page; an unknown id changes nothing, though
		// the dirty flag is already set.
		if (index == -1)
			return;

		arrPageIndex.set(index, pageindex);
	}

	public int getCurReadIndex(String comicId) {
		if (arrComicId.contains(comicId)) {
			int index = arrComicId.indexOf(comicId);
			if (index < arrPartIndex.size())
				return arrPartIndex.get(index);
		}

		// -1 means no part has been recorded for this comic.
		return -1;
	}

	public int getCurReadPage(String comicId) {
		if (arrComicId.contains(comicId)) {
			int index = arrComicId.indexOf(comicId);
			if (index < arrPageIndex.size())
				return arrPageIndex.get(index);
		}

		// An unknown comic starts at page 0.
		return 0;
	}

	// 向SDCard写数据
	public void writeFileSdcardFile(String fileName, String write_str) {
		try {

			FileOutputStream fout = new FileOutputStream(fileName);
			// getBytes() with no argument encodes with the platform default charset. Any exception
			// is printed and swallowed.
			byte[] bytes = write_str.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读SDCard文件
	public String readFileSdcardFile(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// The buffer is sized from available() and filled with one read call. On any exception
			// the method returns whatever res holds, which is "" if decoding was never reached.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			StringCodec codec = new StringCodec();
			res = codec.decode(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}

/*
 * Keeps one named group of key/value settings that belongs to a BaseConfig, storing its items in a
 * map keyed by lowercased name. The map is created by the first add, and get, remove and add all
 * lowercase the name they are given, so "Width" and "width" reach the same item. Each SettingItem
 * keeps a back-reference to its section and renders itself as optional "#" comment lines followed
 * by a "key  =  value" line.
 */
package com.zenbedor.base.config.basic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SettingSection {
	private String mName;
	private final BaseConfig mConfig;
	/**
	 * Stays null until the first add; isEmpty, get and remove treat a null map as holding no
	 * items.
	 */
	private Map<String, SettingItem> mItems = null;

	public SettingSection(BaseConfig config, String name) {
		mConfig = config;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Lowercases a non-empty name and stores null or "" unchanged; the constructor stores its name
	 * as given, without lowercasing.
	 */
	public void setName(String name) {
		if (!TextUtils.isEmpty(name)) {
			mName = name.toLowerCase();
		} else {
			mName = name;
		}
	}

	public BaseConfig getConfig() {
		return mConfig;
	}

	public Map<String, SettingItem> items() {
		return mItems;
	}

	public boolean isEmpty() {
		return mItems != null ? mItems.isEmpty() : true;
	}

	/**
	 * When the map holds items, name must be non-null because it is lowercased before the lookup;
	 * with no items the result is null.
	 */
	public SettingItem get(String name) {
		if ((mItems != null) && (0 < mItems.size())) {
			return mItems.get(name.toLowerCase());
		}
		return null;
	}

	public SettingItem remove(String name) {
		if ((mItems != null) && (0 < mItems.size())) {
			return mItems.remove(name.toLowerCase());
		}
		return null;
	}

	/**
	 * Looks up the lowercased name first, so adding "Color" after "color" returns the existing
	 * item with its value intact; the map key is fixed at this point.
	 */
	public SettingItem add(String name) {
		SettingItem item = null;
		if (mItems != null) {
			item = mItems.get(name.toLowerCase());
		} else {
			mItems = new HashMap<String, SettingItem>();
		}
		if (item == null) {
			item = new SettingItem(this, name.toLowerCase());
			mItems.put(name.toLowerCase(), item);
		}
		return item;
	}

	static final class SettingItem {
		private String mKeyName;
		private String mStrValue;
		private String mComment;
		private final SettingSection mGroup;

		private SettingItem(SettingSection group, String name) {
			mGroup = group;
			mKeyName = name;
			mStrValue = null;
			mComment = null;
		}

		public SettingSection getGroup() {
			return mGroup;
		}

		public String getName() {
			return mKeyName;
		}

		public void setName(String name) {
			if (!TextUtils.isEmpty(name)) {
				mKeyName = name.toLowerCase();
			} else {
				mKeyName = name;
			}
		}

		public String getValue() {
			return mStrValue;
		}

		public void setValue(String value) {
			mStrValue = value;
		}

		public void setComment(String comment) {
			mComment = comment;
		}

		public String getComment() {
			return mComment;
		}

		@Override
		public String toString() {
			StringBuilder outBuf = new StringBuilder();
			if (!TextUtils.isEmpty(mComment)) {
				// Splits on "\n" or "\r\n", so a comment "a\r\nb" is written as "#a\r\n#b\r\n"
				// before the key line.
				String[] cmts = mComment.split("\\n|\\r\\n");
				for (int i = 0; i < cmts.length; i++) {
					outBuf.append("#");
					outBuf.append(cmts[i]);
					outBuf.append("\r\n");
				}
			}
			outBuf.append(mKeyName);
			outBuf.append("  =  ");
			// A null or empty value still gives the key line "key  =  " with nothing after the
			// separator.
			if (!TextUtils.isEmpty(mStrValue)) {
				outBuf.append(mStrValue);
			}
			return outBuf.toString();
		}
	}
}

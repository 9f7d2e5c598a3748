/*
 * Process-wide LRU memory cache of bitmaps keyed by string, with size counted in bytes. It uses
 * one eighth of the VM's maximum heap, with at least 20 MB. Every operation ignores an empty key,
 * and adding never replaces an existing entry.
 */
package com.zenbedor.ui.comic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zenbedor.base.utils.KwBitmapUtils;

@SuppressLint("NewApi")
public class ImageCache{
	private static ImageCache _inst = new ImageCache();
	public static ImageCache getInst(){
		return _inst;
	}
	
	
	private LruCache<String, Bitmap> mMemoryCache;
	private ImageCache() {	
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Use 1/8th of the available memory for this memory cache, at least 20MB.
		int cacheSize = maxMemory / 8;
		// For example, a 128 MB heap gives 16 MB, raised to 20 MB, while a 256 MB heap gives 32
		// MB.
		cacheSize = Math.max(cacheSize, 20*1024*1024);

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				int size = KwBitmapUtils.getBitmapsize(bitmap);
				// A bitmap reported as zero bytes is counted as 2048, so every entry still counts
				// toward the limit.
				if (size == 0)
					size = 2048;
				return size;
			}
		};
	}

	public void clearCache(){
		if(mMemoryCache != null && mMemoryCache.size() > 0){
			mMemoryCache.evictAll();
		}
	}
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null)
			return;

		// An existing key keeps its old bitmap. To replace it, call removeBitmapFromMemCache
		// first, as HorzListAdapter does when refreshing.
		if (getBitmapFromMemCache(key) == null) {			
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (TextUtils.isEmpty(key))
			return null;

		// 如果有。直接取
		return mMemoryCache.get(key);
	}

	public void removeBitmapFromMemCache(String key) {
		if (TextUtils.isEmpty(key))
			return;

		mMemoryCache.remove(key);
	}
}

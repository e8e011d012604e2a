package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Bitmap;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;

import java.util.Hashtable;

/**
 * 
 * 素材缓存:方式是在全局变量中Hash存放
 *
 */
public class BitmapCache {
	private static BitmapCache instance = null;
	private Hashtable<String, Bitmap> bitmaps = null;

	/**
	 * 素材缓存:方式是在全局变量中Hash存放
	 */
	private BitmapCache() {
		bitmaps = new Hashtable<String, Bitmap>();
	}

	/**
	 * Lazy creation has no locking, so it assumes callers on a single thread.
	 */
	public static BitmapCache getInstance() {
		if (null == instance) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getBitmap(final String key) {
		Bitmap bitmap = null;
		if (bitmaps.containsKey(key)) {
			bitmap = bitmaps.get(key);
		}

		return bitmap;
	}

	/**
	 * The old entry under the key is recycled first unless it is the same valid bitmap, even when
	 * the new bitmap is invalid or the key is null, so a bad put clears the slot.
	 */
	public void putBitmap(Bitmap bitmap, final String key) {
		if (null != key && bitmaps.get(key) == bitmap && BitmapUtil.isBitmapValid(bitmap)) {
			return;
		}
		removeBitmap(key);
		if (null != key && BitmapUtil.isBitmapValid(bitmap)) {
			bitmaps.put(key, bitmap);
		}
	}

	/**
	 * Removal recycles the bitmap, so a caller must not keep using a bitmap after its key is
	 * replaced or removed.
	 */
	public void removeBitmap(final String key) {
		if (null != key && bitmaps.containsKey(key)) {
			Bitmap bitmapFind = bitmaps.get(key);
			if (null != bitmapFind && !bitmapFind.isRecycled()) {
				bitmapFind.recycle();
				Debug.d("removeBitmap =============recycle bitmap=======");
			}
			bitmaps.remove(key);
		}
	}

}

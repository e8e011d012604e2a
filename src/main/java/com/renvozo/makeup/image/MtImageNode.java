/*
 * Wraps one native composite image named after a unique .ppm file stamp, onto which images from an
 * MtImageControl or a Bitmap are added with a destination and a source rectangle. Overloads can
 * also add a background color rectangle. Rectangles are sent as left, top, right, bottom arrays
 * and colors as red, green, blue, alpha ints. MtImageControl.puzzleImage reads mNativeInstance to
 * combine several nodes into one file.
 */
package com.renvozo.makeup.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 底层单张图像
 */
public class MtImageNode {
	protected final long mNativeInstance;

	/**
	 * The last stamp handed out, shared by every node so that names never repeat within the
	 * process.
	 */
	private static final AtomicLong sLastFileStamp = new AtomicLong();

	public MtImageNode() {
		// The native file name comes from the current time in milliseconds, moved forward when
		// needed so that each node gets its own name.
		mNativeInstance = nativeCreate(nextFileStamp()+".ppm");
	}

	/**
	 * Returns the current time, or one past the last stamp if that is larger, and retries whenever
	 * another thread changed the stamp between the read and the update. For example, two calls in
	 * millisecond 1000 return 1000 and then 1001.
	 */
	private static long nextFileStamp() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = sLastFileStamp.get();
			long next = Math.max(now, last + 1);
			if (sLastFileStamp.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	private native long nativeCreate(String filePath);

	private native boolean nativeAddImage(long nativeInstance,
			long bgNativeInstance, int type, float[] dstRect, float[] srcRect);

	private native boolean nativeAddImageWithBgColor(long nativeInstance,
			long bgNativeInstance, int type, float[] dstRect, float[] srcRect,
			float[] bgColorA, int[] colorRGBA );

	private native boolean nativeAddImageBitmap(long nativeInstance, Bitmap bitmap,
			float[] dstRect, float[] srcRect);

	private native boolean nativeAddImageBitmapWithBgColor(long nativeInstance,
			Bitmap bitmap, float[] dstRect, float[] srcRect, float[] bgColorA,
			int[] colorRGBA);

	private native void finalizer(long nativeInstance);

	/**
	 * Frees the native node when this object is finalized; super.finalize still runs if that call
	 * throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			finalizer(mNativeInstance);
		} finally {
			super.finalize();
		}
	}

	/**
	 * Every RectF argument is read directly, so none may be null.
	 */
	public boolean addImage(MtImageControl bgImageNode, int type, RectF dstRect,
			RectF srcRect) {
		return nativeAddImage(mNativeInstance, bgImageNode.mNativeInstance,
				type, new float[] { dstRect.left, dstRect.top, dstRect.right,
						dstRect.bottom }, new float[] { srcRect.left,
						srcRect.top, srcRect.right, srcRect.bottom });
	}

	public boolean addImage(Bitmap bgImage, RectF dstRect, RectF srcRect) {
		return nativeAddImageBitmap(mNativeInstance, bgImage, new float[] { dstRect.left,
				dstRect.top, dstRect.right, dstRect.bottom }, new float[] {
				srcRect.left, srcRect.top, srcRect.right, srcRect.bottom });
	}

	/**
	 * bgColor is an ARGB int split into red, green, blue, alpha order; for example, 0x80FF0000
	 * becomes {255, 0, 0, 128}.
	 */
	public boolean addImage(Bitmap bgImage, RectF dstRect, RectF srcRect,
			RectF bgColorRect, int bgColor) {
		return nativeAddImageBitmapWithBgColor(mNativeInstance, bgImage,
				new float[] { dstRect.left, dstRect.top, dstRect.right,
						dstRect.bottom }, new float[] { srcRect.left,
						srcRect.top, srcRect.right, srcRect.bottom },
				new float[] { bgColorRect.left, bgColorRect.top, bgColorRect.right,
						bgColorRect.bottom },
				new int[] { Color.red(bgColor), Color.green(bgColor),
						Color.blue(bgColor), Color.alpha(bgColor) });
	}

	public boolean addImage(MtImageControl bgImageNode, int type,
			RectF dstRect, RectF srcRect, RectF bgColorRect, int bgColor) {
		return nativeAddImageWithBgColor(mNativeInstance,
				bgImageNode.mNativeInstance, type, new float[] { dstRect.left,
						dstRect.top, dstRect.right, dstRect.bottom },
				new float[] { srcRect.left, srcRect.top, srcRect.right,
						srcRect.bottom }, new float[] { bgColorRect.left,
						bgColorRect.top, bgColorRect.right,
						bgColorRect.bottom },
				new int[] { Color.red(bgColor), Color.green(bgColor),
						Color.blue(bgColor), Color.alpha(bgColor) });
	}
}

/*
 * Wraps one native image handle, created in the constructor and passed to static native methods
 * for loading, applying a makeup setting, reading full or display-sized images, rotating and
 * saving. Each load method first calls release. That empties the mTempPath directory when the path
 * is set and frees the native picture, so a new load replaces the old one. Static helpers combine
 * the handles of several MtImageNode objects into one saved file, or rescale an image file on
 * disk. instance() hands out one lazily made object, and finalize frees its handle.
 */
package com.renvozo.makeup.image;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.render.MakeupSetting;
import com.renvozo.makeup.tool.MakeupDebug;

import java.io.File;
import java.util.ArrayList;

/**
 * native相关
 */

public class MtImageControl {

	private static final String TAG = "lier";
	public static final int TYPE_IMAGE_ORIGINAL = 0;
	public static final int TYPE_IMAGE_BEAUTY = 1;
	public static final int TYPE_IMAGE_RESULT = 2;
	public static final int EFFECT_NONE = 0;

	public static final int DEFAULT_MAX_SHOWSIZE = 400;
	public static final int DEFAULT_MAX_REALSIZE = 1024;

	public static final int DEFAULT_SAVE_LEVEL = 100;
	public static final float DEFAULT_SAVE_SCALE = (float) 1.0;
	public static final float DEFAULT_FILTER_ALPHA = (float) 1.0;

	/**
	 * These follow the numbering of the EXIF Orientation tag, 1 through 8.
	 */
	public static final int kExif_Normal = 1;
	public static final int kExif_H = 2;
	public static final int kExif_180 = 3;
	public static final int kExif_V = 4;
	public static final int kExif_90H = 5;
	public static final int kExif_90 = 6;
	public static final int kExif_90V = 7;
	public static final int kExif_270 = 8;

	/**
	 * Fixed for the object's life and passed as the first argument to every native call bound to
	 * this instance.
	 */
	public final long mNativeInstance;
	private static MtImageControl mImageControl = null;
	private String mTempPath = null;

	private MtImageControl() {
		mNativeInstance = nCreate();
	}

	/**
	 * Deletes a plain file, or a directory's contents recursively, plus the directory itself when
	 * deleteSelf is true. It returns false for null or absent input and the delete() result for a
	 * plain file or a removed empty directory. Otherwise it returns true even if a nested delete
	 * fails. For example, a directory holding two files with deleteSelf false loses both files and
	 * returns true.
	 */
	public static boolean deleteDirectory(File file, boolean deleteSelf) {
		if (file == null || !file.exists()) {
			return false;
		}
		boolean ret = true;
		if (file.isFile()) {
			return file.delete();
		}

		if (file.isDirectory()) {
			File[] list = file.listFiles();
			// listFiles gives null on an I/O error, and that case is handled the same way as an
			// empty listing.
			if (list == null || list.length == 0) {
				if (deleteSelf) {
					return file.delete();
				} else {
					return ret;
				}
			}

			for (File subFile : list) {
				// Children are always deleted, whatever deleteSelf says for the top level.
				deleteDirectory(subFile, true);
			}
			if (deleteSelf) {
				file.delete();
			}
		}
		return ret;
	}

	private static native long nCreate();

	/**
	 * Creates the shared object, and with it the native handle, on the first call, and returns
	 * that same object afterward.
	 */
	public static MtImageControl instance() {
		if (mImageControl == null) {
			mImageControl = new MtImageControl();
		}
		return mImageControl;
	}

	private static native void nFinalize(long nativeInstance);

	/**
	 * Frees the native handle when this object is finalized; super.finalize still runs if the
	 * native call throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			MakeupDebug.d(TAG, "java MtImageControl finalize");
			nFinalize(mNativeInstance);
		} finally {
			super.finalize();
		}
	}

	private static native boolean nBeauty(long nativeInstance,
			long nativeSetting, float UndoAlpha);

	private static native Bitmap nGetCurrentImage(long nativeInstance,
			float filterAlpha, int savelevel, float[] realDstSize);

	private static native Bitmap nGetImage(long nativeInstance, int index,
			float[] defaultBgColorRGB);

	private static native boolean nFillShowImage(long nativeInstance,
			Bitmap filledBitmap, int index, float[] defaultBgColorRGB);

	private static native Bitmap nGetShowImage(long nativeInstance, int index,
			float[] defaultBgColorRGB);

	private static native boolean nLoadPictureBitmap(long nativeInstance,
			Bitmap loadBitmap);

	private static native boolean nLoadPictureNativeBitmap(long nativeInstance,
			long nativeBitmap);

	private static native boolean nLoadPictureFile(long nativeInstance,
			String path, int operation);

	private static native boolean nLoadJPEGDataWithCut(long nativeInstance,
			byte[] src, int Height, int Width, boolean round, String dstPath,
			float[] cutLTrb, boolean hascut, boolean savePPM);

	private static native boolean nRelease(long nativeInstance);

	private static native boolean nReseWidthOrignal(long nativeInstance);

	private static native boolean nSaveCurrentImage(long nativeInstance,
			String path, float resize, int savelevel, int mRotateDegree,
			float[] filterAlpha);

	private static native boolean nSaveContrastImage(int width, int hight,
			long[] mImageControl, String savePath, int savelevel);

	private static native boolean nSaveContrastImageWithEachBgColor(int width,
			int hight, long[] mImageControl, String savePath, int savelevel);

	private static native boolean nSetMaxShowSize(long nativeInstance,
			int maxSize);

	private static native boolean nReset(long nativeInstance);

	private static native int nGetRealWidth(long nativeInstance);

	private static native int nGetRealHeight(long nativeInstance);

	private static native int nGetShowWidth(long nativeInstance);

	private static native int nGetShowHeight(long nativeInstance);

	private static native boolean nRotate(long nativeInstance, int rotateMode);

	private static native boolean nResizeImage(String SrcFileName,
			String DstFileName, int width, int height, int savelevel);

	/**
	 * Collects each node's native handle in list order and passes them to native code along with
	 * the output size and save level, writing one combined picture to savePath. An empty list
	 * gives a zero-length array.
	 */
	public static boolean puzzleImage(ArrayList<MtImageNode> mMtImageNodeList,
			String savePath, int width, int height, int savelevel) {
		long[] controlGroup = new long[mMtImageNodeList.size()];
		for (int i = 0; i < mMtImageNodeList.size(); i++) {
			controlGroup[i] = mMtImageNodeList.get(i).mNativeInstance;
		}
		return nSaveContrastImage(width, height, controlGroup, savePath,
				savelevel);
	}

	/**
	 * Collects the handles the same way as puzzleImage and differs only in which native save
	 * routine it calls.
	 */
	public static boolean puzzleImageWithBgColor(
			ArrayList<MtImageNode> mMtImageNodeList, String savePath,
			int width, int height, int savelevel) {
		long[] controlGroup = new long[mMtImageNodeList.size()];
		for (int i = 0; i < mMtImageNodeList.size(); i++) {
			controlGroup[i] = mMtImageNodeList.get(i).mNativeInstance;
		}
		return nSaveContrastImageWithEachBgColor(width, height, controlGroup,
				savePath, savelevel);
	}

	public boolean doRotate(int rotateMode) {
		return nRotate(mNativeInstance, rotateMode);
	}

	/**
	 * A null setting is sent to native code as handle 0.
	 */
	public boolean doBeauty(MakeupSetting mMakeupSetting, float UndoAlpha) {
		return nBeauty(mNativeInstance,
				mMakeupSetting == null ? 0 : mMakeupSetting.mNativeInstance,
				UndoAlpha);
	}

	public Bitmap getCurrentImage(float resize, int savelevel,
			float filterAlpha) {
		return nGetCurrentImage(mNativeInstance, resize, savelevel,
				new float[] { filterAlpha });
	}

	public int getHeight() {
		return nGetRealHeight(mNativeInstance);
	}

	/**
	 * Times the native fetch and logs the duration in milliseconds; type is passed as the native
	 * index, for example TYPE_IMAGE_RESULT is 2.
	 */
	public Bitmap getImage(int type, float filterAlpha) throws java.lang.OutOfMemoryError {
		long time = System.currentTimeMillis();
		Bitmap mBitmap = nGetImage(mNativeInstance, type,
				new float[] { DEFAULT_FILTER_ALPHA });
		long endTime = System.currentTimeMillis();
		MakeupDebug.i(TAG, "getShowImage use  " + (endTime - time) + "ms");

		return mBitmap;
	}

	public int getShowHeight() {
		return nGetShowHeight(mNativeInstance);
	}

	/**
	 * The shorter overloads default to the original image and DEFAULT_FILTER_ALPHA.
	 */
	public Bitmap getShowImage() throws java.lang.OutOfMemoryError {
		return getShowImage(TYPE_IMAGE_ORIGINAL);
	}

	public Bitmap getShowImage(int type) throws java.lang.OutOfMemoryError {
		return getShowImage(type, DEFAULT_FILTER_ALPHA);
	}

	public Bitmap getShowImage(int type, float filterAlpha) throws java.lang.OutOfMemoryError {
		long time = System.currentTimeMillis();
		Bitmap mBitmap = nGetShowImage(mNativeInstance, type,
				new float[] { DEFAULT_FILTER_ALPHA });
		long endTime = System.currentTimeMillis();
		MakeupDebug.i(TAG, "getShowImage use  " + (endTime - time) + "ms");

		return mBitmap;
	}

	/**
	 * Writes into the caller's bitmap instead of allocating a new one, using the same defaults as
	 * getShowImage().
	 */
	public boolean getShowImageFill(Bitmap dst) {

		return getShowImageFill(dst, TYPE_IMAGE_ORIGINAL, DEFAULT_FILTER_ALPHA);
	}

	public boolean getShowImageFill(Bitmap dst, int type, float filterAlpha ) {
		return nFillShowImage(mNativeInstance, dst, type, new float[] { DEFAULT_FILTER_ALPHA });
	}

	public int getShowWidth() {
		return nGetShowWidth(mNativeInstance);
	}

	public int getWidth() {
		return nGetRealWidth(mNativeInstance);
	}

	/**
	 * Delegates with savePPM set to true.
	 */
	public boolean loadFromCapture(byte[] captureDatas, int Width, int Height, boolean round,
			String dstPath, RectF CutRect, boolean isPhoto) {
		return loadFromCapture(captureDatas, Width, Height, round, dstPath,
				CutRect, isPhoto, true);
	}

	/**
	 * Throws RuntimeException on null data or a non-positive Height before release runs, so a
	 * rejected call leaves the current picture loaded.
	 */
	public boolean loadFromCapture(byte[] captureData, int Width, int Height,
			boolean round, String dstPath, RectF CutRect, boolean isPhoto,
			boolean savePPM ) throws RuntimeException {

		if (captureData == null) {
			throw new RuntimeException(
					"loadFromCapture failed: captureData is null");
		}

		if (Height <= 0) {
			throw new RuntimeException(
					"loadFromCapture failed: dst size can not be zero or a negative number");
		}

		release();

		boolean Cut = false;
		// The crop rectangle is read only when isPhoto is true; otherwise sRect stays zero-filled,
		// Cut stays false, and CutRect may be null.
		float[] sRect = new float[4];
		if (isPhoto) {
			sRect[0] = CutRect.left;
			sRect[1] = CutRect.top;
			sRect[2] = CutRect.right;
			sRect[3] = CutRect.bottom;
			Cut = true;
		}
		// Height comes before Width here, matching the native parameter order.
		return nLoadJPEGDataWithCut(mNativeInstance, captureData, Height, Width, round, dstPath, sRect, Cut, savePPM);
	}

	public boolean loadFromImageBitmap(Bitmap bitmap) throws RuntimeException {

		release();

		return nLoadPictureBitmap(mNativeInstance, bitmap);

	}

	/**
	 * A null path or one naming no existing file throws before release, so a bad path keeps the
	 * current image loaded.
	 */
	public boolean loadFromImageFile(String imagePath, int operationMask)
			throws RuntimeException {
		if (imagePath != null) {
			if (!new File(imagePath).exists()) {
				throw new RuntimeException(
						"loadFromImageFile faield: image file is not exist: "
								+ imagePath);
			}
		} else {
			throw new RuntimeException(
					"loadFromImageFile faield: image path is null");
		}

		release();

		return nLoadPictureFile(mNativeInstance, imagePath, operationMask);

	}

	public boolean loadFromImageNativeBitmap(NativeBitmap nativeBitmap)
			throws RuntimeException {
		release();

		// A null NativeBitmap is sent to native code as handle 0.
		return nLoadPictureNativeBitmap(mNativeInstance, nativeBitmap == null ? 0 : nativeBitmap
				.nativeInstance());
	}

	public native boolean nSaveJPEGWithExif(byte[] src, float[] LTRB,
			int Exif, String dstPath);

	/**
	 * Empties mTempPath but keeps the directory itself, then frees the native picture; each load
	 * method calls this first.
	 */
	public boolean release() {
		if (mTempPath != null) {
			File temp = new File(mTempPath);
			deleteDirectory(temp, false);
		}
		return nRelease(mNativeInstance);
	}
	
	public boolean releaseOriginal() {
		return nReseWidthOrignal(mNativeInstance);
	}

	/**
	 * The size check uses the int product of width and height, so 0 x 500 gives 0 and throws.
	 */
	public boolean rescaleImage(String srcPath, String dstPath, int width,
			int height) throws RuntimeException {
		if (srcPath == null || dstPath == null) {
			throw new RuntimeException("arguments is invalidate");
		}
		int size = width * height;
		if (size <= 0) {
			throw new RuntimeException("arguments is invalidate");
		}
		return nResizeImage(srcPath, dstPath, width, height, DEFAULT_SAVE_LEVEL);
	}
	
	public boolean reset() {
		return nReset(mNativeInstance);
	}

	/**
	 * Saves at scale 1.0 and quality 100 with no rotation.
	 */
	public boolean saveCurrentImage(String path) {
		return saveCurrentImage(path, DEFAULT_SAVE_SCALE, DEFAULT_SAVE_LEVEL,
				EFFECT_NONE, DEFAULT_FILTER_ALPHA);
	}

	public boolean saveCurrentImage(String path, float resize, int savelevel,
			int mRotateDegree, float filterAlpha) {
		if (path == null) {
			MakeupDebug.e(TAG, "saveCurrentImage failed: save path is null");
			return false;
		}
		return nSaveCurrentImage(mNativeInstance, path, resize, savelevel,
				mRotateDegree, new float[] { filterAlpha });
	}

	public boolean saveCurrentImage(String path, int size) {
		return saveCurrentImage(path, size, EFFECT_NONE);
	}

	/**
	 * Scales so the longer real side becomes maxSize and never enlarges the image. For example,
	 * 2000 x 1500 with maxSize 1000 gives resize 0.5, while maxSize 4000 gives 2, which is clamped
	 * to 1. If both sides read 0, the float division yields infinity and the clamp turns it into
	 * 1.
	 */
	public boolean saveCurrentImage(String filePath, int maxSize,
			int mRotateDegree ) {
		float resize = ((float) maxSize + 0.0f)
				/ (float) (Math.max(nGetRealWidth(mNativeInstance),
						nGetRealHeight(mNativeInstance)));
		if (resize > 1) {
			resize = 1;
		}
		return saveCurrentImage(filePath, resize, DEFAULT_SAVE_LEVEL,
				mRotateDegree, DEFAULT_FILTER_ALPHA);
	}

	/**
	 * Returns false without any native work when an object argument is null; the rectangle is sent
	 * as left, top, right, bottom.
	 */
	public boolean saveJPEGWithExif(byte[] src,
			RectF CutRect, int Exif, String DstFileName) {
		if (src == null || CutRect == null || DstFileName == null) {
			return false;
		}
		float[] fileRect = new float[4];
		fileRect[0] = CutRect.left;
		fileRect[1] = CutRect.top;
		fileRect[2] = CutRect.right;
		fileRect[3] = CutRect.bottom;
		return nSaveJPEGWithExif(src, fileRect, Exif, DstFileName);

	}

	public boolean setMaxShowSize(int maxSize) {
		return nSetMaxShowSize(mNativeInstance, maxSize);
	}


}

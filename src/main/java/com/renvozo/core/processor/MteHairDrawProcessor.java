/*
 * Checks inputs and flattens MteDict parameter sets into float arrays, plus a path array for one
 * background mode. These go, with native handles, to native routines for hair drawing, mask
 * splitting, average color and background drawing. The two draw overloads differ only in whether
 * the target is an Android Bitmap or a NativeBitmap handle, and both use changeDictToFloatArray.
 * DrawBackground chooses its native overload from the flag that changeBackgroundDictToFloatArray
 * writes into array[0], and reads file names only when that flag is 1. No fields are held, so
 * calls are independent.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class MteHairDrawProcessor extends NativeBaseClass {

	/**
	 * Any null argument, or a dict with fewer than 35 entries, returns false without a native
	 * call. The Bitmap object itself is handed to native, while the other objects go as handles.
	 */
	public static boolean draw(Bitmap bitmap, FaceData face, InterPoint points,
			NativeBitmap src, NativeBitmap dst, NativeBitmap mask, MteDict arc) {

		if (bitmap == null || face == null || points == null || src == null
				|| mask == null || dst == null || arc == null) {
			return false;
		}

		float[] array = changeDictToFloatArray(arc);

		if (array == null) {
			return false;
		}

		return nativeDraw(bitmap, face.nativeInstance(), points.nativeInstance(), src.nativeInstance(), 
				dst.nativeInstance(), mask.nativeInstance(), array);
	}

	/**
	 * Mirrors the Bitmap overload, except that the target is also passed as a native handle, which
	 * selects the long-typed nativeDraw.
	 */
	public static boolean draw(NativeBitmap bitmap, FaceData face, InterPoint points,
			NativeBitmap src, NativeBitmap dst, NativeBitmap mask, MteDict arc) {

		if (bitmap == null || face == null || points == null || src == null
				|| mask == null || dst == null || arc == null) {
			return false;
		}

		float[] array = changeDictToFloatArray(arc);

		if (array == null) {
			return false;
		}

		return nativeDraw(bitmap.nativeInstance(), face.nativeInstance(), points.nativeInstance(), src.nativeInstance(), 
				dst.nativeInstance(), mask.nativeInstance(), array);
	}

	// 将混合mask分成三张mask
	public static boolean OneMaskToThreeMask(NativeBitmap src, NativeBitmap dst1, NativeBitmap dst2,
											NativeBitmap dst3) {
		// All four objects must be non-null because each one's handle is read in the native call
		// below.
		if (src == null || dst1 == null || dst2 == null || dst3 == null) {
			return false;
		}

		return nativeOneMaskToThreeMask(src.nativeInstance(), dst1.nativeInstance(), dst2.nativeInstance(), dst3.nativeInstance());
	}

	/*
	 * 以原始图片和mask作为输入，返回图片的平均颜色
	 */
	public static float[] avgHairColor(NativeBitmap bitmap, NativeBitmap mask) {
		// Returns null for a null bitmap or mask. Otherwise the array from native is returned
		// without any length check.
		if (bitmap == null || mask == null)
			return null;
		float[] result = nativeAvgHairColor(bitmap.nativeInstance(), mask.nativeInstance());
		return result;
	}

	public static boolean DrawBackground(NativeBitmap src, NativeBitmap mask, NativeBitmap dst,
										 MteDict arc, String root_path) {
		if (src == null || mask == null || dst == null || arc == null) {
			return false;
		}

		float[] array = changeBackgroundDictToFloatArray(arc);

		if (array == null) {
			return false;
		}
		// array[0]: 1 - FlowerBox（需要素材路径）; 0 - 其他
		if (array[0] == 0) {
			return nativeDrawBackground(src.nativeInstance(), mask.nativeInstance(), dst.nativeInstance(), array);
		} else {
			String[] name_array = changeBackgroundDictToStringArray(arc, root_path);
			if (name_array == null)
				return false;
			return nativeDrawBackground(src.nativeInstance(), mask.nativeInstance(), dst.nativeInstance(), array, name_array);
		}
	}

	/**
	 * When bFlowerBox is true this builds five floats, [1, FlowerWidth, FlowerHeight, FlowerLeft,
	 * FlowerRight]; otherwise it builds four, [0, BpRaid, ssRaid, yhRaid]. Int values are widened
	 * to float. Example: bFlowerBox false with BpRaid 3, ssRaid 5 and yhRaid 7 gives {0, 3, 5, 7}.
	 */
	private static float[] changeBackgroundDictToFloatArray(MteDict pDict) {
		if (pDict == null) {
			return null;
		}

		// array[0] 是混合类型的标记位，1是FlowerBox，0是其他
		boolean isFlower = pDict.booleanValueForKey("bFlowerBox");
		float[] array = null;
		if (isFlower) {
			int size = 5;
			array = new float[size];
			int i = 0;
			array[i++] = 1;
			array[i++] = pDict.intValueForKey("FlowerWidth");
			array[i++] = pDict.intValueForKey("FlowerHeight");
			array[i++] = pDict.intValueForKey("FlowerLeft");
			array[i++] = pDict.intValueForKey("FlowerRight");
		} else {
			int size = 4;
			array = new float[size];
			int i = 0;
			array[i++] = 0;
			array[i++] = pDict.intValueForKey("BpRaid");
			array[i++] = pDict.intValueForKey("ssRaid");
			array[i++] = pDict.intValueForKey("yhRaid");
		}
		return array;
	}

	/**
	 * Puts root_path + "/" + maskPath at index 0, followed by root_path joined with each scPath
	 * entry in order. It returns null when bFlowerBox is false or scPath is absent. Example: root
	 * "r", maskPath "m", scPath ["a","b"] gives ["r/m","r/a","r/b"], which is one more entry than
	 * scPath holds.
	 */
	private static String[] changeBackgroundDictToStringArray(MteDict pDict, String root_path) {
		if (pDict == null && root_path == null) {
			return null;
		}

		boolean isFlower = pDict.booleanValueForKey("bFlowerBox");
		String[] name_array = null;
		if (isFlower) {
			MteDict scDict = pDict.dictForKey("scPath");
			if (scDict == null) {
				return null;
			}
			int array_size = scDict.size();
			name_array = new String[array_size + 1];
			name_array[0] = root_path + "/" + pDict.stringValueForKey("maskPath");
			// Name slot i takes scDict entry i-1, because slot 0 already holds the mask path.
			for (int i = 1; i < name_array.length; i++) {
				name_array[i] = root_path + "/" + scDict.stringValueForIndex(i - 1);
			}
		} else {
			return null;
		}
		return name_array;
	}

	/**
	 * Writes 35 values from named keys in a fixed order, so each key's position in the array is
	 * set by this line order, and reordering lines changes what each slot carries. Keys ending in
	 * Alpha, plus ggArea and rhExtent, are read as float; the rest are read as int and widened.
	 * The array length equals the dict size, so a 40-entry dict gives 40 floats with slots 35 to
	 * 39 left at 0.
	 */
	private static float[] changeDictToFloatArray(MteDict pDict) {

		if (pDict == null) {
			return null;
		}

		int nSize = pDict.size();

		// The fixed writes below fill indices 0 to 34, so a dict with fewer than 35 entries would
		// overrun the array.
		if (nSize < 35) {
			return null;
		}

		float[] array = new float[nSize];

		int i = 0;

		array[i++] = pDict.intValueForKey("tempR");
		array[i++] = pDict.intValueForKey("tempG");
		array[i++] = pDict.intValueForKey("tempB");

		array[i++] = pDict.intValueForKey("fcH");
		array[i++] = pDict.intValueForKey("fcW");
		array[i++] = pDict.intValueForKey("ddH");
		array[i++] = pDict.intValueForKey("ddW");
		array[i++] = pDict.intValueForKey("zcH");
		array[i++] = pDict.intValueForKey("zcW");

		array[i++] = pDict.intValueForKey("ddLight");
		array[i++] = pDict.floatValueForKey("ddAlpha");
		array[i++] = pDict.intValueForKey("ddNum");

		array[i++] = pDict.intValueForKey("fcLight");
		array[i++] = pDict.floatValueForKey("fcAlpha");
		array[i++] = pDict.intValueForKey("fcNum");

		array[i++] = pDict.intValueForKey("zcLight");
		array[i++] = pDict.floatValueForKey("zcAlpha");
		array[i++] = pDict.intValueForKey("zcNum");

		array[i++] = pDict.intValueForKey("xxW");
		array[i++] = pDict.floatValueForKey("xxAlpha");
		array[i++] = pDict.intValueForKey("xxNum");

		array[i++] = pDict.intValueForKey("Hair_Low");
		array[i++] = pDict.intValueForKey("Hair_Mid");
		array[i++] = pDict.intValueForKey("Face_Mid");

		array[i++] = pDict.floatValueForKey("ggArea");
		array[i++] = pDict.intValueForKey("ggLight");
		array[i++] = pDict.floatValueForKey("ggAlpha");

		array[i++] = pDict.intValueForKey("yhRaid");
		array[i++] = pDict.intValueForKey("rsRaid");
		array[i++] = pDict.floatValueForKey("DB_Alpha");

		array[i++] = pDict.intValueForKey("BpRaid");
		array[i++] = pDict.intValueForKey("ssRaid");
		array[i++] = pDict.intValueForKey("rhRaid");
		array[i++] = pDict.floatValueForKey("rhExtent");
		array[i++] = pDict.intValueForKey("rhTh");

		return array;
	}

	/**
	 * The two nativeDraw overloads are told apart only by the type of the first parameter: an
	 * Android Bitmap or a long handle.
	 */
	private native static boolean nativeDraw(Bitmap bitmap, long face_ptr, long points_ptr,
			long src_mask_ptr, long dst_mask_ptr, long result_ptr, float[] array);

	private native static boolean nativeDraw(long bitmap, long face_ptr, long points_ptr,
											 long src_mask_ptr, long dst_mask_ptr, long result_ptr, float[] array);

	private native static boolean nativeOneMaskToThreeMask(long src_mask_ptr, long dst_mask1_ptr, long dst_mask2_ptr,
												   long dst_mask3_ptr);
    private native static float[] nativeAvgHairColor(long mask_ptr, long orig_ptr);
	private native static boolean nativeDrawBackground(long src_ptr, long mask_ptr, long back_ptr, float[] array);
	private native static boolean nativeDrawBackground(long src_ptr, long mask_ptr, long back_ptr, float[] array, String[] name_array);
}

/*
 * Five static entry points each take a NativeBitmap, an InterPoint and a float progress, pass the
 * native handles of the two objects to a matching native routine, and return that routine's
 * boolean. A null bitmap or point object gives false before any native call. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.renvozo.core.processor;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NativeBitmap;

public class MteFaceWrapProcessor {

	public static boolean faceWrap(NativeBitmap bitmap, InterPoint face,
			float progress) {
		
		// This guard is needed because nativeInstance() is called on both objects. Without it, a
		// null argument would throw instead of returning false.
		if(bitmap == null || face == null){
			return false;
		}
		
		return nativeFaceWrap(bitmap.nativeInstance(), face.nativeInstance(), progress);
	}
	
	public static boolean scaleMouth(NativeBitmap bitmap, InterPoint face,
			float progress) {
		
		if(bitmap == null || face == null){
			return false;
		}
		
		return nativeScaleMouth(bitmap.nativeInstance(), face.nativeInstance(), progress);
	}
	
	public static boolean wheeEditFeature(NativeBitmap bitmap, InterPoint face,
			float progress){
		
		if(bitmap == null || face == null){
			return false;
		}
		
		return nativeWheeEditFeature(bitmap.nativeInstance(), face.nativeInstance(), progress);
	}
	
	public static boolean ZoomEyes(NativeBitmap bitmap, InterPoint face,
			float progress){
		
		if(bitmap == null || face == null){
			return false;
		}
		
		return nativeZoomEyes(bitmap.nativeInstance(), face.nativeInstance(), progress);
	}
	
	public static boolean scaleAlaNasi(NativeBitmap bitmap, InterPoint face,
		float progress){
	
		if(bitmap == null || face == null){
			return false;
		}
		
		return nativeScaleAlaNasi(bitmap.nativeInstance(), face.nativeInstance(), progress);
	}
	
	/**
	 * progress goes to native unchanged. No range check is made on the Java side in any of these
	 * methods.
	 */
	private native static boolean nativeFaceWrap(long nativeBitmap, long nativePoints, float progress);
	private native static boolean nativeScaleMouth(long nativeBitmap, long nativePoints, float progress);
	private native static boolean nativeWheeEditFeature(long nativeBitmap, long nativePoints, float progress);
	private native static boolean nativeZoomEyes(long nativeBitmap, long nativePoints, float progress);
	private native static boolean nativeScaleAlaNasi(long nativeBitmap, long nativePoints, float progress);
}

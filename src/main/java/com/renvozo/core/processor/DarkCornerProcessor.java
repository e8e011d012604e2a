/*
 * Applies one of a fixed set of mask images, together with one shared blend image, to a picture in
 * native code, for either an Android Bitmap or a NativeBitmap. Callers either pick a mask by a
 * type number, which a switch turns into an asset path, or pass a mask path themselves. When alpha
 * is left out it defaults to 1.0. The type-based overloads log the elapsed time and return true
 * for any non-null bitmap, while the path-based overload returns what the native call returns.
 * Every field the class declares is a static constant.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class DarkCornerProcessor extends NativeBaseClass
{
	/**
	 * Asset paths of the mask images, one for each type constant below with the same number;
	 * numbers 3, 9 and 10 have no mask.
	 */
	private static final String SUCAI_ANJIAO_1 = "assets/style/A01.jpg";
	private static final String SUCAI_ANJIAO_2 = "assets/style/A02.jpg";
	private static final String SUCAI_ANJIAO_4 = "assets/style/A04.jpg";
	private static final String SUCAI_ANJIAO_5 = "assets/style/A05.jpg";
	private static final String SUCAI_ANJIAO_6 = "assets/style/A06.jpg";
	private static final String SUCAI_ANJIAO_7 = "assets/style/A07.jpg";
	private static final String SUCAI_ANJIAO_8 = "assets/style/A08.jpg";
	
	private static final String SUCAI_ANJIAO_11 = "assets/style/A11.jpg";
	private static final String SUCAI_ANJIAO_12 = "assets/style/A12.jpg";
	private static final String SUCAI_ANJIAO_13 = "assets/style/A13.jpg";
	private static final String SUCAI_ANJIAO_14 = "assets/style/A14.jpg";
	private static final String SUCAI_ANJIAO_15 = "assets/style/A15.jpg";
	private static final String SUCAI_ANJIAO_16 = "assets/style/A16.jpg";
	private static final String SUCAI_ANJIAO_17 = "assets/style/A17.jpg";
	private static final String SUCAI_ANJIAO_18 = "assets/style/A18.jpg";
	private static final String SUCAI_ANJIAO_19 = "assets/style/A19.jpg";
	
	/**
	 * Passed as blend_path alongside the mask in every overload, so all masks share this one blend
	 * image.
	 */
	private static final String SUCAI_BLEND = "assets/style/PSMultiply100.png";
	
	/**
	 * Each type value equals the number at the end of its mask constant's name. Only these sixteen
	 * values lead to a native call in the type-based overloads.
	 */
	public static final int TYPE_ANJIAO_1 = 1;
	public static final int TYPE_ANJIAO_2 = 2;
	public static final int TYPE_ANJIAO_4 = 4;
	public static final int TYPE_ANJIAO_5 = 5;
	public static final int TYPE_ANJIAO_6 = 6;
	public static final int TYPE_ANJIAO_7 = 7;
	public static final int TYPE_ANJIAO_8 = 8;
	
	public static final int TYPE_ANJIAO_11 = 11;
	public static final int TYPE_ANJIAO_12 = 12;
	public static final int TYPE_ANJIAO_13 = 13;
	public static final int TYPE_ANJIAO_14 = 14;
	public static final int TYPE_ANJIAO_15 = 15;
	public static final int TYPE_ANJIAO_16 = 16;
	public static final int TYPE_ANJIAO_17 = 17;
	public static final int TYPE_ANJIAO_18 = 18;
	public static final int TYPE_ANJIAO_19 = 19;
	
	/**
	 * Used by the two-argument overloads, so leaving out alpha passes 1.0f to native code.
	 */
	private static final float DEFAULT_ALPHA = 1.0f;

	/**
	 * Takes the handle from NativeBitmap.nativeInstance() rather than the object. Its boolean is
	 * forwarded only by the path-based overload.
	 */
	private static native boolean nativeDarkCorner(
			long nativeBitmap, 
			String mask_path, 
			String blend_path,
			float alpha);

	/**
	 * Does the same operation, but passes the Android Bitmap object directly to native code.
	 */
	private static native boolean nativeDarkCorner_bitmap(
			Bitmap bitmap, 
			String mask_path, 
			String blend_path,
			float alpha);
		
	/**
	 * Skips the type table: maskPath goes straight to native code with SUCAI_BLEND, and the native
	 * boolean is returned as is. There is no null check, so a null bitmap throws
	 * NullPointerException when nativeInstance() is called.
	 */
	public static boolean darkCorner(NativeBitmap bitmap,String maskPath,float alpha){
		
		return nativeDarkCorner(
				bitmap.nativeInstance(), 
				maskPath, 
				SUCAI_BLEND,
				alpha);
	}
	
	/**
	 * Delegates with DEFAULT_ALPHA. For example, darkCorner(nb, TYPE_ANJIAO_5) ends in
	 * nativeDarkCorner(handle, "assets/style/A05.jpg", SUCAI_BLEND, 1.0f).
	 */
	public static boolean darkCorner(NativeBitmap bitmap, int type){
		return darkCorner(bitmap, type, DEFAULT_ALPHA);
	}
	
	/**
	 * Bitmap version of the overload above; it also fills in DEFAULT_ALPHA.
	 */
	public static boolean darkCorner(Bitmap bitmap, int type)
	{
		return darkCorner(bitmap, type, DEFAULT_ALPHA);
	}
	
	/**
	 * Returns false only when bitmap is null. Otherwise it makes at most one native call and
	 * returns true whatever that call returned.
	 */
	public static boolean darkCorner(Bitmap bitmap, int type, float alpha)
	{
	    // Returning early here keeps the final log line from calling getWidth() on null.
	    if (bitmap == null)
	    {
            NDebug.i(NDebug.TAG, "effectcore darkCorner bitmap is null.");
            return false;
	    }
	    
		// Start time for the elapsed milliseconds logged after the switch.
		long startTime = System.currentTimeMillis();
		
		if(bitmap!=null){
			// Picks the mask asset for the type; the cases differ only in the mask constant. A
			// type with no case, such as 3 or 20, makes no native call, yet the method still logs
			// and returns true.
			switch( type ) {
		    	case TYPE_ANJIAO_1:
		    	{
		    		nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_1, 
		    				SUCAI_BLEND,
		    				alpha);
		    	}
		    	break;
		    	case TYPE_ANJIAO_2:
				{
		    		nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_2, 
		    				SUCAI_BLEND,
		    				alpha);
		    	}
				break;
				case TYPE_ANJIAO_4:
				{
					nativeDarkCorner_bitmap(
			    			bitmap, 
			    			SUCAI_ANJIAO_4, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_5:
				{
					nativeDarkCorner_bitmap(
			    			bitmap, 
			    			SUCAI_ANJIAO_5, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_6:
				{
					nativeDarkCorner_bitmap(
			    			bitmap, 
			    			SUCAI_ANJIAO_6, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_7:
				{
					nativeDarkCorner_bitmap(
			    			bitmap, 
			    			SUCAI_ANJIAO_7, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_8:
				{
					nativeDarkCorner_bitmap(
			    			bitmap, 
			    			SUCAI_ANJIAO_8, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				
				case TYPE_ANJIAO_11:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_11, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_12:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_12, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_13:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_13, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_14:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_14, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_15:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_15, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_16:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_16, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_17:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_17, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_18:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_18, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_19:
				{
					nativeDarkCorner_bitmap(
		    				bitmap, 
		    				SUCAI_ANJIAO_19, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;

		    	}
		    }
	    
		// Logs the size, the type and the elapsed time. For a 1080*1920 bitmap with type 7 that
		// took 42 ms, the message reads "effectcore darkCorner(1080*1920)  type=7 use42 ms".
		long endTime = System.currentTimeMillis();
		NDebug.i(NDebug.TAG, "effectcore darkCorner("+bitmap.getWidth()+"*"+bitmap.getHeight()+")  type="+type+" use"+ (endTime -startTime)+" ms");
		
		return true;
	}
	
	/**
	 * Mirrors the Bitmap overload above: the same null check, the same type-to-mask switch and the
	 * same true result. The difference is that each case passes bitmap.nativeInstance() instead of
	 * the Bitmap object.
	 */
	public static boolean darkCorner(NativeBitmap bitmap, int type, float alpha)
	{
	    if (bitmap == null)
	    {
            NDebug.i(NDebug.TAG, "effectcore darkCorner bitmap is null.");
            return false;
	    }
	    
		long startTime = System.currentTimeMillis();
		
		if(bitmap!=null){
			// Each listed type sends its own mask with SUCAI_BLEND and alpha. Unlisted types match
			// no case and skip the native call.
			switch( type ) {
		    	case TYPE_ANJIAO_1:
		    	{
		    		nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_1, 
		    				SUCAI_BLEND,
		    				alpha);
		    	}
		    	break;
		    	case TYPE_ANJIAO_2:
				{
		    		nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_2, 
		    				SUCAI_BLEND,
		    				alpha);
		    	}
				break;
				case TYPE_ANJIAO_4:
				{
					nativeDarkCorner(
			    			bitmap.nativeInstance(), 
			    			SUCAI_ANJIAO_4, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_5:
				{
					nativeDarkCorner(
			    			bitmap.nativeInstance(), 
			    			SUCAI_ANJIAO_5, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_6:
				{
					nativeDarkCorner(
			    			bitmap.nativeInstance(), 
			    			SUCAI_ANJIAO_6, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_7:
				{
					nativeDarkCorner(
			    			bitmap.nativeInstance(), 
			    			SUCAI_ANJIAO_7, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				case TYPE_ANJIAO_8:
				{
					nativeDarkCorner(
			    			bitmap.nativeInstance(), 
			    			SUCAI_ANJIAO_8, 
			    			SUCAI_BLEND,
			    			alpha);
				}
				break;
				
				case TYPE_ANJIAO_11:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_11, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_12:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_12, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_13:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_13, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				case TYPE_ANJIAO_14:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_14, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_15:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_15, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_16:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_16, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_17:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_17, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_18:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_18, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;
				
				case TYPE_ANJIAO_19:
				{
					nativeDarkCorner(
		    				bitmap.nativeInstance(), 
		    				SUCAI_ANJIAO_19, 
		    				SUCAI_BLEND,
		    				alpha);
				}
				break;

		    	}
		    }
	    
		// The duration covers the switch, including the native call when one was made.
		long endTime = System.currentTimeMillis();
		NDebug.i(NDebug.TAG, "effectcore darkCorner("+bitmap.getWidth()+"*"+bitmap.getHeight()+")  type="+type+" use"+ (endTime -startTime)+" ms");
		
		return true;
	}

}

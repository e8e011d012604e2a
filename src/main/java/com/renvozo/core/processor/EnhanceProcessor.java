package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * Runs native image enhancement in two ways. Static methods take either an Android Bitmap or a
 * NativeBitmap, pass the style, type and strength values to native code, log the elapsed time and
 * return the native boolean, or false for null input. Instance methods use a native handle created
 * in the constructor to recycle and to modulate color per hue, and each one locks on this, so
 * calls on a single processor run one at a time. When the object is finalized, the handle is
 * passed to the native finalizer.
 */
public class EnhanceProcessor extends NativeBaseClass{
	private boolean mIsInitialized = false;
	/**
	 * Handle returned by nativeCreate. recycle, colorModulate and finalize all pass it back to
	 * native code; the static methods never touch it.
	 */
	private long nativeInstance;
	
	public EnhanceProcessor() 
	{
		super();
		// The handle is assigned inside a Runnable that is handed to the inherited
		// trySyncRunNativeMethod.
		trySyncRunNativeMethod(new Runnable(){
            @Override
            public void run() {
            	nativeInstance = nativeCreate();
            }
        });
	}

	   /**
	    * Static, so it needs no handle: the Bitmap object is passed directly to native code. A
	    * null bitmap logs an error and returns false without a native call.
	    */
	   public static boolean enhanceRender(Bitmap bitmap, int suctiontype, int type, int alpha){
	        long startTime = System.currentTimeMillis();

	        if(bitmap!=null){
	        	boolean bResult = nativeEnhance_bitmap(bitmap, suctiontype, type, alpha);
	            long endTime = System.currentTimeMillis();
	            NDebug.i(NDebug.TAG, "effectcore enhanceRender("+bitmap.getWidth()+"*"+bitmap.getHeight()+") use"+ (endTime -startTime)+" ms");
	            return  bResult;
	        }
	        else{
	            NDebug.e(NDebug.TAG, "ERROR: enhanceRender bitmap is null");

	            return  false;
	        }
	    }
	   
	   /**
	    * Same flow as the Bitmap version, except that native code gets image.nativeInstance().
	    */
	   public static boolean enhanceRender(NativeBitmap image, int suctiontype, int type, int alpha){
	        long startTime = System.currentTimeMillis();

	        if(image!=null){
	        	boolean bResult = nativeEnhance(image.nativeInstance(), suctiontype, type, alpha);
	            long endTime = System.currentTimeMillis();
	            NDebug.i(NDebug.TAG, "effectcore enhanceRender("+image.getWidth()+"*"+image.getHeight()+") use"+ (endTime -startTime)+" ms");
	            return  bResult;
	        }
	        else{
	            NDebug.e(NDebug.TAG, "ERROR: enhanceRender bitmap is null");
	            return  false;
	        }
	    }

	   /**
	    * suctiontype and alpha go into the native method's enhanceStyleCategory and enhanceLevel
	    * positions.
	    */
	   public static boolean enhanceWithOptStaturation(Bitmap bitmap, int suctiontype, int type, int alpha) {
	        long startTime = System.currentTimeMillis();

	        if(bitmap!=null){
	        	boolean bResult = nativeEnhanceWithOptStaturation_bitmap(bitmap, suctiontype, type, alpha);
	            long endTime = System.currentTimeMillis();
	            NDebug.i(NDebug.TAG, "effectcore enhanceRender("+bitmap.getWidth()+"*"+bitmap.getHeight()+") use"+ (endTime -startTime)+" ms");
	            return  bResult;
	        }
	        else{
	            NDebug.e(NDebug.TAG, "ERROR: enhanceRender bitmap is null");

	            return  false;
	        }
	    }

	    /**
	     * NativeBitmap version: the handle is passed with the same mapping of arguments.
	     */
	    public static boolean enhanceWithOptStaturation(NativeBitmap image, int suctiontype, int type, int alpha){
	    	long startTime = System.currentTimeMillis();

	        if(image!=null){
	        	boolean bResult = nativeEnhanceWithOptStaturation(image.nativeInstance(), suctiontype, type, alpha);
	            long endTime = System.currentTimeMillis();
	            NDebug.i(NDebug.TAG, "effectcore enhanceRender("+image.getWidth()+"*"+image.getHeight()+") use"+ (endTime -startTime)+" ms");
	            return  bResult;
	        }
	        else{
	            NDebug.e(NDebug.TAG, "ERROR: enhanceRender bitmap is null");
	            return  false;
	        }
	    }
	   
	   	private static native boolean nativeEnhance(long instance, int suctiontype, int type, int alpha);
	   	
	   	private static native void finalizer(long instance);
		private static native long nativeCreate();
	    private static native boolean nativeRecycle(long instance);
	    private static native boolean nativeColorModulate(long instance, long nativeBitmapInstance, float[] enLevel);
	    
	    private static native boolean nativeEnhanceWithOptStaturation(long instance, int enhanceStyleCategory, int type, int enhanceLevel);
	    
	    private static native boolean nativeEnhanceWithOptStaturation_bitmap(Bitmap image, int enhanceStyleCategory, int type, int enhanceLevel);
	    private static native boolean nativeEnhance_bitmap(Bitmap image, int suctiontype, int type, int alpha);
	    
	    
	    private static native boolean nativeGetShadowHighLightMask(long instance, long outso, int suctiontype);
	    
	    /**
	     * Creates the output with NativeBitmap.createBitmap() and always returns it. The native
	     * call fills it only when both bitmaps are non-null, and its boolean is ignored, so a null
	     * input gives back the output without a native call.
	     */
	    public static NativeBitmap getShadowHighLightMask(NativeBitmap nativeBitmap, int type) {
	    	NativeBitmap outso = NativeBitmap.createBitmap();
	    	if(outso != null && nativeBitmap != null){
	    	    nativeGetShadowHighLightMask(nativeBitmap.nativeInstance(), outso.nativeInstance(), type);
	    	}
	    	return outso;
	    }
	    
		/**
		 * Asks native code to recycle the resources behind nativeInstance while holding the same
		 * lock as colorModulate.
		 */
		public boolean recycle(){
			synchronized(this)
			{
				return nativeRecycle(nativeInstance);
			}
		}

		public boolean colorModulate(NativeBitmap image, float enLevelYellow, float enLevelOrange)
		{
			synchronized(this)
			{
				// Locking again from the same thread works because Java monitors are reentrant.
				// The first five levels are set to 0, so only yellow and orange are passed as
				// non-zero.
				return colorModulate(image, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, enLevelYellow, enLevelOrange);
			}
		}

		public boolean colorModulate(NativeBitmap image, float enLevelPurple, float enLevelGreen, float enLevelCyan, float enLevelRed, 
				float enLevelMagenta, float enLevelYellow, float enLevelOrange)
		{
			synchronized(this)
			{
				boolean result = false;
				long startTime = System.currentTimeMillis();

				if(image != null){
					// The levels are packed by index in a fixed order: 0 purple, 1 green, 2 cyan,
					// 3 red, 4 magenta, 5 yellow, 6 orange.
					float[] enLevel = new float[7];
					enLevel[0] = enLevelPurple;
					enLevel[1] = enLevelGreen;
					enLevel[2] = enLevelCyan;
					enLevel[3] = enLevelRed;
					enLevel[4] = enLevelMagenta;
					enLevel[5] = enLevelYellow;
					enLevel[6] = enLevelOrange;

					result = nativeColorModulate(nativeInstance, image.nativeInstance(), enLevel);
					long endTime = System.currentTimeMillis();
					NDebug.i(NDebug.TAG, "ColorModulateProcessor colorModulate("+image.getWidth()+"*"+image.getHeight()+") use"+ (endTime -startTime)+" ms");
				}
				// Stays false for a null image, and in that case nothing is logged.
				return result;
			}
		}
	    
	    @Override
	    protected void finalize() throws Throwable 
	    {
	    	try
	    	{
	    		// Hands the handle to native code for release before super.finalize() runs in the
	    		// finally block.
	    		finalizer(nativeInstance);
	    	}
	    	finally
	    	{
	    		super.finalize();
	    	}
	    	super.finalize();
	    }
}

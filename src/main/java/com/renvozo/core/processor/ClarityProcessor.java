package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NativeBitmap;

/**
 * Wraps one native clarity instance, created in the constructor, that nativeRun uses; the static
 * helpers need no instance.
 */
public class ClarityProcessor extends NativeBaseClass
{
	public static final int DEFAULT_BLURVALUE = 3;
    public static final int DEFAULT_BLOCKCOUNT = 25;
	private long nativeInstance;
	
	public ClarityProcessor()
	{
		super();
		// The native handle is assigned inside trySyncRunNativeMethod, so nativeInstance stays 0
		// if that call does not run the block.
		trySyncRunNativeMethod(new Runnable(){
            @Override
            public void run() {
            	nativeInstance = nativeCreate();
            }
        });
	}
	
	private static native long nativeCreate();
	private static native byte[] nativeGrayBlur(long nativeBitmapInstance, int blurValue);
	/**
	 * @param nativeBitmapInstance NativeBitmap instance
	 * @param channel 通道选择 0红  1绿 2蓝 3亮度 4面部区域mask
	 * @param histongramInfo int型数据，长度为2，记录直方图边缘信息
	 * @return 返回channel指定的byte型直方图数据
	 */
	private static native byte[] nativeHistongram(long nativeBitmapInstance, int channel, int[] histongramInfo);
	private static native boolean nativeRun(long instance, long nativeBitmapInstance, int direction, float amount, float radius, int enhanceMode);
	private native static void finalizer(long instance);
    private static native void nativeClear(long instance);
	
	/**
	 * @param bitmap
	 * @param blockCount 分块数目（默认1/25）
	 * @return byte_R[0-blockCount-1] byte_G[blockCount-2blockCount-1] byte_B[2blockCount3blockCount-1]
	 */
	public static byte[] getGrayBlurData(NativeBitmap bitmap, int blockCount){
		byte[] result = null;
		// An absent or empty bitmap returns null without calling native code, so callers must
		// handle null.
		if(null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0){
			return result;
		}else{
			// blockCount goes to native unchecked; per the doc the result holds R, G, B runs of
			// blockCount bytes each, so 25 gives 75 bytes.
			result = nativeGrayBlur(bitmap.nativeInstance(), blockCount);
		}
		return result;
	}
	
    /**
     * @param bitmap
     * @param histongramInfo int型数据，长度至少为2，记录直方图边缘信息
     * @param channel 0红  1绿 2蓝 3亮度 4面部区域mask
     * @return 该channel指定的直方图数据
     */
	public static byte[] getHistongramData(NativeBitmap bitmap, int[] histongramInfo, int channel){
		byte[] result = null;
		if(null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
			return result;
		else{
			// Native code always writes into this local 2-element array, so a null or short caller
			// array cannot reach native code; edge values are copied back only when the caller
			// array has room.
			int[] edgeInfo = new int[2];
			result = nativeHistongram(bitmap.nativeInstance(), channel, edgeInfo);
			if(null != histongramInfo && histongramInfo.length >= 2){
				histongramInfo[0] = edgeInfo[0];
				histongramInfo[1] = edgeInfo[1];
			}
		}
		return result;
	}
	
	/**
	 * @param bitmap
	 * @param direction 处理方向 0水平，1垂直
	 * @param amount 处理强度
	 * @param radius 处理半径
	 * @param enhanceMode 增强模式  0,中间调加强 1,阴影加强 2,高光加强
	 */
	public boolean clarityProc(NativeBitmap bitmap, int direction, float amount, float radius, int enhanceMode){
		boolean result = false;
		// Returns false for a null or empty bitmap; otherwise the native result is passed through.
		if(null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
			return result;
		else
			return nativeRun(nativeInstance, bitmap.nativeInstance(), direction, amount, radius, enhanceMode);
	}
	
    public void clear(){
        nativeClear(nativeInstance);
    }
	
	@Override
	protected void finalize() throws Throwable 
	{
		try
		{
			// Releases the native instance; super.finalize runs in finally, and once more after.
			finalizer(nativeInstance);
		}
		finally
		{
			super.finalize();
		}
		super.finalize();
	}
}

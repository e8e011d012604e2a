/*
 * Applies skin effects to an image by passing it, plus optional face and interpolation data, to
 * native routines, except the wheat-tone effect, which runs FilterProcessor.renderLutProc with a
 * fixed lookup-table asset. Most effects come as a pair of overloads, one for an Android Bitmap
 * and one for a NativeBitmap handle. Each public method checks the image for null, turns each
 * absent optional object into handle 0, makes one call, logs the elapsed time with the image size,
 * and returns that call's boolean. A null image is logged as an error and gives false with no
 * native call.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class AdjustSkinProcessor extends NativeBaseClass {

	// 皮肤调整接口，美白与磨皮合并
    private native static boolean nativeAdjustSkin(long pBitmap, long pFaceData, float fValue);
    /**
     * The _bitmap variants receive the Android Bitmap object itself rather than a native handle,
     * so the Bitmap overloads below never call nativeInstance on the image.
     */
    private native static boolean nativeAdjustSkin_bitmap(Bitmap pBitmap, long pFaceData, float fValue);
    // 肤色正常化
    private native static boolean nativeAdjustSkinByLutBitmapAndMixFace(long pBitmap, String lutPath, float skinColorfValue, long pFaceData, long pInterPoint, boolean bMix);

    // 美白接口
    private native static boolean nativeSkinWhitening(long pBitmap, float fValue);
    private native static boolean nativeSkinWhitening_bitmap(Bitmap pBitmap, float fValue);
    // 麦色
    private static final String lut_wheat = "assets/style/wheatB.png";

	/**
	 * ps:美白+磨皮合成效果
	 * @param	pMeituBitmap 输入图片
	 * @param	pFaceData 人脸数据，如果无人脸可设置null
	 * @param	fSkinAdjustValue 美白+磨皮综合权重值。0.0f~1.0f 
	 * @return	bAdjustSkinSucess 美白是否成功。
	 */
	public static boolean adjustSkin(Bitmap pMeituBitmap,FaceData pFaceData,float fSkinAdjustValue){
		// The start time is taken before the null check, but it is logged only on the non-null
		// path, so the figure covers the handle lookups and the native call.
		long start = System.currentTimeMillis();
        boolean bAdjustSkinSucess = false;
        if(null != pMeituBitmap)
        {
        	// A null FaceData is passed as handle 0, which is how the documented "no face" case
        	// reaches the native side.
        	long lFaceDataInstance = pFaceData != null ? pFaceData.nativeInstance() : 0;
        	bAdjustSkinSucess = nativeAdjustSkin_bitmap(pMeituBitmap, lFaceDataInstance, fSkinAdjustValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore adjustSkin(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor adjustSkin,input image is null");
        }
        return bAdjustSkinSucess;
    }
	
	/**
	 * ps:美白+磨皮合成效果
	 * @param	pMeituBitmap 输入图片
	 * @param	pFaceData 人脸数据，如果无人脸可设置null
	 * @param	fSkinAdjustValue 美白+磨皮综合权重值。0.0f~1.0f 
	 * @return	bAdjustSkinSucess 美白是否成功。
	 */
	public static boolean adjustSkin(NativeBitmap pMeituBitmap,FaceData pFaceData,float fSkinAdjustValue){
		long start = System.currentTimeMillis();
        boolean bAdjustSkinSucess = false;
        if(null != pMeituBitmap)
        {
        	// This overload differs from the Bitmap one only in passing the NativeBitmap's handle
        	// to nativeAdjustSkin instead of the Bitmap object.
        	long lNativeBitmap = pMeituBitmap.nativeInstance();
        	long lFaceDataInstance = pFaceData != null ? pFaceData.nativeInstance() : 0;
	        bAdjustSkinSucess = nativeAdjustSkin(lNativeBitmap, lFaceDataInstance, fSkinAdjustValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore adjustSkin(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor adjustSkin,input image is null");
        }
        return bAdjustSkinSucess;
    }

	/**
	 * ps:肤色校准
	 * @param	pMeituBitmap 输入图片
	 * @param	pFaceData 人脸数据，如果无人脸可设置null
	 * @param	pInterPoint 插值点数据，可设置null
	 * @param	lut_FileName lut资源路径
	 * @param	pSkinColorfValue 权重值。0.0f~1.0f
	 * @param	bMix 是否使用多脸肤色平均
	 */
	public static boolean adjustSkinByLutBitmapAndMixFace(NativeBitmap pMeituBitmap,FaceData pFaceData,InterPoint pInterPoint,String lut_FileName,float pSkinColorfValue,boolean bMix){
		long start = System.currentTimeMillis();
        boolean bAdjustSkinSucess = false;
        if(null != pMeituBitmap)
        {
        	long lNativeBitmap = pMeituBitmap.nativeInstance();
        	long pFaceDataInstance = pFaceData != null ? pFaceData.nativeInstance() : 0;
        	// InterPoint is optional in the same way as FaceData, so either, both or neither may
        	// be 0.
        	long pInterPointInstance = pInterPoint != null ? pInterPoint.nativeInstance() : 0;
	        // The native argument order differs from this method's parameters: the lookup-table
	        // path and weight come before the face and interpolation handles. Keep that order if
	        // either signature changes.
	        bAdjustSkinSucess = nativeAdjustSkinByLutBitmapAndMixFace(lNativeBitmap,lut_FileName,pSkinColorfValue,pFaceDataInstance,pInterPointInstance,bMix);
	        long end = System.currentTimeMillis();
	        // The timing line is written under the adjustSkin label, so it reads the same as the
	        // lines from the adjustSkin overloads.
	        NDebug.i(NDebug.TAG,"effectcore adjustSkin(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor adjustSkin,input image is null");
        }
        return bAdjustSkinSucess;
    }

	/**
	 * ps:美白效果
	 */
	public static boolean skinWhitening(Bitmap pMeituBitmap,float fWhiteningValue){
		long start = System.currentTimeMillis();
        boolean bAdjustSkinSucess = false;
        if(null != pMeituBitmap)
        {
	        // Whitening takes only the image and a strength, so face data is not needed for this
	        // effect.
	        bAdjustSkinSucess = nativeSkinWhitening_bitmap(pMeituBitmap, fWhiteningValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore skinWhitening(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor skinWhitening,input image is null");
        }
        return bAdjustSkinSucess;
    }
	/**
	 * ps:美白效果
	 */
	public static boolean skinWhitening(NativeBitmap pMeituBitmap,float fWhiteningValue){
		long start = System.currentTimeMillis();
        boolean bAdjustSkinSucess = false;
        if(null != pMeituBitmap)
        {
        	long lNativeBitmap = pMeituBitmap.nativeInstance();
	        bAdjustSkinSucess = nativeSkinWhitening(lNativeBitmap, fWhiteningValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore skinWhitening(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor skinWhitening,input image is null");
        }
        return bAdjustSkinSucess;
    }

	/**
	 * ps:麦色
	 */
	public static boolean wheatColorProc(Bitmap pMeituBitmap,float fColorValue){
		long start = System.currentTimeMillis();
        boolean bIsSucess = false;
        if(null != pMeituBitmap)
        {
	        // No native method of this class is used here; the result is whatever renderLutProc
	        // returns for the wheat table at weight fColorValue.
	        bIsSucess = FilterProcessor.renderLutProc(pMeituBitmap, lut_wheat, fColorValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore wheatColorProc(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor wheatColorProc,input image is null");
        }
        return bIsSucess;
    }
	/**
	 * ps:麦色
	 */
	public static boolean wheatColorProc(NativeBitmap pMeituBitmap,float fColorValue){
		long start = System.currentTimeMillis();
        boolean bIsSucess = false;
        if(null != pMeituBitmap)
        {
	        // Same delegation as the Bitmap overload, with renderLutProc given the NativeBitmap
	        // wrapper rather than its handle.
	        bIsSucess = FilterProcessor.renderLutProc(pMeituBitmap, lut_wheat, fColorValue);
	        long end = System.currentTimeMillis();
	        NDebug.i(NDebug.TAG,"effectcore wheatColorProc(" + pMeituBitmap.getWidth()+"*"+pMeituBitmap.getHeight()+") use" + (end - start) + " ms");
        } else {
        	NDebug.e(NDebug.TAG, "ERROR:AdjustSkinProcessor wheatColorProc,input image is null");
        }
        return bIsSucess;
    }
}

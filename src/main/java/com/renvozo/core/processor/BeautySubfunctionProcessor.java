/*
 * Runs skin beautification in two native phases that share a static tool handle and a flag.
 * preSkinBeauty creates the tool, runs the pre-pass on it and stores the pre-pass result in
 * gAmbientLight. skinBeautyAfterPreBeauty needs that tool, runs the second pass with the stored
 * flag, then releases the tool and sets the handle back to 0. The calls must therefore come in
 * order, one pre-pass then one after-pass, for each image. The MteDict overloads only read their
 * settings from the dictionary and forward them.
 */
package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class BeautySubfunctionProcessor extends NativeBaseClass {

    private static native boolean nativePreSkinBeauty(long lProxyTool, long lBitmap, long lFaceData, long lInter, boolean bAmbientLight, int nPhoneType, boolean bAbroad);
    private static native boolean nativeSkinBeautyAfterPreBeuaty(long lProxyTool, long lBitmap, long lFaceData, long lInter, boolean bAmbientLight, float fValue, boolean bAbroad);
    private static native long nativeCreateProxyTool();
    private static native void nativeReleaseProxyTool(long lProxyTool);

    /**
     * Handle of the pending native tool; 0 means no pre-pass result is waiting.
     */
    private static long gBeautyTool = 0;
    /**
     * Holds the boolean returned by the native pre-pass, not the bAmbientLight argument given to
     * it.
     */
    private static boolean gAmbientLight = false;

	/**
	 * ps:预处理，参数从config中读取
	 */
	public static boolean preSkinBeauty(NativeBitmap pNativeBitmap, FaceData pFaceData, InterPoint pInterPoint, MteDict config) {
		// A null config returns false before any native work, so no tool is created or released.
		if ( config == null ) {
			return false;
		}
		boolean ambientLight = config.booleanValueForKey("ambientLight");
		int phoneType = config.intValueForKey("phoneType");
		boolean bAbroad = config.booleanValueForKey("bAbroad");
		return preSkinBeauty(pNativeBitmap, pFaceData, pInterPoint, ambientLight, phoneType, bAbroad);
    }

	/**
	 * ps:预处理，结果保存在gBeautyTool与gAmbientLight中，供skinBeautyAfterPreBeauty()使用
	 */
	public static boolean preSkinBeauty(NativeBitmap pNativeBitmap, FaceData pFaceData, InterPoint pInterPoint, boolean bAmbientLight, int nPhoneType, boolean bAbroad) {
		long start = 0, end = 0;
		// A null bitmap returns false and leaves any pending tool and flag as they were.
		if ( pNativeBitmap == null ) {
			NDebug.i(NDebug.TAG,"effectcore preSkinBeauty bitmap is null.");
			return false;
		}
		start = System.currentTimeMillis();
		// Each call creates a fresh tool and stores it in the shared field. A tool still
		// pending from an earlier call is released first.
		if ( gBeautyTool != 0 ) {
			nativeReleaseProxyTool(gBeautyTool);
		}
		gBeautyTool = nativeCreateProxyTool();
	    // The native return value is kept only in gAmbientLight and does not change this method's
	    // result.
	    gAmbientLight = nativePreSkinBeauty(gBeautyTool,
	    				pNativeBitmap.nativeInstance(),
	    				pFaceData ==null?0:pFaceData.nativeInstance(),
	    				pInterPoint ==null?0:pInterPoint.nativeInstance(),
    					bAmbientLight, nPhoneType, bAbroad);
		end = System.currentTimeMillis();
	    NDebug.i(NDebug.TAG,"effectcore preSkinBeauty("+pNativeBitmap.getWidth()+"*"+pNativeBitmap.getHeight()+") use"+(end-start)+" ms");
		// Once the bitmap is non-null, this method returns true whatever the pre-pass returned.
		return true;
    }

	/**
	 * ps:
	 * 1.在调用preSkinBeauty()优化美白效果后，再调用skinBeautyAfterPreBeauty()对图片进行整体磨皮和局部磨皮操作
	 * 2.执行skinBeautyAfterPreBeauty()前必须先执行preSkinBeauty()
	 */
	public static boolean skinBeautyAfterPreBeauty(NativeBitmap pNativeBitmap, FaceData pFaceData, InterPoint pInterPoint, float fAdjustValue, boolean bAbroad) {
		long start = 0, end = 0;
		if ( pNativeBitmap == null ) {
			NDebug.i(NDebug.TAG,"effectcore preSkinBeauty bitmap is null.");
			return false;
		}
		// Without a preceding preSkinBeauty, or after a second pass has already used the tool,
		// there is no tool, so this returns false.
		if ( gBeautyTool == 0 ) {
			return false;
		}

		start = System.currentTimeMillis();
	    // The flag passed here is the stored pre-pass result, not a value from the caller.
	    boolean bResult = nativeSkinBeautyAfterPreBeuaty(gBeautyTool,
	    				pNativeBitmap.nativeInstance(),
	    				pFaceData ==null?0:pFaceData.nativeInstance(),
	    				pInterPoint ==null?0:pInterPoint.nativeInstance(),
						gAmbientLight, fAdjustValue, bAbroad);
	    // The tool is released even when bResult is false, so a retry needs a new preSkinBeauty
	    // first.
	    nativeReleaseProxyTool(gBeautyTool);
	    gBeautyTool = 0;
		end = System.currentTimeMillis();
	    NDebug.i(NDebug.TAG,"effectcore preSkinBeauty("+pNativeBitmap.getWidth()+"*"+pNativeBitmap.getHeight()+") use"+(end-start)+" ms");
        return bResult;
	}

	/**
	 * ps:
	 * 1.在调用preSkinBeauty()优化美白效果后，再调用skinBeautyAfterPreBeauty()对图片进行整体磨皮和局部磨皮操作
	 * 2.执行skinBeautyAfterPreBeauty()前必须先执行preSkinBeauty()
	 */
	public static boolean skinBeautyAfterPreBeauty(NativeBitmap pNativeBitmap, FaceData pFaceData, InterPoint pInterPoint, MteDict config, float fAdjustValue) {
		if ( config == null ) {
			return false;
		}
		// Only bAbroad is read here, because the ambient-light setting comes from the stored
		// pre-pass state.
		boolean bAbroad = config.booleanValueForKey("bAbroad");
		return skinBeautyAfterPreBeauty(pNativeBitmap, pFaceData, pInterPoint, fAdjustValue, bAbroad);
	}
}

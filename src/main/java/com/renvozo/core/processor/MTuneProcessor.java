/*
 * Owns one native instance and forwards each public instance call to it with that handle. The
 * handle is created in the constructor and used by init, drawToTexture, setParameterValues,
 * setFaceData, reset and release. It is finalized and zeroed when the object is collected. The
 * static pixel-reading method needs no instance.
 */
package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.FaceData;

/**
 * 色调处理
 */
public class MTuneProcessor extends NativeBaseClass {

    /**
     * Native handle; 0 before the constructor's Runnable assigns it and again after finalize.
     */
    private long nativeInstance = 0L;

    public MTuneProcessor() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nCreate();
            }
        });
    }

    private static native long nCreate();

    private static native void nInitialize(long nativeInstance);

    private static native void nRelease(long nativeInstance);

    private static native void nDrawTexture(long nativeInstance, int inputTexId, int outputTexId, int outputFboId, int width, int height);

    private static native void nSetParameterValues(long nativeInstance, int function, float[] values);

    private static native void nSetFaceData(long nativeInstance, long faceDataInstance, int agreeNum, int noseNum);

    private static native void nReset(long nativeInstance);

    private static native void nFinalize(long nativeInstance);

    /**
     * 从FBO读取像素到nativeBitmap
     */
    public static native void nGetNativeBitmapByReadPixelsFromFbo(long nativeBitmapInstance, int fboId, int x, int y, int width, int height);

    public void init() {
        nInitialize(nativeInstance);
    }

    public void release() {
        nRelease(nativeInstance);
    }

    public void drawToTexture(int inputTexId, int outputTexId, int outputFboId, int width, int height) {
        // Texture ids, FBO id and output size pass through unchanged.
        nDrawTexture(nativeInstance, inputTexId, outputTexId, outputFboId, width, height);
    }

    public void setParameterValues(int function, float[] values) {
        nSetParameterValues(nativeInstance, function, values);
    }

    public void setFaceData(FaceData faceData, int agreeNum, int noseNum) {
        // faceData must be non-null, since its handle is read here without a check.
        nSetFaceData(nativeInstance, faceData.nativeInstance(), agreeNum, noseNum);
    }

    public void reset() {
        nReset(nativeInstance);
    }

    @Override
    protected void finalize() throws Throwable {
        nFinalize(nativeInstance);
        // The field is set to 0 after nFinalize so the finalized handle is not kept.
        nativeInstance = 0L;
        super.finalize();
    }
}

/*
 * Wraps one native GL filter renderer whose handle is created in the constructor and passed as the
 * first argument of every native call. Callers configure it with an EGL context, filter data, face
 * data, scale type, orientation and mask flags. They then render to a texture, a Bitmap or a
 * NativeBitmap, and each render also passes the stored alpha. The native object is released from
 * finalize. The static block loads four native libraries in a fixed order when the class is
 * initialized.
 */
package com.renvozo.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.parse.FilterData;

@Keep
public class MTFilterGLRender {
    /**
     * Handle returned by nCreate. It is passed unchanged to every native call, including finalize.
     */
    protected long nativeInstance = 0;
    /**
     * Blend alpha sent with every render call. Only the private setRenderAlpha changes it from 1.
     */
    protected float falpha = 1.0f;

    public MTFilterGLRender() {
        nativeInstance = nCreate();
    }

    public void createEGLContext() {
        nCreateEGLContext(nativeInstance);
    }

    /**
     * Marked for a worker thread. It returns the int that the native render produces from the two
     * input textures and their sizes.
     */
    @WorkerThread
    public int renderToTexture(int fabbytexture, int texture, int png_width, int png_height, int dst_width, int dst_height) {
        return nRenderToOutTexture(nativeInstance, fabbytexture, texture, png_width,png_height, dst_width, dst_height,falpha);
    }

    private void setRenderAlpha(float alpha){
        this.falpha = alpha;
    }

    /**
     * Draws with the current filter state and falpha into the given Android Bitmap.
     */
    public void renderToBitmap(Bitmap bmp) {
        nRenderToBitmap(nativeInstance, bmp,falpha);
    }

    /**
     * Passes the NativeBitmap's native handle rather than the Java object.
     */
    public void renderToNativeBitmap(NativeBitmap bmp) {
        nRenderToNativeBitmap(nativeInstance, bmp.nativeInstance(),falpha);
    }

    public void isNeedEyeMouthMask(boolean val){
        nIsNeedEyeMouthMask(nativeInstance, val);
    }

    /**
     * Releases the native renderer when the object is collected. The finally block makes
     * super.finalize run even if the native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    public void setDisPlayView(RectF displayView) {
        // the given view is ignored; the full unit rectangle is always passed
        float left = 0;
        float top = 0;
        float right = 1;
        float bottom = 1;
        nSetDisPlayView(nativeInstance, new float[]{left, top, right, bottom});
    }

    /**
     * A null FilterData sends handle 0, so native code receives no filter object. The boolean
     * result comes straight from native code.
     */
    protected boolean setFilterData(FilterData data) {
        long filterPtr = 0;
        if (data != null) {
            filterPtr = data.nativeInstance;
        }
        return nSetFilterData(nativeInstance, filterPtr);
    }

    protected void changeUniformValue(int type, String name, float value, int count) {
        nChangeUniformValue(nativeInstance, type, name, value, count);
    }

    /**
     * Maps the enum to native codes: Filter_Scale_NO to 0, 4:3 to 1, 16:9 to 2 and 1:1 to 3.
     */
    public void setFilterScaleType(MTFilterType.MTFilterScaleType type) {
        int t = 0;
        switch (type) {
            case Filter_Scale_NO:
                t = 0;
                break;
            case Filter_Scale_4_3:
                t = 1;
                break;
            case Filter_Scale_16_9:
                t = 2;
                break;
            case Filter_Scale_1_1:
                t = 3;
                break;
        }
        nSetFilterScaleType(nativeInstance, t);
    }

    public void setOrientation(int orientation) {
        nSetOrientation(nativeInstance, orientation);
    }

    protected void isNeedBlurAlongMask(boolean isNeedBlurAlongMask) {
        nIsNeedBlurAlongMask(nativeInstance, isNeedBlurAlongMask);
    }

    /**
     * Same null-to-zero handle rule as setFilterData, applied to face data.
     */
    public void setFaceData(FaceData faceData) {
        long faceDataNativeInstance = 0;
        if (faceData != null) {
            faceDataNativeInstance = faceData.nativeInstance();
        }
        nSetFaceData(nativeInstance, faceDataNativeInstance);
    }

    @WorkerThread
    public void setBodyTexture(int texture) {
        nSetFabbyTexture(nativeInstance, texture);
    }

    /**
     * Counterpart of createEGLContext for the same native instance.
     */
    public void terminateEGL() {
        nTerminateEGL(nativeInstance);
    }

    private native void nChangeUniformValue(long ptr, int type, String name, float value, int count);

    private native long nCreate();

    private native void nCreateEGLContext(long ptr);

    private native int nRenderToOutTexture(long ptr, int fabbytexture, int texture, int png_width, int png_height, int dst_width, int dst_height,float alpha);

    private native void nRenderToBitmap(long ptr, Bitmap bmp, float alpha);

    private native void nRenderToNativeBitmap(long ptr, long bmp, float alpha);

    private native void nFinalizer(long ptr);

    private native void nSetDisPlayView(long ptr, float value[]);

    private native boolean nSetFilterData(long ptr, long data);

    private native void nSetFilterScaleType(long ptr, int type);

    private native void nSetOrientation(long ptr, int orientation);

    private native void nIsNeedBlurAlongMask(long ptr, boolean isNeedBlurAlongMask);

    private native void nIsNeedEyeMouthMask(long ptr, boolean isNeedEyeMouthMask);

    private native void nSetFaceData(long ptr, long data);

    private native void nSetFabbyTexture(long ptr, int texture);

    private native void nTerminateEGL(long ptr);

    static {
        // Loads in this order on first use of the class. A missing library throws
        // UnsatisfiedLinkError, which fails class initialization.
        System.loadLibrary("mttypes");
        System.loadLibrary("android-skia");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("filtergl");
    }

}

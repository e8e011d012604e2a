/*
 * Owns one native deformation object by a long handle, created in the constructor through
 * trySyncRunNativeMethod and freed in finalize. Each instance method forwards that handle with its
 * arguments to a matching static native.
 */
package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;

public class ImageDeformationProcessor extends NativeBaseClass
{
    /**
     * Stays 0 until the constructor's runnable stores the nCreate result, and is set back to 0
     * after nFinalize.
     */
    private long nativeInstance = 0;
    
    public ImageDeformationProcessor()
    {
        trySyncRunNativeMethod(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeInstance = nCreate();
            }
        });
    }

    private native static long nCreate();

    private native static void nFinalize(long instance);

    public native static void nGetNativeBitmapByReadPixelsFromFbo(long instance, int width, int height,
            int viewWidth, int viewHeight, int format);

    private native static void nDrawTexture(long instance, int textureId, int width, int height, int textureRef);

    private native static void nRelease(long instance);

    private native static void nReset(long instance);

    private native static void nChanngeModelNumber(long instance, int textureId);

    private native static void nChangeEffectNumber(long instance, float value);

    @Override
    protected void finalize() throws Throwable
    {
        // release and reset do not clear the handle, so finalize still passes it to nFinalize
        // afterwards.
        nFinalize(nativeInstance);
        nativeInstance = 0;
        super.finalize();
    }
    
    public void drawToTexture(int textureId, int width, int height, int textureRef)
    {
        nDrawTexture(nativeInstance, textureId, width, height, textureRef);
    }

    public void release()
    {
        nRelease(nativeInstance);
    }
    
    public void reset()
    {
        nReset(nativeInstance);
    }

    public void setModelValues(int textureId)
    {
        nChanngeModelNumber(nativeInstance, textureId);
    }

    public void setEffectValues(float value)
    {
        nChangeEffectNumber(nativeInstance, value);
    }
}

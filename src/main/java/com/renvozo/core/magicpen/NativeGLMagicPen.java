/*
 * Wraps a native magic-pen and mosaic drawing engine behind one long handle, nativeInstance. The
 * constructor gets that handle from nCreate. Every public method then passes it as the first
 * argument to a matching private native method and returns that method's result unchanged. The
 * Java side keeps no state beyond the handle and checks no call order between the surface, input,
 * transform, undo, save and release calls. finalize hands the handle to nFinalize and then zeroes
 * it.
 */
package com.renvozo.core.magicpen;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Extends NativeBaseClass, from which it inherits trySyncRunNativeMethod; in this class only the
 * constructor uses it.
 */
public class NativeGLMagicPen extends NativeBaseClass {

    /**
     * Integer codes for the pen and mosaic modes. The fifteen values run 0x00 to 0x0E with none
     * repeated, but the groups are not in numeric order, so check a new code against all fifteen.
     */
    public static final int Magic_Line_SnapPenColor           = 0X09;  //快速选色涂鸦笔 颜色
    public static final int Mosaic_Line_BezierColor           = 0X0A;  //线条马赛克 颜色

    public static final int Magic_Line_SnapPenMaterial        = 0X0B;  //快速选色涂鸦笔 材质
    public static final int Magic_Line_BezierColor            = 0X0C;  //涂鸦笔颜色
    public static final int Magic_Line_Fluorescent            = 0X0D;  //荧光笔
    public static final int Magic_Line_Bubble                 = 0X0E;  //泡泡线

    public static final int Mosaic_Line_Viva                  = 0X04;  //灵动涂鸦笔
    public static final int Mosaic_Image                      = 0X05;  //图片马赛克
    public static final int Mosaic_Algorithm                  = 0X06;  //算法马赛克
    public static final int Mosaic_Transparent_Eraser         = 0X07;  //透明橡皮擦
    public static final int Mosaic_Line_AlgorithmAndImage     = 0X08;  //线条马赛克 算法 图片

    /**
     * The lowest codes, 0x00 to 0x03, are declared last, after the 0x04 to 0x08 mosaic group.
     */
    public static final int Magic_Translucent_Eraser          = 0X00;  //半透明橡皮擦
    public static final int Magic_Particle_Trend              = 0X01;  //炫彩星光
    public static final int Magic_Line_Spark                  = 0X02;  //火花
    public static final int Magic_Line_Light                  = 0X03;  //光圈

    /**
     * Opaque native handle. It is 0 until the constructor's Runnable stores the value from
     * nCreate, and finalize sets it back to 0.
     */
    private long nativeInstance = 0;

    public NativeGLMagicPen()
    {
        // nativeInstance is assigned inside a Runnable handed to the inherited
        // trySyncRunNativeMethod, not directly in the constructor body.
        trySyncRunNativeMethod(new Runnable()
        {
            public void run()
            {
                nativeInstance = nCreate();
            }
        });
    } //end NativeGLMagicPen constructor


    /**
     * No check is made that nativeInstance is non-zero before the native call; the boolean is
     * whatever the native side returns.
     */
    public boolean OnSurfaceCreated() {
        return nOnSurfaceCreated(nativeInstance);
    }

    /**
     * width and height are forwarded as given, with no range check on the Java side.
     */
    public boolean OnSurfaceChanged(int width, int height) {
        return nOnSurfaceChanged(nativeInstance, width, height);
    }

    public boolean OnDrawFrame(float aspectRatio) { return nOnDrawFrame(nativeInstance, aspectRatio); }

    /**
     * Release and GLRelease call different native methods. Neither clears nativeInstance; only
     * finalize resets it.
     */
    public boolean Release()
    {
        return nRelease(nativeInstance);
    }

    public boolean GLRelease()
    {
        return nGLRelease(nativeInstance);
    }

    /**
     * saveStr is passed through as the native savePath argument.
     */
    public boolean RenderForSaveWithPath(String saveStr) { return nRenderForSave_path(nativeInstance, saveStr); }

    public Bitmap RenderForSave2Bitmap() {
        return nRenderForSave_bitmap(nativeInstance);
    }

    /**
     * Creates a new NativeBitmap and passes its handle to nRenderForSave as the render target. The
     * bitmap is returned whatever boolean nRenderForSave reports, because that result is
     * discarded.
     */
    public NativeBitmap RenderForSave2NativeBitmap() {

        NativeBitmap nativeBitmap = NativeBitmap.createBitmap();

        nRenderForSave(nativeInstance, nativeBitmap.nativeInstance());

        return nativeBitmap;
    }

    public boolean RenderToView() {
        return nRenderToView(nativeInstance);
    }

    /**
     * This overload hands the Android Bitmap object itself to the native side.
     */
    public boolean backGroundInit(Bitmap bitmap) {
        return  nBackgroundInit_bitmap(nativeInstance, bitmap);
    }

    /**
     * This overload passes only nativeBitmap.nativeInstance(), so a null nativeBitmap throws
     * NullPointerException before any native call.
     */
    public boolean backGroundInit(NativeBitmap nativeBitmap) {
        return nBackgroundInit(nativeInstance, nativeBitmap.nativeInstance());
    }

    /**
     * Channels are forwarded as four ints in r, g, b, a order, the same order SetBackgroundColor
     * uses.
     */
    public boolean SetParticleColor(int r, int g, int b, int a) { return nSetParticleColor(nativeInstance, r, g, b, a); }

    public boolean SetDensity(float pntSize) { return nSetDensity(nativeInstance, pntSize); }

    /**
     * Differs from MagicPenInit only by the extra resourceload flag; strs, both paths and nval are
     * forwarded unchanged.
     */
    public boolean MosaicPenInit(float[] strs, String path, String path2, int nval, boolean resourceload) { return nMosaicPenInit(nativeInstance, strs, path, path2, nval, resourceload); }

    public boolean MagicPenInit(float[] strs, String path, String path2, int nval) { return nMagicPenInit(nativeInstance, strs, path, path2, nval); }

    /**
     * Takes a single path where the mosaic and magic init methods take two.
     */
    public boolean MagicColorPenInit(float[] strs, String path, int nval)
    {
        return nMagicColorPenInit(nativeInstance, strs, path, nval);
    }

    public boolean Undo()
    {
        return nUndo(nativeInstance);
    }

    public boolean Redo()
    {
        return nRedo(nativeInstance);
    }

    /**
     * CanUndo and CanRedo query the native side through their own natives, separate from Undo and
     * Redo.
     */
    public boolean CanUndo()
    {
        return nCanUndo(nativeInstance);
    }

    public boolean CanRedo()
    {
        return nCanRedo(nativeInstance);
    }

    public boolean SetBackgroundColor(int red, int green, int blue, int alpha) { return nSetBackgroundColor(nativeInstance, red, green, blue, alpha); }

    /**
     * Coordinates are forwarded as raw floats; any mapping into canvas space happens in native
     * code.
     */
    public boolean OnFingerDown(float x, float y) {
        return nOnFingerDown(nativeInstance, x, y);
    }

    public boolean OnFingerMove(float x, float y) {
        return nOnFingerMove(nativeInstance, x, y);
    }

    /**
     * Translate, TranslateInOrigin and TranslateInCenter each call a distinct native method with
     * the same tx, ty arguments.
     */
    public boolean Translate(float tx, float ty) { return nTranslate(nativeInstance, tx, ty); }

    public boolean SetMagicPenSize(float sizeNum) { return nSetMagicPenSize(nativeInstance, sizeNum); }

    public boolean SetMosaicPenSize(float sizeNum) { return nSetMosaicPenSize(nativeInstance, sizeNum); }

    /**
     * Scale, ScaleWithFocus and ScaleWithFocusNoLimit map to three separate natives; the two focus
     * variants also pass the focus point x, y.
     */
    public boolean Scale(float sValue) { return nScale(nativeInstance, sValue); }

    public boolean ScaleWithFocus(float sValue, float x, float y) { return nScaleWithFocus(nativeInstance, sValue, x, y); }

    public boolean ScaleWithFocusNoLimit(float sValue, float x, float y) { return nScaleWithFocusNoLimit(nativeInstance, sValue, x, y); }

    public boolean TranslateInOrigin(float tx, float ty) { return nTranslateInOrigin(nativeInstance, tx, ty); }

    public boolean TranslateInCenter(float tx, float ty) { return nTranslateInCenter(nativeInstance, tx, ty); }

    /**
     * Frees the native object through nFinalize, then zeroes nativeInstance before
     * super.finalize(), so later wrapper calls pass 0 rather than the freed handle.
     */
    @Override
    protected void finalize() throws Throwable {
        nFinalize(nativeInstance);
        nativeInstance = 0;
        super.finalize();
    }

    // native method
    private native long nCreate();
    /**
     * Every native below takes the handle as its first long argument, named nativeGLMagicPen.
     */
    private native boolean nFinalize(long nativeGLMagicPen);

    private native boolean nOnSurfaceCreated(long nativeGLMagicPen);
    private native boolean nOnSurfaceChanged(long nativeGLMagicPen, int width, int height);
    private native boolean nOnDrawFrame(long nativeGLMagicPen, float aspectRatio);
    private native boolean nRelease(long nativeGLMagicPen);
    private native boolean nSetParticleColor(long nativeGLMagicPen, int r, int g, int b, int a);
    private native boolean nSetDensity(long nativeGLMagicPen, float pntSize);
    private native Bitmap nRenderForSave_bitmap(long nativeGLMagicPen);
    private native boolean nRenderForSave_path(long nativeGLMagicPen, String savePath);
    /**
     * The second long is the target NativeBitmap's own native handle, not a Java object.
     */
    private native boolean nRenderForSave(long nativeGLMagicPen, long nativeBitmap);
    private native boolean nRenderToView(long nativeGLMagicPen);
    private native boolean nBackgroundInit_bitmap(long nativeGLMagicPen, Bitmap bitmap);
    private native boolean nBackgroundInit(long nativeGLMagicPen, long nativeBitmap);
    private native boolean nMosaicPenInit(long nativeGLMagicPen, float[] strs, String path, String path2, int nval, boolean resourceload);
    private native boolean nMagicPenInit(long nativeGLMagicPen, float[] strs, String path, String path2, int nval);
    private native boolean nMagicColorPenInit(long nativeGLMagicPen, float[] strs, String path, int nval);
    private native boolean nUndo(long nativeGLMagicPen);
    private native boolean nRedo(long nativeGLMagicPen);
    private native boolean nCanUndo(long nativeGLMagicPen);
    private native boolean nCanRedo(long nativeGLMagicPen);
    private native boolean nOnFingerDown(long nativeGLMagicPen, float x, float y);
    private native boolean nOnFingerMove(long nativeGLMagicPen, float x, float y);
    private native boolean nSetMagicPenSize(long nativeGLMagicPen, float sizeNum);
    private native boolean nSetMosaicPenSize(long nativeGLMagicPen, float sizeNum);
    private native boolean nScale(long nativeGLMagicPen, float sValue);
    private native boolean nScaleWithFocus(long nativeGLMagicPen, float sValue, float x, float y);
    private native boolean nScaleWithFocusNoLimit(long nativeGLMagicPen, float sValue, float x, float y);
    private native boolean nSetBackgroundColor(long nativeGLMagicPen, int red,int green,int blue,int alpha);
    private native boolean nTranslate(long nativeGLMagicPen, float tx, float ty);
    private native boolean nResetTransLate(long nativeGLMagicPen);
    private native boolean nTranslateInOrigin(long nativeGLMagicPen, float tx, float ty);
    private native boolean nTranslateInCenter(long nativeGLMagicPen, float tx, float ty);
    private native boolean nGLRelease(long nativeGLMagicPen);


}//end public class NativeGLMagicPen

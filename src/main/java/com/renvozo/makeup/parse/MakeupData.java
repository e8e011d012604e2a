/*
 * Wraps one native makeup object, addressed by a long handle, and exposes its settings to Java.
 * Each getter that calls native code reads the native value, stores it in a matching field and
 * returns it. Each setter writes both the field and the native object, so the fields cache the
 * last known native state. Position and makeup ID are the exceptions: their getters return only
 * the Java fields. finalize frees the handle through clearData unless clearData has already run.
 */
package com.renvozo.makeup.parse;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

public class MakeupData extends MteMakeup3XNativeBaseClass {

    public static final int ACTION_UNKNOWN = -1;

    public static final int ACTION_NONE = 0;

    public static final int ACTION_OPEN_MOUTH = 1;

    public static final int ACTION_BLINK_EYE = 2;

    public static final int ACTION_SHAKE_HEAD = 3;

    private static native int nGetFaceIDTypesCount(long nativePointer);

    private static native boolean nIsHaveFaceLift(long nativePointer);

    private static native boolean nIsHave3DFitFaceEffectType(long nativePointer);

    private static native long nCreate();

    private static native long nGetMakeupColor(long nativePointer);

    private static native void nSetMakeupColor(long nativePointer, long color);

    private static native MakeupWatermark nGetMakeupWatermarkData(
            long nativePointer);

    private static native float nGetMakeupOpcity(long nativePointer);

    private static native void nSetMakeupOpcity(long nativePointer, int opcity);

    private static native float nGetMakeupAlpha(long nativePointer);

    private static native void nSetMakeupAlpha(long nativePointer, int alpha);

    private static native int nGetMakeupAction(long nativePointer);

    private static native boolean nGetMakeupMaterialExits(long nativePointer);

    private static native float[] nGetLightRGBA(long nativePointer);

    private static native void nSetLightRGBA(long nativePointer, float[] Color);

    private static native float nGetGlossAlpha(long nativePointer);

    private static native void nSetGlossAlpha(long nativePointer, float Alpha);

    private static native float nGetLightAlpha(long nativePointer);

    private static native void nSetLightAlpha(long nativePointer, float Alpha);

    private static native float nGetBrightness(long nativePointer);

    private static native void nSetBrightness(long nativePointer, float Brightness);

    private static native int nGetMakeupSound(long nativePointer);

    private static native float nGetBeautyDegree(long nativePointer);

    private static native void nSetBeautyDegree(long nativePointer, int degree);

    private static native void nSetMakeUpPartPosition(long nativePointer, int position);

    private static native void nFinalizer(long nativePointer);

    /**
     * Handle of the native object that every native call receives; it is set once in a constructor
     * and never changes.
     */
    private final long nativeInstance;

    /**
     * Set to true by clearData; finalize checks it and skips freeing once it is set.
     */
    private boolean nativeReleased = false;

    /**
     * These fields cache native values. The no-argument constructor leaves them at these defaults
     * until a getter refreshes them, while the handle constructor overwrites most of them from
     * native code.
     */
    private int beautyAlpha = 100;
    private int makeupAlpha = 100;
    private float makeupOpcity = 100;
    /**
     * These two are held only in Java. getMPosition and getMakeupID return them without asking
     * native code, so they reflect only the last setter call.
     */
    private int mPosition = 1;
    private long makeupID = 0;

    private float brightness = 100;
    private float lightAlpha = 100;
    private float glossAlpha = 100;
    private float[] lightRGBA = {0, 0, 0, 0};

    /**
     * Creates a fresh native object; the cached defaults are not sent to it here.
     */
    public MakeupData() {
        this.nativeInstance = nCreate();
    }

    /**
     * Wraps an existing handle, such as one returned by MakeupDataHelper, and pulls the current
     * native values into the cache. The float degree and alpha values are truncated to int, so
     * 72.6 becomes 72. Position and makeup ID are not read from native code.
     */
    public MakeupData(long data) {
        nativeInstance = data;
        beautyAlpha = (int) nGetBeautyDegree(nativeInstance);

        brightness = nGetBrightness(nativeInstance);
        glossAlpha = nGetGlossAlpha(nativeInstance);
        lightAlpha = nGetLightAlpha(nativeInstance);
        makeupOpcity = nGetMakeupOpcity(nativeInstance);
        makeupAlpha = (int) nGetMakeupAlpha(nativeInstance);
        lightRGBA = nGetLightRGBA(nativeInstance);
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    /**
     * 判断是否需要进入抬头模式
     *
     * @return true: 进入抬头模式, false: 不需要抬头和低头动作
     */
    public boolean isHaveFaceLift() {
        return nIsHaveFaceLift(nativeInstance);
    }

    /**
     * 是否包含 3D 动态妆容
     *
     * @return
     */
    public boolean isHave3DFitFaceEffectType() {
        return nIsHave3DFitFaceEffectType(nativeInstance);
    }

    /**
     * 人脸类型数量
     */
    public int getFaceIDTypesCount() {
        return nGetFaceIDTypesCount(nativeInstance);
    }

    /**
     * 获取妆容的颜色
     *
     * @return
     */
    public MakeupEffectColor getMakeupColor() {
        // The native color handle stays with the native makeup data, so each wrapper made here
        // is marked released and never frees it in its finalize() or clearData().
        MakeupEffectColor color = new MakeupEffectColor(nGetMakeupColor(nativeInstance));
        color.nativeReleased = true;
        return color;
    }

    /**
     * 设置妆容的颜色
     *
     * @param mColor
     */
    public void setMakeupColor(MakeupEffectColor mColor) {
        nSetMakeupColor(nativeInstance, mColor.nativeInstance);
    }

    /**
     * 获取妆容的水印信息
     *
     * @return
     */
    public MakeupWatermark getMakeupWatermark() {
        return nGetMakeupWatermarkData(nativeInstance);
    }

    /**
     * Frees the handle during garbage collection only if clearData has not done so already;
     * super.finalize runs even if freeing throws.
     */
    protected void finalize() throws Throwable {
        try {
            if (!nativeReleased) {
                clearData();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * 妆容需要的动作
     *
     * @return one of ACTION_UNKNOWN, ACTION_NONE, ACTION_OPEN_MOUTH,
     * ACTION_BLINK_EYE, ACTION_SHAKE_HEAD
     */
    public int getAction() {
        return nGetMakeupAction(nativeInstance);
    }

    /**
     * 妆容素材是否存在
     *
     * @return
     */
    public boolean getMaterialExits() {
        return nGetMakeupMaterialExits(nativeInstance);
    }

    /**
     * Frees the native object and sets the flag, so finalize does nothing further afterwards.
     */
    public void clearData() {
        nFinalizer(nativeInstance);
        nativeReleased = true;
    }

    /**
     * Refreshes the cache from native code before returning; the other getters that call native
     * code follow the same read-then-store pattern.
     */
    public float getMakeupOpcity() {
        makeupOpcity = nGetMakeupOpcity(nativeInstance);
        return makeupOpcity;
    }

    public void setMakeupOpcity(float makeupOpcity) {
        this.makeupOpcity = makeupOpcity;
        // The native setter takes an int, so the fraction is dropped: 55.8 is kept as 55.8 in Java
        // but sent as 55.
        nSetMakeupOpcity(nativeInstance, (int) makeupOpcity);
    }

    public int getMakeupAlpha() {
        makeupAlpha = (int) nGetMakeupAlpha(nativeInstance);
        return makeupAlpha;
    }

    public void setMakeupAlpha(int makeupAlpha) {
        this.makeupAlpha = makeupAlpha;
        nSetMakeupAlpha(nativeInstance, makeupAlpha);
    }

    /**
     * 获取美颜效果参数
     */
    public int getBeautyAlpha() {
        beautyAlpha = (int) nGetBeautyDegree(nativeInstance);
        return beautyAlpha;
    }

    /**
     * 设置美颜效果参数 0-100
     */
    public void setBeautyAlpha(int alpha) {
        this.beautyAlpha = alpha;
        nSetBeautyDegree(nativeInstance, alpha);
    }

    /**
     * 获取人脸局部美容位置
     *
     * @return 0～5，对应枚举 -1 SettingCenterPositionInvalidate 初始默认位置。 0
     * SettingCenterPositionForehead 额头 1 SettingCenterPositionLeftEye
     * 左眼 2 SettingCenterPositionRightEye 右眼 3
     * SettingCenterPositionNose 鼻子 4 SettingCenterPositionMouth 嘴巴 5
     * SettingCenterPositionUnlimited 无限制
     */
    public int getMPosition() {
        return mPosition;
    }

    /**
     * 设置人脸局部美容位置
     *
     * @param mPosition #define SettingCenterPositionForehead 0 // Forehead
     *                  #define SettingCenterPositionLeftEye 1
     *                  #define SettingCenterPositionRightEye 2
     *                  #define SettingCenterPositionNose 3
     *                  #define SettingCenterPositionMouth 4 #define
     *                  SettingCenterPositionUnlimited 5
     */
    public void setMPosition(int mPosition) {
        // Native code is updated first; if that call throws, the field keeps its old value.
        nSetMakeUpPartPosition(nativeInstance, mPosition);
        this.mPosition = mPosition;
    }

    /**
     * 获取 妆容
     *
     * @return
     */
    public long getMakeupID() {
        return makeupID;
    }

    /**
     * 设置妆容
     *
     * @param makeupID
     */
    public void setMakeupID(long makeupID) {
        // Stored only in Java; parserMakeupData sets it from its SingleMakeupID argument.
        this.makeupID = makeupID;
    }

    public int getSound() {
        return nGetMakeupSound(nativeInstance);
    }

    public float[] getLightRGBA() {
        // The cache holds the same array object that is returned, not a copy.
        lightRGBA = nGetLightRGBA(nativeInstance);
        return lightRGBA;
    }

    /**
     * 设置淡妆效果RGBa 0-255
     *
     * @param lightRGBA
     */
    public void setLightRGBA(float[] lightRGBA) {
        // The caller's array is kept by reference, so later edits by the caller show up in the
        // cache but reach native code only when this setter is called again.
        nSetLightRGBA(nativeInstance, lightRGBA);
        this.lightRGBA = lightRGBA;
    }

    public float getGlossAlpha() {
        glossAlpha = nGetGlossAlpha(nativeInstance);
        return glossAlpha;
    }

    /**
     * 设置高光效果参数 0-100
     *
     * @param glossAlpha
     */
    public void setGlossAlpha(float glossAlpha) {
        nSetGlossAlpha(nativeInstance, glossAlpha);
        this.glossAlpha = glossAlpha;
    }

    public float getLightAlpha() {
        lightAlpha = nGetLightAlpha(nativeInstance);
        return lightAlpha;
    }

    /**
     * 设置淡妆效果参数 0-100
     *
     * @param lightAlpha
     */
    public void setLightAlpha(float lightAlpha) {
        nSetLightAlpha(nativeInstance, lightAlpha);
        this.lightAlpha = lightAlpha;
    }

    public float getBrightness() {
        brightness = nGetBrightness(nativeInstance);
        return brightness;
    }

    /**
     * 设置亮度效果参数
     *
     * @param brightness
     */
    public void setBrightness(float brightness) {
        nSetBrightness(nativeInstance, brightness);
        this.brightness = brightness;
    }

}

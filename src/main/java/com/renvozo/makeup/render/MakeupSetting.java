/*
 * Holds beauty-filter switches and two integer settings for a native settings object created by
 * nativeCreate. Each setter writes the Java field first and then pushes the same value to the
 * native instance, while each getter reads only the Java field. The constructor pushes none of the
 * field defaults, so a getter can report a value that has never been sent to native code. The
 * native object is released in finalize.
 */
package com.renvozo.makeup.render;

import android.util.Log;

public class MakeupSetting {

    /**
     * Java-side copies of each switch, starting at these defaults; they change only through the
     * matching setter.
     */
    private boolean bAutoContrast = true;
    private boolean bAdjustTune = true;
    private boolean bCleanFleck = true;
    private boolean bProtectMidEyebrow = false;
    private boolean bBrightEye = true;
    private boolean bDarkCircles = true;
    private boolean bCulateBeautify = true;
    private boolean bThinFace = true;
    private boolean bBigEye = true;
    private boolean bTune = true;
    private boolean bTeethWhiten = true;
    /**
     * Forwarded through nativeSetLocation; starts at 0.
     */
    private int blocation = 0;
    /**
     * Starts at -1, and that value reaches native code only if it is passed to setnBeautyAlpha.
     */
    private int nBeautyAlpha = -1;
    private boolean isHalfFace = false;
    private boolean isMakeupTest = false;
    private boolean isAddExtWhite = false;
    /**
     * Public and final: one handle for the object's lifetime, readable by code outside this class.
     */
    public final long mNativeInstance;

    /**
     * Returns the handle that every native setter below receives as its first argument.
     */
    private static native long nativeCreate();

    private static native void finalizer(long nativeInstance);

    /**
     * Only the native object is created here; none of the field defaults above are sent to it.
     */
    public MakeupSetting() {
        mNativeInstance = nativeCreate();
    }

    private static native void nativeAutoContrast(long nativeInstance, boolean isOpen);

    private static native void nativeAdjustTune(long nativeInstance, boolean isOpen);

    private static native void nativeCleanFleck(long nativeInstance, boolean isOpen);

    private static native void nativeProtectMidEyebrow(long nativeInstance, boolean isOpen);

    private static native void nativeBrightEye(long nativeInstance, boolean isOpen);

    private static native void nativeDarkCircles(long nativeInstance, boolean isOpen);

    private static native void nativeCulateBeautify(long nativeInstance, boolean isOpen);

    private static native void nativeThinFace(long nativeInstance, boolean isOpen);

    private static native void nativeBigEye(long nativeInstance, boolean isOpen);

    private static native void nativeTune(long nativeInstance, boolean isOpen);

    private static native void nativeTeethWhiten(long nativeInstance, boolean isOpen);

    private static native void nativeSetLocation(long nativeInstance, int value);

    private static native void nativeSetBeautyAlpha(long nativeInstance, int value);

    private static native void nativeIsHalfFace(long nativeInstance, boolean isOpen);
    
    private static native void nativeIsMakeupTest(long nativeInstance, boolean isOpen);
    
    private static native void nativeIsAddExtWhite(long nativeInstance, boolean isOpen);

    public boolean isbAutoContrast() {
        return bAutoContrast;
    }

    /**
     * Example of the setter pattern: setbAutoContrast(false) stores false, then calls
     * nativeAutoContrast(handle, false). A call that repeats the current value is still forwarded.
     */
    public void setbAutoContrast(boolean bAutoContrast) {
        this.bAutoContrast = bAutoContrast;
        nativeAutoContrast(mNativeInstance, bAutoContrast);
    }

    public boolean isbAdjustTune() {
        return bAdjustTune;
    }

    public void setbAdjustTune(boolean bAdjustTune) {
        this.bAdjustTune = bAdjustTune;
        nativeAdjustTune(mNativeInstance, bAdjustTune);
    }

    public boolean isbCleanFleck() {
        return bCleanFleck;
    }

    public void setbCleanFleck(boolean bCleanFleck) {
        this.bCleanFleck = bCleanFleck;
        nativeCleanFleck(mNativeInstance, bCleanFleck);
    }

    public boolean isbProtectMidEyebrow() {
        return bProtectMidEyebrow;
    }

    /**
     * The only switch that starts false; it stays unset on the native side until this is called.
     */
    public void setbProtectMidEyebrow(boolean bProtectMidEyebrow) {
        this.bProtectMidEyebrow = bProtectMidEyebrow;
        nativeProtectMidEyebrow(mNativeInstance, bProtectMidEyebrow);
    }

    public boolean isbBrightEye() {
        return bBrightEye;
    }

    public void setbBrightEye(boolean bBrightEye) {
        this.bBrightEye = bBrightEye;
        nativeBrightEye(mNativeInstance, bBrightEye);
    }

    public boolean isbDarkCircles() {
        return bDarkCircles;
    }

    public void setbDarkCircles(boolean bDarkCircles) {
        this.bDarkCircles = bDarkCircles;
        nativeDarkCircles(mNativeInstance, bDarkCircles);
    }

    public boolean isbCulateBeautify() {
        return bCulateBeautify;
    }

    /**
     * Like the other setters, there is no change check, so every call crosses into native code.
     */
    public void setbCulateBeautify(boolean bCulateBeautify) {
        this.bCulateBeautify = bCulateBeautify;
        nativeCulateBeautify(mNativeInstance, bCulateBeautify);
    }

    public boolean isbThinFace() {
        return bThinFace;
    }

    public void setbThinFace(boolean bThinFace) {
        this.bThinFace = bThinFace;
        nativeThinFace(mNativeInstance, bThinFace);
    }

    public boolean isbBigEye() {
        return bBigEye;
    }

    public void setbBigEye(boolean bBigEye) {
        this.bBigEye = bBigEye;
        nativeBigEye(mNativeInstance, bBigEye);
    }

    public boolean isbTune() {
        return bTune;
    }

    public void setbTune(boolean bTune) {
        this.bTune = bTune;
        nativeTune(mNativeInstance, bTune);
    }

    public boolean isbTeethWhiten() {
        return bTeethWhiten;
    }

    public void setbTeethWhiten(boolean bTeethWhiten) {
        this.bTeethWhiten = bTeethWhiten;
        nativeTeethWhiten(mNativeInstance, bTeethWhiten);
    }

    public int getBlocation() {
        return blocation;
    }

    /**
     * The field and the getter use the name blocation, but the value goes to nativeSetLocation;
     * any int is passed unchanged.
     */
    public void setBlocation(int blocation) {
        this.blocation = blocation;
        nativeSetLocation(mNativeInstance, blocation);
    }

    public int getnBeautyAlpha() {
        return nBeautyAlpha;
    }

    /**
     * No range check on the Java side: any int, including -1, is forwarded as given.
     */
    public void setnBeautyAlpha(int nBeautyAlpha) {
        this.nBeautyAlpha = nBeautyAlpha;
        nativeSetBeautyAlpha(mNativeInstance, nBeautyAlpha);
    }

    public boolean isHalfFace() {
        return isHalfFace;
    }

    /**
     * The getter and setter drop the b prefix for this field and the two that follow, but they
     * follow the same store-then-push order.
     */
    public void setHalfFace(boolean isHalfFace) {
        this.isHalfFace = isHalfFace;
        nativeIsHalfFace(mNativeInstance, isHalfFace);
    }

    public boolean isMakeupTest() {
        return isMakeupTest;
    }

    public void setMakeupTest(boolean isMakeupTest) {
        this.isMakeupTest = isMakeupTest;
        nativeIsMakeupTest(mNativeInstance, isMakeupTest);
    }

    public boolean isAddExtWhite() {
        return isAddExtWhite;
    }

    /**
     * After this call, isAddExtWhite returns the same value that was just sent to
     * nativeIsAddExtWhite.
     */
    public void setAddExtWhite(boolean isAddExtWhite) {
        this.isAddExtWhite = isAddExtWhite;
        nativeIsAddExtWhite(mNativeInstance, isAddExtWhite);
    }

    /**
     * Logs the handle before releasing it; super.finalize runs in finally even if the native
     * release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.e("lier", "java finalize render obj address=" + mNativeInstance);
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }
}

/*
 * Java handle for a native effect-settings object. The constructor creates the native object and
 * keeps its int handle. Each setter forwards its value to the native object and caches it in a
 * Java field, and the getters return only those cached values, never reading back from native
 * code. The finalizer frees the native object when the wrapper is collected.
 */
package com.renvozo.makeup.core;

public class EffectPart {
    /**
     * Int handle returned by nativeCreate; every native call passes it to select this object.
     */
    protected final int nativeInstance;
    private   int    mOpenFocusBlur= 0;
    private   int   mNeedFocusFaceMask = 0 ;
    private   float  mFocusNumber =0 ;
    private  String FocusStyle;
    private int EffectType =0;

    public EffectPart(){
        nativeInstance = nativeCreate();
    }
    private static native int nativeCreate();
    private static native void nsetEffectType(int nativeInstance,int EffectType);
    private static native void nsetFocusStyle(int nativeInstance,String FocusStyle);;
    private static native void nsetFocusNumber(int nativeInstance,float mFocusNumber);;
    private static native void nsetOpenFocusBlur(int nativeInstance,int mOpenFocusBlur);
    private static native void nsetNeedFocusFaceMask(int nativeInstance,int mNeedFocusFaceMask);
    private static native void finalizer(int nativeInstance);


    public int getEffectType() {
        return EffectType;
    }

    /**
     * Calls native code before caching, so if the native call throws, getEffectType still returns
     * the old value; the other setters cache first.
     */
    public void setEffectType(int effectType) {
        nsetEffectType(nativeInstance,effectType);
        EffectType = effectType;
    }

    public String getFocusStyle() {
        return FocusStyle;
    }

    public void setFocusStyle(String focusStyle) {
        FocusStyle = focusStyle;
        nsetFocusStyle(nativeInstance,focusStyle);
    }

    public float getmFocusNumber() {
        return mFocusNumber;
    }

    public void setmFocusNumber(float mFocusNumber) {
        this.mFocusNumber = mFocusNumber;
        nsetFocusNumber(nativeInstance,mFocusNumber);
    }

    public int getmNeedFocusFaceMask() {
        return mNeedFocusFaceMask;
    }

    public void setmNeedFocusFaceMask(int mNeedFocusFaceMask) {
        this.mNeedFocusFaceMask = mNeedFocusFaceMask;
        nsetNeedFocusFaceMask(nativeInstance, mNeedFocusFaceMask);
    }

    /**
     * Returns the cached int flag, not a boolean, despite the "is" prefix.
     */
    public int ismOpenFocusBlur() {
        return mOpenFocusBlur;
    }

    public void setmOpenFocusBlur(int mOpenFocusBlur) {
        this.mOpenFocusBlur = mOpenFocusBlur;
        nsetOpenFocusBlur(nativeInstance,mOpenFocusBlur);
    }

    /**
     * Frees the native object through its handle; super.finalize runs in finally even if the
     * native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }
}

/*
 * Wraps a native makeup color handle and caches alpha, opacity, RGB and RGBA the same way
 * MakeupData does: getters reload from native code and setters write to both sides. An instance
 * frees its handle through clearData or finalize unless nativeReleased is already set.
 * MakeupData.getMakeupColor sets that flag for handles owned by the makeup object.
 */
package com.renvozo.makeup.parse;

public class MakeupEffectColor {

    public MakeupEffectColor() {
        this.alpha = 100.0F;
        this.opacity = 100.0F;
        this.RGB = new float[]{255, 255, 255};
        this.RGBA = new float[]{255, 255, 255, 255};
        this.colorID = 0;
        this.nativeReleased = false;
        this.nativeInstance = nCreate();
    }

    /**
     * Wrapping an existing handle loads alpha and RGB from native code; opacity and RGBA keep
     * these defaults until their getters run.
     */
    public MakeupEffectColor(long nativeInstance) {
        this.alpha = 100.0F;
        this.opacity = 100.0F;
        this.RGB = new float[]{255, 255, 255};
        this.RGBA = new float[]{255, 255, 255, 255};
        this.colorID = 0;
        this.nativeReleased = false;
        this.nativeInstance = nativeInstance;

        this.alpha = nGetMakeupColorAlpha(this.nativeInstance);
        this.RGB = nGetMakeupColorRGB(this.nativeInstance);
    }

    protected void finalize() throws Throwable {
        try {
            if (!nativeReleased) {
                clearData();
            }
        } finally {
            super.finalize();
        }
    }

    public void clearData() {
        // The early return makes a second call do nothing and keeps finalize from freeing a
        // released handle.
        if (nativeReleased) {
            return;
        }
        nFinalizer(nativeInstance);
        nativeReleased = true;
    }

    /**
     * Public so MakeupData.setMakeupColor can pass this handle to the makeup object.
     */
    public final long nativeInstance;
    private float alpha;
    private long colorID;
    private float opacity;
    private float[] RGB;
    private float[] RGBA;
    /**
     * Package-private so MakeupData can mark handles that this wrapper must not free.
     */
    boolean nativeReleased;

    private static native long nCreate();

    private static native void nFinalizer(long instance);

    private static native float[] nGetMakeupColorRGB(long instance);

    private static native void nSetMakeupColorRGB(long instance, float[] RGB);

    private static native float nGetMakeupColorAlpha(long instance);

    private static native void nSetMakeupColorAlpha(long instance, float value);

    private static native float nGetMakeupColorOpacity(long instance);

    private static native void nSetMakeupColorOpacity(long instance, float value);

    private static native void nSetMakeupColorRGBA(long instance, float[] RGBA);

    private static native float[] nGetMakeupColorRGBA(long instance);

    public long getColorID() {
        return this.colorID;
    }

    public float[] getRGBA() {
        this.RGBA = nGetMakeupColorRGBA(this.nativeInstance);
        return this.RGBA;
    }

    public void setRGBA(float[] RGBA) {
        nSetMakeupColorRGBA(this.nativeInstance, RGBA);
        this.RGBA = RGBA;
    }

    public float getAlpha() {
        this.alpha = nGetMakeupColorAlpha(this.nativeInstance);
        return this.alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        nSetMakeupColorAlpha(this.nativeInstance, alpha);
    }

    public float getOpacity() {
        this.opacity = nGetMakeupColorOpacity(this.nativeInstance);
        return this.opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        nSetMakeupColorOpacity(this.nativeInstance, opacity);
    }

    public void setRGB(float[] RGB) {
        nSetMakeupColorRGB(this.nativeInstance, RGB);
        this.RGB = RGB;
    }

    public float[] getRGB() {
        this.RGB = nGetMakeupColorRGB(this.nativeInstance);
        return this.RGB;
    }

    /**
     * Java-side tag only; no native call is made.
     */
    public void setColorID(long colorID) {
        this.colorID = colorID;
    }
}

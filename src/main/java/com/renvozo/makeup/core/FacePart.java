/*
 * Java handle for a native per-face makeup part. It holds a bounding rectangle, color components,
 * face-mesh parameters, makeup order and type, filter type, and optional mask and VSCO file paths.
 * The constructor creates the native object and stores its int handle in nativeInstance. Each
 * setter except those for minAlpha and maxAlpah pushes its value into the native object and caches
 * it locally. The getters read only the Java cache, so a value set natively by other code is not
 * reflected. finalize frees the native object once the wrapper is collected.
 */
package com.renvozo.makeup.core;

public class FacePart {

    private final static String TAG = "FacePart";

    /**
     * Public int handle returned by nativeCreate; each native setter and the finalizer take it to
     * find this part's native object.
     */
    public final int nativeInstance;
    /**
     * Rectangle fields are sent to native code one by one, so a rectangle change needs all four
     * setters called.
     */
    private int Rectangle_left;
    private int Rectangle_top;
    private int Rectangle_height;
    private int Rectangle_width;
    /**
     * ORGBA components are each forwarded individually by their own setter, in the same way as the
     * rectangle fields.
     */
    private int ORGBA_R;
    private int ORGBA_G;
    private int ORGBA_B;
    private int ORGBA_A;
    private int ORGBA_O;
    /**
     * Starts as null until setmFaceMeshParameter is called; the getter then returns the very array
     * passed in, so later edits to it are not sent to native code unless the setter is called
     * again.
     */
    private float mFaceMeshParameter[] = null;

    private int MakeupSequence = 0;
    private int MUType;
    private int FilterType;
    private String MaskPath;
    private boolean haveMask = false;
    private boolean haveVsco = false;
    /**
     * minAlpha and maxAlpah have no native setter here; they are kept only on the Java side.
     */
    private int minAlpha;
    private int maxAlpah;
    private String VscoPath;
    /**
     * Cached after the native call in setParameter; the cache is written first, unlike most
     * setters, which call native code first.
     */
    private int mParameter = 0;

    private static native int nativeCreate();

    public FacePart() {
        nativeInstance = nativeCreate();
    }

    private static native void finalizer(int nativeInstance);

    private static native void nsetRectangle_left(int nativeInstance, int Rectangle_left);

    private static native void nsetRectangle_top(int nativeInstance, int Rectangle_top);

    private static native void nsetRectangle_height(int nativeInstance, int Rectangle_height);

    private static native void nsetRectangle_width(int nativeInstance, int Rectangle_width);

    private static native void nsetORGBA_R(int nativeInstance, int ORGBA_R);

    private static native void nsetORGBA_G(int nativeInstance, int ORGBA_G);

    private static native void nsetORGBA_B(int nativeInstance, int ORGBA_B);

    private static native void nsetORGBA_A(int nativeInstance, int ORGBA_A);

    private static native void nsetORGBA_O(int nativeInstance, int ORGBA_O);

    private static native void nativeSetFacemeshparameter(int nativeInstance, float mFaceMeshParameter[]);

    private static native void nativeSetmakeupsequence(int nativeInstance, int MakeupSequence);

    private static native void nsetMuType(int nativeInstance, int MUType);

    private static native void nsetFilterType(int nativeInstance, int FilterType);

    private static native void nisHaveMaskPath(int nativeInstance, boolean haveMask);

    private static native void nsetMaskPath(int nativeInstance, String MaskPath);

    private static native void nativeSetParameter(int nativeInstance, int mParameter);

    private static native void nisHaveVscoPath(int nativeInstance, boolean haveVsco);

    private static native void nsetVscoPath(int nativeInstance, String VscoPath);

    public boolean isHaveMask() {
        return haveMask;
    }

    /**
     * Native code is told first, so if that call throws, the cached flag keeps its old value; the
     * same native-then-cache order holds for the other setters except setParameter.
     */
    public void setHaveMask(boolean haveMask) {
        nisHaveMaskPath(nativeInstance, haveMask);
        this.haveMask = haveMask;
    }

    public int getParameter() {
        return mParameter;
    }

    public void setParameter(int parameter) {
        mParameter = parameter;
        nativeSetParameter(nativeInstance, parameter);
    }

    public int getMakeupsSequence() {
        return MakeupSequence;
    }

    /**
     * The getter for this value is spelled getMakeupsSequence, with an extra s.
     */
    public void setMakeupSequence(int MakeupSequence) {
        nativeSetmakeupsequence(nativeInstance, MakeupSequence);
        this.MakeupSequence = MakeupSequence;
    }

    public int getMinAlpha() {
        return minAlpha;
    }

    public void setMinAlpha(int minAlpha) {
        this.minAlpha = minAlpha;
    }

    public int getMaxAlpah() {
        return maxAlpah;
    }

    public void setMaxAlpah(int maxAlpah) {
        this.maxAlpah = maxAlpah;
    }

    public int getMUType() {
        return MUType;
    }

    public void setMUType(int MUType) {
        nsetMuType(nativeInstance, MUType);
        this.MUType = MUType;
    }

    public int getFilterType() {
        return FilterType;
    }

    public void setFilterType(int FilterType) {
        nsetFilterType(nativeInstance, FilterType);
        this.FilterType = FilterType;
    }

    public boolean isHaveVsco() {
        return haveVsco;
    }

    /**
     * The flag and setVscoPath are separate calls; setting the path does not set this flag, and
     * neither does setMaskPath set haveMask.
     */
    public void setHaveVsco(boolean haveVsco) {
        nisHaveVscoPath(nativeInstance, haveVsco);
        this.haveVsco = haveVsco;
    }

    public String getVscoPath() {
        return VscoPath;
    }

    public void setVscoPath(String vscoPath) {
        nsetVscoPath(nativeInstance, vscoPath);
        VscoPath = vscoPath;
    }

    public float[] getmFaceMeshParameter() {
        return mFaceMeshParameter;
    }

    /**
     * The array reference is forwarded to native code before being cached; a null array is passed
     * through as given.
     */
    public void setmFaceMeshParameter(float[] mFaceMeshParameter) {
        nativeSetFacemeshparameter(nativeInstance, mFaceMeshParameter);
        this.mFaceMeshParameter = mFaceMeshParameter;
    }

    public int getRectangle_left() {
        return Rectangle_left;
    }

    public void setRectangle_left(int Rectangle_left) {
        nsetRectangle_left(nativeInstance, Rectangle_left);
        this.Rectangle_left = Rectangle_left;
    }

    public int getRectangle_top() {
        return Rectangle_top;
    }

    public void setRectangle_top(int Rectangle_top) {
        nsetRectangle_top(nativeInstance, Rectangle_top);
        this.Rectangle_top = Rectangle_top;
    }

    public int getRectangle_height() {
        return Rectangle_height;
    }

    public void setRectangle_height(int Rectangle_height) {
        nsetRectangle_height(nativeInstance, Rectangle_height);
        this.Rectangle_height = Rectangle_height;
    }

    public int getRectangle_width() {
        return Rectangle_width;
    }

    public void setRectangle_width(int Rectangle_width) {
        nsetRectangle_width(nativeInstance, Rectangle_width);
        this.Rectangle_width = Rectangle_width;
    }

    public int getORGBA_R() {
        return ORGBA_R;
    }

    public void setORGBA_R(int ORGBA_R) {
        nsetORGBA_R(nativeInstance, ORGBA_R);
        this.ORGBA_R = ORGBA_R;
    }

    public int getORGBA_G() {
        return ORGBA_G;
    }

    public void setORGBA_G(int ORGBA_G) {
        nsetORGBA_G(nativeInstance, ORGBA_G);
        this.ORGBA_G = ORGBA_G;
    }

    public int getORGBA_B() {
        return ORGBA_B;
    }

    public void setORGBA_B(int ORGBA_B) {
        nsetORGBA_B(nativeInstance, ORGBA_B);
        this.ORGBA_B = ORGBA_B;
    }

    public int getORGBA_A() {
        return ORGBA_A;
    }

    public void setORGBA_A(int ORGBA_A) {
        nsetORGBA_A(nativeInstance, ORGBA_A);
        this.ORGBA_A = ORGBA_A;
    }

    public int getORGBA_O() {
        return ORGBA_O;
    }

    public void setORGBA_O(int ORGBA_O) {
        nsetORGBA_O(nativeInstance, ORGBA_O);
        this.ORGBA_O = ORGBA_O;
    }

    public String getMaskPath() {
        return MaskPath;
    }

    public void setMaskPath(String MaskPath) {
        nsetMaskPath(nativeInstance, MaskPath);
        this.MaskPath = MaskPath;
    }

    /**
     * Releases the native object by handle; super.finalize still runs if the native release
     * throws.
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

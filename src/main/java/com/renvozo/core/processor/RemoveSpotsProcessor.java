/*
 * Removes skin spots from an image by handing it to native routines; the image is either an
 * Android Bitmap or a NativeBitmap handle. removeSpots and removeSpots2 repair the areas given by
 * a mask bitmap, while the autoRemoveSpots family works from detected FaceData and InterPoint
 * landmarks. Each public method rejects a null image, calls one native routine, logs the elapsed
 * milliseconds and returns the native success flag. An instance also holds a native handle,
 * created in the constructor, that the synchronized autoRemoveSpotsFast calls share. release()
 * frees that handle. The face-based and fast paths fall back to the static autoRemoveSpots when
 * face input or the handle is missing.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class RemoveSpotsProcessor extends NativeBaseClass {
    /**
     * Every constant from here through DEFAULT_BLEND_OUTER is passed by the two-argument
     * removeSpots2 overloads as the matching tuning argument; DEFAULT_LOOKUP_FACTOR is not among
     * the values they pass.
     */
    public static final int DEFAULT_BLEND_SCALES = 10;
    public static final float DEFAULT_BLEND_THRESHOLD = 0.5f;
    public static final float DEFAULT_BLEND_DECAY = 0.02f;
    public static final int DEFAULT_BLEND_SIZE = 10;
    public static final float DEFAULT_LEVEL_RATE = 1.0f;
    public static final int DEFAULT_LOOKUP_SIZE = 22;
    public static final int DEFAULT_LOOKUP_INCREMENT = 2;
    public static final int DEFAULT_PATCH_SIZE = 5;
    public static final boolean DEFAULT_LARGE_PATCH = true;
    public static final boolean DEFAULT_BLEND_OUTER = true;
    public static final float DEFAULT_LOOKUP_FACTOR = 1;

    /**
     * Public limits and search sizes; of these, only DEFAULT_SAMPLE_RADIUS feeds a call here, as
     * the sampleRadius of the two-argument removeSpots2 overloads.
     */
    public static final int MAX_SAMPLE_RADIUS = 20;
    public static final int DEFAULT_SAMPLE_RADIUS = 20;
    public static final int MAX_PASS = 6;
    public static final int DEFAULT_REMOVESPOT_FIRSTSEARCH = 150;
    public static final int DEFAULT_REMOVESPOT_OTHERSEARCH = 20;
    /**
     * Handle set by nativeCreate in the constructor. release() frees it and resets it to 0, so
     * finalize() and the fast calls then no longer pass it to native code.
     */
    private long mNativeInstance;

    /**
     * The native handle is created inside a Runnable handed to trySyncRunNativeMethod, and the
     * value that nativeCreate returns is stored in mNativeInstance for the fast calls.
     */
    public RemoveSpotsProcessor() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate();
            }
        });
    }

    /**
     * Each native operation comes as a pair: the _bitmap form works on an Android Bitmap, and the
     * other form takes the native handle of a NativeBitmap.
     */
    private static native boolean nativeRemoveSpots_bitmap(Bitmap bitmap, Bitmap bitmap2,
        int radiusFirst, int radiusLater, int passFirst, int passLater);

    private static native boolean nativeRemoveSpots(long nativeInstance, Bitmap bitmap,
        int radiusFirst, int radiusLater, int passFirst, int passLater);

    /**
     * Face-driven repair where data and point are native handles; the static autoRemoveSpots
     * overloads pass 0 for whichever of them is null.
     */
    private static native boolean nativeAutoRemoveSpots_bitmap(Bitmap bitmap, long data, long point);

    private static native boolean nativeAutoRemoveSpots(long nativeInstance, long data, long point);

    /**
     * Returns the handle that finalizer and nativeRelease later take back; only one of them is
     * reached, because release() zeroes the field first.
     */
    private static native long nativeCreate();

    private static native void finalizer(long nativeInstance);

    private static native void nativeRelease(long nativeInstance);


    /**
     * Mask-driven repair of an Android Bitmap: radius and pass counts go to native code unchanged,
     * with no range checks on the Java side.
     */
    public static boolean removeSpots(Bitmap bitmap,
                                      Bitmap maskBitmap,
                                      int radiusFirst,
                                      int radiusLater,
                                      int passFirst,
                                      int passLater) {
        boolean result = false;
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore removeSpots bitmap is null.");
            return false;
        }
        long startTime = System.currentTimeMillis();
        // A null mask skips the native call, so result stays false, yet the timing line is still
        // logged for the image size.
        if (bitmap != null && maskBitmap != null) {
            result = nativeRemoveSpots_bitmap(bitmap, maskBitmap, radiusFirst, radiusLater, passFirst, passLater);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Fills in passFirst 20 and passLater 6, so removeSpots(b, m, 3, 2) runs as removeSpots(b, m,
     * 3, 2, 20, 6).
     */
    public static boolean removeSpots(Bitmap bitmap,
                                      Bitmap maskBitmap,
                                      int radiusFirst,
                                      int radiusLater) {

        return removeSpots(bitmap, maskBitmap, radiusFirst, radiusLater, 20, 6);

    }


    /**
     * Same flow as the Bitmap overload, but native code receives bitmap.nativeInstance() instead
     * of the Bitmap object.
     */
    public static boolean removeSpots(NativeBitmap bitmap,
                                      Bitmap maskBitmap,
                                      int radiusFirst,
                                      int radiusLater,
                                      int passFirst,
                                      int passLater) {
        boolean result = false;

        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore removeSpots bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        if (bitmap != null && maskBitmap != null) {
            result = nativeRemoveSpots(bitmap.nativeInstance(), maskBitmap, radiusFirst, radiusLater, passFirst, passLater);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Same defaults as the Bitmap form: passFirst 20, passLater 6.
     */
    public static boolean removeSpots(NativeBitmap bitmap,
                                      Bitmap maskBitmap,
                                      int radiusFirst,
                                      int radiusLater) {

        return removeSpots(bitmap, maskBitmap, radiusFirst, radiusLater, 20, 6);

    }

    /**
     * Patch-based repair driven by the mask; the many tuning values keep the same order in every
     * removeSpots2 signature, so an argument swap compiles silently when the types match.
     */
    private static native boolean nativeRemoveSpots2_bitmap(Bitmap bitmap,
                                                            Bitmap mask,
                                                            boolean largePatch,
                                                            int patchSize,
                                                            int sampleRadius,
                                                            int lookupSize,
                                                            float levelRate,
                                                            int lookupIncrement,
                                                            int blendSize,
                                                            float blendThreshold,
                                                            float blendDecay,
                                                            int blendScales,
                                                            boolean blendOuter);

    private static native boolean nativeRemoveSpots2(long nativeInstance,
                                                     Bitmap mask,
                                                     boolean largePatch,
                                                     int patchSize,
                                                     int sampleRadius,
                                                     int lookupSize,
                                                     float levelRate,
                                                     int lookupIncrement,
                                                     int blendSize,
                                                     float blendThreshold,
                                                     float blendDecay,
                                                     int blendScales,
                                                     boolean blendOuter);

    /**
     * Rejects a null bitmap with false; a null mask also yields false, but only after the timing
     * line is logged.
     */
    public static boolean removeSpots2(Bitmap bitmap,
                                       Bitmap mask,
                                       boolean largePatch,
                                       int patchSize,
                                       int sampleRadius,
                                       int lookupSize,
                                       float levelRate,
                                       int lookupIncrement,
                                       int blendSize,
                                       float blendThreshold,
                                       float blendDecay,
                                       int blendScales,
                                       boolean blendOuter) {

        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore removeSpots2 bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null && mask != null) {
            result = nativeRemoveSpots2_bitmap(bitmap, mask, largePatch, patchSize, sampleRadius, lookupSize, levelRate,
                lookupIncrement, blendSize, blendThreshold, blendDecay, blendScales, blendOuter);
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots2(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Shorthand that supplies every DEFAULT_* tuning value, for example patchSize 5, lookupSize 22
     * and blendThreshold 0.5.
     */
    public static boolean removeSpots2(Bitmap bitmap, Bitmap mask) {
        return removeSpots2(bitmap, mask,
            DEFAULT_LARGE_PATCH, DEFAULT_PATCH_SIZE, DEFAULT_SAMPLE_RADIUS, DEFAULT_LOOKUP_SIZE, DEFAULT_LEVEL_RATE,
            DEFAULT_LOOKUP_INCREMENT, DEFAULT_BLEND_SIZE, DEFAULT_BLEND_THRESHOLD, DEFAULT_BLEND_DECAY, DEFAULT_BLEND_SCALES, DEFAULT_BLEND_OUTER);
    }




    /**
     * Handle-based twin of the Bitmap version; the result and logging behave the same.
     */
    public static boolean removeSpots2(NativeBitmap bitmap,
                                       Bitmap mask,
                                       boolean largePatch,
                                       int patchSize,
                                       int sampleRadius,
                                       int lookupSize,
                                       float levelRate,
                                       int lookupIncrement,
                                       int blendSize,
                                       float blendThreshold,
                                       float blendDecay,
                                       int blendScales,
                                       boolean blendOuter) {

        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore removeSpots2 bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null && mask != null) {
            result = nativeRemoveSpots2(bitmap.nativeInstance(), mask, largePatch, patchSize, sampleRadius, lookupSize, levelRate,
                lookupIncrement, blendSize, blendThreshold, blendDecay, blendScales, blendOuter);
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots2(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    public static boolean removeSpots2(NativeBitmap bitmap, Bitmap mask) {
        return removeSpots2(bitmap, mask,
            DEFAULT_LARGE_PATCH, DEFAULT_PATCH_SIZE, DEFAULT_SAMPLE_RADIUS, DEFAULT_LOOKUP_SIZE, DEFAULT_LEVEL_RATE,
            DEFAULT_LOOKUP_INCREMENT, DEFAULT_BLEND_SIZE, DEFAULT_BLEND_THRESHOLD, DEFAULT_BLEND_DECAY, DEFAULT_BLEND_SCALES, DEFAULT_BLEND_OUTER);
    }



    /**
     * The Fast pair additionally takes the processor's own handle as its first argument, and
     * neither takes a mode.
     */
    private static native boolean nativeAutoRemoveSpots2(long nativeInstance, long data, long point, float level, boolean protectMiddle, int mode);
    private static native boolean nativeAutoRemoveSpots2_bitmap(Bitmap bitmap, long data, long point, float level, boolean protectMiddle, int mode);
    private static native boolean nativeAutoRemoveSpotsFast(long pointer, long nativeInstance, long data, long point, float level, boolean protectMiddle);
    private static native boolean nativeAutoRemoveSpotsFast_bitmap(long pointer, Bitmap bitmap, long data, long point, float level, boolean protectMiddle);

    /**
     * The literal 0 picks the int mode overload, because int is more specific than float, so this
     * runs with level 1.0f, mode 0 and needProtectMiddle false.
     */
    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point) {
        return autoRemoveSpots2(bitmap, data, point, 0);
    }

    /**
     * Here 0 can only match the int mode parameter, so the call runs with the given level, mode 0
     * and needProtectMiddle false.
     */
    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point, float level) {
        return autoRemoveSpots2(bitmap, data, point, level, 0);
    }

    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point, float level, int mode) {
        return autoRemoveSpots2(bitmap, data, point, level, false, mode);
    }

    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle) {
        return autoRemoveSpots2(bitmap, data, point, level, needProtectMiddle, 0);
    }

    /**
     * Full form for an Android Bitmap that every shorter Bitmap overload ends in.
     */
    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle, int mode) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots2 bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        // The face path needs data with at least one face and a non-null point. Otherwise it drops
        // to autoRemoveSpots, which ignores level, mode and needProtectMiddle.
        if (bitmap != null && data != null && data.getFaceCount() > 0 && point != null) {
            result = nativeAutoRemoveSpots2_bitmap(bitmap, data.nativeInstance(), point.nativeInstance(), level, needProtectMiddle, mode);
        } else {
            result = autoRemoveSpots(bitmap, data, point);
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Passes level 1.0f along with the given mode.
     */
    public static boolean autoRemoveSpots2(Bitmap bitmap, FaceData data, InterPoint point, int mode) {
        return autoRemoveSpots2(bitmap, data, point, 1.0f, mode);
    }


    /**
     * As with the Bitmap form, the int overload wins, giving level 1.0f and mode 0.
     */
    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point) {
        return autoRemoveSpots2(bitmap, data, point, 0);
    }

    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, float level) {
        return autoRemoveSpots2(bitmap, data, point, level, 0);
    }

    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, float level, int mode) {
        return autoRemoveSpots2(bitmap, data, point, level, false, mode);
    }

    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle) {
        return autoRemoveSpots2(bitmap, data, point, level, needProtectMiddle, 0);
    }

    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, int mode) {
        return autoRemoveSpots2(bitmap, data, point, 1.0f, mode);
    }

    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, MteDict mteDict, float level) {
        return autoRemoveSpots2(bitmap, data, point, mteDict, level, 0);
    }
    /**
     * A null dictionary returns false before the bitmap is checked. needProtectMiddle comes from
     * the dictionary's needProtectMiddle key.
     */
    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, MteDict mteDict, float level, int mode) {
        if (mteDict == null) {
            return false;
        }
        boolean needProtectMiddle = mteDict.booleanValueForKey("needProtectMiddle");
        return autoRemoveSpots2(bitmap, data, point, level, needProtectMiddle, mode);
    }

    /**
     * Unlike the Bitmap form, a missing InterPoint does not force the fallback: it is computed
     * here whenever faces exist.
     */
    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle, int mode) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots2 bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null && data != null && data.getFaceCount() > 0) {
            // InterPoint.run derives landmarks from the image and faces, so a call with faces but
            // no point still reaches the face-aware native routine.
            if (point == null) {
                point = new InterPoint();
                point.run(bitmap, data);
            }
            result = nativeAutoRemoveSpots2(bitmap.nativeInstance(), data.nativeInstance(), point.nativeInstance(), level, needProtectMiddle, mode);
        } else {
            result = autoRemoveSpots(bitmap, data, point);
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Instance method: it uses mNativeInstance; once the processor is released it takes the
     * static fallback.
     */
    public boolean autoRemoveSpotsFast(Bitmap bitmap, FaceData data, InterPoint point, float level) {
        // Java monitors are reentrant, so the nested call re-entering the same lock does not
        // deadlock; needProtectMiddle is passed as false.
        synchronized (this) {
            return autoRemoveSpotsFast(bitmap, data, point, level, false);
        }
    }

    public boolean autoRemoveSpotsFast(Bitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle) {
        synchronized (this) {
            if (bitmap == null) {
                NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots2 bitmap is null.");
                return false;
            }

            long startTime = System.currentTimeMillis();
            boolean result = false;
            // The handle check keeps a released processor off the fast native path: with the
            // handle at 0, missing faces or a null point, the static autoRemoveSpots runs instead.
            if (mNativeInstance != 0 && bitmap != null && data != null && data.getFaceCount() > 0 && point != null) {
                result = nativeAutoRemoveSpotsFast_bitmap(mNativeInstance, bitmap, data.nativeInstance(), point.nativeInstance(), level, needProtectMiddle);
            } else {
                result = autoRemoveSpots(bitmap, data, point);
            }

            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
            return result;
        }
    }

    public boolean autoRemoveSpotsFast(NativeBitmap bitmap, FaceData data, InterPoint point, float level) {
        synchronized (this) {
            return autoRemoveSpotsFast(bitmap, data, point, level, false);
        }
    }

    public boolean autoRemoveSpotsFast(NativeBitmap bitmap, FaceData data, InterPoint point, float level, boolean needProtectMiddle) {
        synchronized (this) {
            if (bitmap == null) {
                NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots3 bitmap is null.");
                return false;
            }

            long startTime = System.currentTimeMillis();
            boolean result = false;
            // A null point takes the fallback here too, and there the NativeBitmap autoRemoveSpots
            // builds an InterPoint itself when faces are present.
            if (mNativeInstance != 0 && bitmap != null && data != null && data.getFaceCount() > 0 && point != null) {
                result = nativeAutoRemoveSpotsFast(mNativeInstance, bitmap.nativeInstance(), data.nativeInstance(), point.nativeInstance(), level, needProtectMiddle);
            } else {
                result = autoRemoveSpots(bitmap, data, point);
            }

            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots3(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
            return result;
        }
    }

    /**
     * Returns false for a null dictionary while holding the lock; otherwise it reads
     * needProtectMiddle and takes the NativeBitmap fast path.
     */
    public boolean autoRemoveSpotsFast(NativeBitmap bitmap, FaceData data, InterPoint point, MteDict mteDict, float level) {
        synchronized (this) {
            if (mteDict == null) {
                return false;
            }
            boolean needProtectMiddle = mteDict.booleanValueForKey("needProtectMiddle");
            return autoRemoveSpotsFast(bitmap, data, point, level, needProtectMiddle);
        }
    }


    /**
     * Basic face-driven repair with no level or mode. Null data or a null point goes to native
     * code as a 0 handle rather than being rejected.
     */
    public static boolean autoRemoveSpots(Bitmap bitmap, FaceData data, InterPoint point) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            result = nativeAutoRemoveSpots_bitmap(bitmap,
                data == null ? 0 : data.nativeInstance(), point == null ? 0 : point.nativeInstance());
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }


    public static boolean autoRemoveSpots(NativeBitmap bitmap, FaceData data, InterPoint point) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            // Landmarks are computed only when faces exist and none were supplied; with no faces,
            // point stays null and is sent as 0.
            if (data != null && data.getFaceCount() > 0 && point == null) {
                point = new InterPoint();
                point.run(bitmap, data);
            }
            result = nativeAutoRemoveSpots(bitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), point == null ? 0 : point.nativeInstance());
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoRemoveSpots(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

    /**
     * Frees the native handle during finalization only if release() has not already zeroed it.
     * super.finalize() runs in finally even if finalizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (mNativeInstance != 0) {
                finalizer(mNativeInstance);
            }
        } finally {
            super.finalize();
        }
    }


    /**
     * Frees the native instance under the object lock. mNativeInstance is reset to 0 afterwards,
     * so finalize() and later fast calls no longer pass the freed handle.
     */
    public void release() {
        synchronized (this) {
            // A second release() finds 0 and does nothing, so nativeRelease receives each handle
            // at most once.
            if (mNativeInstance != 0) {
                nativeRelease(mNativeInstance);
                mNativeInstance = 0;
            }
        }
    }

}

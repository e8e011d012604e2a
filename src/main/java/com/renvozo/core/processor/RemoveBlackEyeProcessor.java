/*
 * Passes an image, either as a NativeBitmap handle or as an android Bitmap, to native routines,
 * along with optional FaceData and InterPoint handles. It logs how long each native call took.
 * Each image type has three entry points: a plain call that writes into an output bitmap, an auto
 * call taking a brightness ratio, and an Opt call with several tuning values. The MteDict and
 * seven-argument Opt overloads fill in values and funnel into the eight-argument Opt method for
 * their image type. Only the Opt paths hold the class-wide lock. Every public method returns false
 * when the input image is null.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class RemoveBlackEyeProcessor extends NativeBaseClass {
    /**
     * The non-bitmap natives take raw handles as longs, while the _bitmap variants receive the
     * android Bitmap object directly.
     */
    private static native boolean nativeRemoveBlackEye(long nativeBitmap, Bitmap outputBitmap);

    private static native boolean nativeAutoRemoveBlackEye(long nativeBitmap, long faceData, long shape, float brightnessRatio);

    private static native boolean nativeAutoRemoveBlackEyeOpt(long nativeBitmap, long faceData, long shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson, int fix);

    private static native boolean nativeRemoveBlackEye_bitmap(Bitmap bitmap, Bitmap outputBitmap);

    private static native boolean nativeAutoRemoveBlackEye_bitmap(Bitmap bitmap, long faceData, long shape, float brightnessRatio);

    private static native boolean nativeAutoRemoveBlackEyeOpt_bitmap(Bitmap bitmap, long faceData, long shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson, int fix);

    public static boolean removeBlackEye(NativeBitmap nativeBitmap, Bitmap outputBitmap) {
        boolean result = false;
        long start = System.currentTimeMillis();
        // On a null input, result keeps its initial false and only an error is logged, so the
        // native code is never handed a missing handle.
        if (nativeBitmap != null) {
            result = nativeRemoveBlackEye(nativeBitmap.nativeInstance(), outputBitmap);
            long end = System.currentTimeMillis();
            // The elapsed time covers only the native call. A 1920*1080 image taking 35 ms logs
            // "effectcore removeBlackEye(1920*1080) use35 ms", with no space before the number.
            NDebug.i(NDebug.TAG, "effectcore removeBlackEye(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor removeBlackEye,input bitmap is null");
        }
        return result;
    }

    public static boolean autoRemoveBlackEye(NativeBitmap nativeBitmap, FaceData faceData, InterPoint shape, float brightnessRatio) {
        boolean result = false;
        long start = System.currentTimeMillis();
        if (nativeBitmap != null) {
            // A null FaceData or InterPoint is sent as handle 0 instead of failing, so the native
            // side receives 0 whenever face or shape information is absent.
            result = nativeAutoRemoveBlackEye(nativeBitmap.nativeInstance(), faceData == null ? 0 : faceData.nativeInstance(), shape == null ? 0 : shape.nativeInstance(), brightnessRatio);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEye(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEye,input bitmap is null");
        }
        return result;
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap nativeBitmap, FaceData faceData, InterPoint shape, MteDict para, float strength) {
        // Supplies fix = 0, the same default the seven-argument numeric overloads use.
        return autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, para, strength, 0);
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap nativeBitmap, FaceData faceData, InterPoint shape, MteDict para, float strength, int fix) {
        // A null dictionary returns false before the image is checked, and nothing is logged on
        // this path.
        if (para == null) {
            return false;
        }
        // Two floats and one int come from the dictionary by key. The caller's strength is passed
        // in the fReduceProportion slot, so that value never comes from the dictionary.
        return autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, para.floatValueForKey("fSilkwormAlpha"), strength, para.floatValueForKey("fSilkwormWeight"), para.intValueForKey("poisson"), fix);
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap nativeBitmap, FaceData faceData, InterPoint shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson) {
        boolean autoRemoveBlackEyeOpt;
        // The eight-argument callee locks the same class monitor again. Java monitors are
        // reentrant, so the nested entry does not deadlock.
        synchronized (RemoveBlackEyeProcessor.class) {
            autoRemoveBlackEyeOpt = autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, fSilkWormAlpha, fReduceProportion, fSilkWormWeight, poisson, 0);
        }
        return autoRemoveBlackEyeOpt;
    }

    public static boolean autoRemoveBlackEyeOpt(NativeBitmap nativeBitmap, FaceData faceData, InterPoint shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson, int fix) {
        boolean result;
        // One class-level monitor serializes every Opt call, whether it takes a NativeBitmap or a
        // Bitmap. The plain and auto methods do not take this lock, so they can run at the same
        // time as an Opt call.
        synchronized (RemoveBlackEyeProcessor.class) {
            result = false;
            // The start time is read after the lock is acquired, so the logged duration excludes
            // any time spent waiting for another Opt call.
            long start = System.currentTimeMillis();
            if (nativeBitmap != null) {
                long faceDataInstance;
                // The image handle is read once here and reused for the native call, which happens
                // after the optional handles are resolved below.
                long nativeInstance = nativeBitmap.nativeInstance();
                if (faceData == null) {
                    faceDataInstance = 0;
                } else {
                    faceDataInstance = faceData.nativeInstance();
                }
                long shapeInstance = shape == null ? 0 : shape.nativeInstance();
                // All tuning values pass through unchanged, with no range checks on this side, so
                // any bounds are left to the native routine.
                boolean nativeAutoRemoveBlackEyeOpt = nativeAutoRemoveBlackEyeOpt(nativeInstance, faceDataInstance, shapeInstance, fSilkWormAlpha, fReduceProportion, fSilkWormWeight, poisson, fix);
                long end = System.currentTimeMillis();
                result = nativeAutoRemoveBlackEyeOpt;
                NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEyeOpt(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
            } else {
                NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEyeOpt,input bitmap is null");
            }
        }
        return result;
    }

    public static boolean autoRemoveBlackEyeOpt(Bitmap nativeBitmap, FaceData faceData, InterPoint shape, MteDict para, float strength) {
        return autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, para, strength, 0);
    }

    /**
     * Mirrors the NativeBitmap dictionary overload: same keys, same strength-to-fReduceProportion
     * mapping, and the same early false on a null dictionary.
     */
    public static boolean autoRemoveBlackEyeOpt(Bitmap nativeBitmap, FaceData faceData, InterPoint shape, MteDict para, float strength, int fix) {
        if (para == null) {
            return false;
        }
        return autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, para.floatValueForKey("fSilkwormAlpha"), strength, para.floatValueForKey("fSilkwormWeight"), para.intValueForKey("poisson"), fix);
    }

    public static boolean autoRemoveBlackEyeOpt(Bitmap nativeBitmap, FaceData faceData, InterPoint shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson) {
        boolean autoRemoveBlackEyeOpt;
        // Same reentrant locking as the NativeBitmap seven-argument overload, with fix fixed at 0.
        synchronized (RemoveBlackEyeProcessor.class) {
            autoRemoveBlackEyeOpt = autoRemoveBlackEyeOpt(nativeBitmap, faceData, shape, fSilkWormAlpha, fReduceProportion, fSilkWormWeight, poisson, 0);
        }
        return autoRemoveBlackEyeOpt;
    }

    public static boolean autoRemoveBlackEyeOpt(Bitmap nativeBitmap, FaceData faceData, InterPoint shape, float fSilkWormAlpha, float fReduceProportion, float fSilkWormWeight, int poisson, int fix) {
        boolean result;
        synchronized (RemoveBlackEyeProcessor.class) {
            result = false;
            long start = System.currentTimeMillis();
            if (nativeBitmap != null) {
                long faceDataInstance;
                if (faceData == null) {
                    faceDataInstance = 0;
                } else {
                    faceDataInstance = faceData.nativeInstance();
                }
                long shapeInstance = shape == null ? 0 : shape.nativeInstance();
                // The Bitmap object itself crosses into native code instead of a handle, but the
                // face and shape handles are resolved exactly as in the NativeBitmap version.
                boolean nativeAutoRemoveBlackEyeOpt = nativeAutoRemoveBlackEyeOpt_bitmap(nativeBitmap, faceDataInstance, shapeInstance, fSilkWormAlpha, fReduceProportion, fSilkWormWeight, poisson, fix);
                long end = System.currentTimeMillis();
                result = nativeAutoRemoveBlackEyeOpt;
                // The width and height come from the Bitmap, and the message format is the same as
                // the handle-based log line.
                NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEyeOpt(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
            } else {
                NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEyeOpt,input bitmap is null");
            }
        }
        return result;
    }

    public static boolean autoRemoveBlackEye(Bitmap nativeBitmap, FaceData faceData, InterPoint shape, float brightnessRatio) {
        boolean result = false;
        long start = System.currentTimeMillis();
        if (nativeBitmap != null) {
            // Unlike the Opt variants, this call runs without the class lock, and null FaceData or
            // InterPoint again become handle 0.
            result = nativeAutoRemoveBlackEye_bitmap(nativeBitmap, faceData == null ? 0 : faceData.nativeInstance(), shape == null ? 0 : shape.nativeInstance(), brightnessRatio);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEye(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEye,input bitmap is null");
        }
        return result;
    }

    /**
     * Returns straight from the success branch. Unlike the NativeBitmap overload, it takes no
     * initial false result and falls through to the error log only when the input is null.
     */
    public static boolean removeBlackEye(Bitmap nativeBitmap, Bitmap outputBitmap) {
        long start = System.currentTimeMillis();
        if (nativeBitmap != null) {
            boolean result = nativeRemoveBlackEye_bitmap(nativeBitmap, outputBitmap);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore removeBlackEye(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (end - start) + " ms");
            return result;
        }
        // outputBitmap is never checked here. Only a null input image reaches this error path and
        // its false return.
        NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor removeBlackEye,input bitmap is null");
        return false;
    }
}

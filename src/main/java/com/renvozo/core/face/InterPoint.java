/*
 * Wraps a native landmark engine that runs on a bitmap together with an existing FaceData and is
 * then read back per face as lists of points. The run overloads accept an Android Bitmap or a
 * NativeBitmap, time the native call and log the image size and duration. reset works on the same
 * FaceData handle. getLandmarks turns the native interleaved x,y array into PointF objects, and
 * the PointType enum picks which native point set is requested.
 */
package com.renvozo.core.face;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

public class InterPoint extends NativeBaseClass {

    /**
     * Native handle set in the constructor, passed to every native call and exposed through
     * nativeInstance().
     */
    protected long nativeInstance;

    public InterPoint () {
        super();
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            NDebug.e(NDebug.TAG, "java finalize InterPoint obj address=" + nativeInstance);
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    private static native long nativeCreate();
    private static native void finalizer(long nativeInstance);
    private static native float[] nativeGetPoints(long nativeInstance, int index, int pointType);
    private static native boolean nativeRun(long nativeInstance, long nativeBitmap, long faceNative);
    private static native boolean nativeRunBitmap(long nativeInstance, Bitmap bitmap, long faceNative);
    private static native boolean nativeReset(long nativeInstance, long faceNative);

    public boolean run (Bitmap bitmap, FaceData faceData) {
        boolean bool = false;
        long start = System.currentTimeMillis();
        if (bitmap != null) {
            // faceData is dereferenced without a check, so it must be non-null whenever bitmap is;
            // a null bitmap skips native work and returns false.
            bool = nativeRunBitmap(nativeInstance, bitmap, faceData.nativeInstance());
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore InterPoint(" + bitmap.getWidth() +"*" + bitmap.getHeight() + ") use" + (end - start)+ " ms");
        }
        return bool;
    }

    public boolean run (NativeBitmap bitmap, FaceData faceData) {
        boolean bool = false;
        long start = System.currentTimeMillis();
        if (bitmap != null) {
            // Same flow as the Bitmap overload, but the NativeBitmap's handle is passed, not the
            // object.
            bool = nativeRun(nativeInstance, bitmap.nativeInstance(), faceData.nativeInstance());
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore InterPoint(" + bitmap.getWidth() +"*" + bitmap.getHeight() + ") use" + (end - start)+ " ms");
        }
        return bool;
    }

    public boolean reset(FaceData faceData) {
        return nativeReset(nativeInstance, faceData.nativeInstance());
    }

    public enum PointType {
        TYPE_171(171),
        TYPE_211(211),
        TYPE_310(310);

        /**
         * Value handed to nativeGetPoints to select this point set.
         */
        final int nativeInt;

        PointType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

    }

    public ArrayList<PointF> getLandmarks(int faceIndex, PointType type) {
        // A null type falls back to the 171-point set.
        float[] points = nativeGetPoints(nativeInstance, faceIndex, (type != null ? type.nativeInt : PointType.TYPE_171.nativeInt));
        // Null or empty native output gives null, not an empty list.
        if (points == null || points.length <= 0) {
            return null;
        }

        ArrayList<PointF> resultPtsList = new ArrayList<>();

        // Points come as x,y pairs: 342 floats give 171 PointF objects, in native order.
        for (int i = 0; i < points.length / 2; i++) {
            resultPtsList.add(i, new PointF(points[i * 2], points[i * 2 + 1]));
        }

        return resultPtsList;
    }

    public long nativeInstance() {
        return nativeInstance;
    }
}

/*
 * Wraps one native segmentation object whose handle is created in the constructor and passed to
 * every instance method. The image given to setImage, the points from addPoints, and the undo,
 * redo and reset calls therefore all act on that same native state. The native side is released in
 * finalize.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

/**
 * 人像抠图
 */
public class ImageSegment extends NativeBaseClass {

    /**
     * Holds its default 0 until the constructor's Runnable assigns the handle returned by
     * nativeCreate.
     */
    protected long nativeImageSegment;

    public ImageSegment() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeImageSegment = nativeCreate();
            }
        });
    }

    private static native long nativeCreate();

    private static native void finalizer(final long nativeImageSegment);

    private static native void nativeReset(long nativeImageSegment);

    private static native boolean nativeAddPoints(long nativeImageSegment, float[] coords, boolean positive, boolean needAlpha, Bitmap src, Bitmap dst);

    private static native boolean nativeRedo(long nativeImageSegment, Bitmap bitmap, int mode);

    private static native boolean nativeUndo(long nativeImageSegment, Bitmap bitmap, int mode);

    private static native double nativeInitWithImage(final long nativeImageSegment, final long image, final long facedata, final long interPoint, int l, int t, int r, int b, int brushSize, boolean portrait_mode, boolean needEdit);

    private static native void nativeSetBrushRadius(long nativeImageSegment, int brushSize);

    public boolean addPoints(ArrayList<PointF> points, boolean positive, boolean needAlpha, Bitmap src, Bitmap dst) {
        // A null list returns false without calling native code.
        if (points != null) {
            PointF pointF = new PointF(0, 0);
            // Points are flattened into x, y pairs. A null entry repeats the last non-null point,
            // or (0, 0) if none came before. Example: [(3,4), null, (5,6)] gives [3, 4, 3, 4, 5,
            // 6]; [null, (1,2)] gives [0, 0, 1, 2].
            float[] nativePoints = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                if (p != null) {
                    pointF = p;
                }
                nativePoints[i * 2] = pointF.x;
                nativePoints[i * 2 + 1] = pointF.y;
            }
            return nativeAddPoints(nativeImageSegment, nativePoints, positive, needAlpha, src, dst);
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if the native release throws.
            finalizer(nativeImageSegment);
        } finally {
            super.finalize();
        }
    }

    public boolean redo(Bitmap bitmap, int mode) {
        if (bitmap != null) {
            return nativeRedo(nativeImageSegment, bitmap, mode);
        }
        return false;
    }

    public void reset() {
        nativeReset(nativeImageSegment);
    }

    public void setBrushRadius(int brushSize) {
        nativeSetBrushRadius(nativeImageSegment, brushSize);
    }

    public double setImage(NativeBitmap nativeBitmap, FaceData faceData, InterPoint interPoint, int l, int t, int r, int b, int brushSize, boolean portrait_mode, boolean needEdit) {
        if (nativeBitmap != null) {
            // A null faceData or interPoint is passed as handle 0; a null bitmap skips native
            // setup and returns 0.0.
            return nativeInitWithImage(nativeImageSegment, nativeBitmap.nativeInstance(), faceData == null ? 0 : faceData.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), l, t, r, b, brushSize, portrait_mode, needEdit);
        }
        return 0.0;
    }

    public boolean undo(Bitmap bitmap, int mode) {
        if (bitmap != null) {
            return nativeUndo(nativeImageSegment, bitmap, mode);
        }
        return false;
    }

}

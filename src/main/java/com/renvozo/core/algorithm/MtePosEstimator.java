/*
 * Wraps a native estimator that receives paired reference and mapped points and then maps further
 * points through it. Each method flattens PointF lists into interleaved x,y float arrays for the
 * native side. For mapping, it rebuilds a PointF list from the returned array. The native handle
 * is created in the constructor, passed by both methods and freed in finalize.
 */
package com.renvozo.core.algorithm;

import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;

import java.util.ArrayList;

public class MtePosEstimator extends NativeBaseClass {
    /**
     * Handle assigned inside the Runnable given to trySyncRunNativeMethod; every native call in
     * this class passes it back.
     */
    private long nativeInstance;

    public MtePosEstimator(){
        super();
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    private static native long nativeCreate();
    private static native void finalizer(long nativeInstance);
    private static native boolean nativeInitMapPoints(long nativeInstance, float[] ref, float[] map);
    private static native float[] nativeMappingTransPoints(long nativeInstance, float[] points);

    @Override
    protected void finalize() throws Throwable {
        try {
            NDebug.e(NDebug.TAG, "java finalize MtePosEstimator obj address=" + nativeInstance);
            // super.finalize sits in the finally block so it still runs if this native free
            // throws.
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    public boolean initRefMapPoints(ArrayList<PointF> refPoints, ArrayList<PointF> mapPoints) {
        boolean ret = false;
        // Both lists must be non-null, non-empty and equal in size; otherwise nothing reaches
        // native code and false is returned.
        if (refPoints == null || refPoints.size() <= 0 || mapPoints == null || mapPoints.size() <= 0 || refPoints.size() != mapPoints.size()) {
            return ret;
        }
        float[] refArr = new float[refPoints.size() * 2];
        float[] mapArr = new float[mapPoints.size() * 2];
        PointF lastRefPt = new PointF(0,0);
        PointF lastMapPt = new PointF(0,0);
        for (int i = 0 ; i < refPoints.size() ; i ++) {
            PointF pt = refPoints.get(i);
            PointF mapPt = mapPoints.get(i);
            // A null entry reuses the last non-null point of its own list, or (0,0) if none came
            // yet: refs [A, null, B] are sent as A, A, B, so pair indices stay aligned with the
            // other list.
            if (pt != null)
                lastRefPt = pt;
            if (mapPt != null)
                lastMapPt = mapPt;
            refArr[i * 2] = lastRefPt.x;
            refArr[i * 2 + 1] = lastRefPt.y;
            mapArr[i * 2] = lastMapPt.x;
            mapArr[i * 2 + 1] = lastMapPt.y;
        }
        ret = nativeInitMapPoints(nativeInstance, refArr, mapArr);
        return ret;
    }

    public ArrayList<PointF> mappingWithPoints(ArrayList<PointF> points) {
        ArrayList<PointF> ret = null;
        if (points == null || points.size() <= 0) {
            return ret;
        }
        float[] pointArr = new float[points.size() * 2];
        PointF defaultPt = new PointF(0,0);
        for (int i = 0 ; i < points.size() ; i ++) {
            PointF pt = points.get(i);
            // Null points are sent as (0,0) so the array keeps one x,y slot per input entry.
            if (pt == null)
                pt = defaultPt;
            pointArr[i * 2] = pt.x;
            pointArr[i * 2 + 1] = pt.y;
        }
        float[] mappinfPoints = nativeMappingTransPoints(nativeInstance, pointArr);
        // A null or single-float result gives null; otherwise length / 2 pairs are read, so 6
        // floats become 3 points and a trailing odd float is not read.
        if (mappinfPoints == null || mappinfPoints.length <= 1) {
            return ret;
        }
        ret = new ArrayList<>();
        for (int i = 0 ; i < mappinfPoints.length / 2 ; i ++) {
            ret.add(new PointF(mappinfPoints[i * 2], mappinfPoints[i * 2 + 1]));
        }
        return ret;
    }

}

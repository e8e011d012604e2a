/*
 * Shares one native face detector across the process and runs detection on Android Bitmaps,
 * NativeBitmaps or raw pixel buffers, writing results into a new FaceData for each call. Native
 * libraries load at class initialization. faceDetect_init creates the detector handle and
 * faceDetect_release frees it. Every call that touches the handle synchronizes on the singleton,
 * so calls from different threads do not overlap. Overloads without a scene number pass 3, and the
 * withFace and ByManual variants also send face rectangles, given directly or built from eye and
 * mouth points by createFaceRectFromPoints.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

@Keep
public class FaceDetector {

    /**
     * Values for the pixelformat argument of faceDetect_Data and faceDetect_Data_withFace, which
     * forward it to native code unchanged.
     */
    public static final int PIXEL_FORMAT_GRAY = 0;
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_I420 = 4;

    /**
     * Native detector handle; 0 until faceDetect_init succeeds and again after faceDetect_release.
     */
    private long nativeDetector;

    static {
        // mttypes loads first and mtfacedetect last; any Throwable from loading MTLabFace is
        // swallowed, so the other two still load. ReLinker is used when an application context
        // exists, else System.loadLibrary.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
            }catch (Throwable e){

            }

            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
        } else {
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("MTLabFace");
            }catch (Throwable e){

            }

            System.loadLibrary("mtfacedetect");
        }
    }

    /**
     * The holder class is initialized on the first call, so the singleton is created lazily, and
     * JVM class initialization makes that creation happen once.
     */
    public static FaceDetector instance() {
        return ApplicationConfigureHolder.sharedApplicationConfigure;
    }

    private static class ApplicationConfigureHolder {
        static final FaceDetector sharedApplicationConfigure = new FaceDetector();
    }

    /**
     * Private, so instance() is the only way to get a detector.
     */
    private FaceDetector() {

    }

    private static native void nativeRelease(long detector);

    private static native void nativeSetMaxFaceCount(long detector, int maxFaces);

    private static native int nativeDetect(long detector, int sceneNumber, long nb, long faceNative);

    private static native int nativeDetectBitmap(long detector, int sceneNumber, Bitmap bitmap, long faceNative);

    private static native int nativeDetectData(long detector, int sceneNumber, long faceNative, byte[] data, int stride, int w, int h, int pixelFormat, int orient);

    private static native int nativeGetMaxFaceCount(long detector);

    private static native int nativeDetectWithOutFace(long detector, int sceneNumber, long nb, long faceNative, float[] faceRects, float realWidth);

    private static native int nativeDetectBitmapWithOutFace(long detector, int sceneNumber, Bitmap bitmap, long faceNative, float[] faceRects, float realWidth);

    private static native int nativeDetectDataOutFace(long detector, int sceneNumber, long faceNative, byte[] data, int stride, int w, int h, int pixelFormat, int orient, float[] faceRects);

    private static native long nativeInit(long detector, Context context, int faceLevel);


    public boolean faceDetect_init(Context context) {
        // Uses face level 3 when none is given.
        return faceDetect_init(context, 3);
    }

    public boolean faceDetect_init(Context context, int faceLevel) {
        boolean result = false;
        synchronized (this) {
            if (context != null) {
                // The current handle is passed in and replaced by the returned one; a 0 result
                // throws, while a null context returns false without touching the handle.
                nativeDetector = nativeInit(nativeDetector, context, faceLevel);
                if (nativeDetector == 0)
                    throw new RuntimeException("ERROR: face detector init failed.");

                result = true;
            }
        }
        return result;
    }

    public void faceDetect_setMaxFaceCount(int maxFaces) {
        synchronized (this) {
            // Synchronized so the limit cannot change while another thread is inside a detect
            // call.
            nativeSetMaxFaceCount(nativeDetector, maxFaces);
        }
    }

    public int faceDetect_GetMaxFaceCount() {
        synchronized (this) {
            return nativeGetMaxFaceCount(nativeDetector);
        }
    }

    /**
     * This is synchronized like the other calls, so it waits for any running detection. The
     * handle is zeroed so later calls pass 0 and not a freed handle.
     */
    public void faceDetect_release() {
        synchronized (this) {
            nativeRelease(nativeDetector);
            nativeDetector = 0;
        }
    }

    public FaceData faceDetect_NativeBitmap(int sceneNumber, NativeBitmap nb) {
        synchronized (this) {
            FaceData result = null;
            // A null bitmap returns null; otherwise a new FaceData is returned and the native int
            // result is not checked, so callers see only what native code wrote into it.
            if (nb != null) {
                result = new FaceData();
                nativeDetect(nativeDetector, sceneNumber, nb.nativeInstance(), result.nativeInstance());
            }
            return result;
        }
    }

    public FaceData faceDetect_NativeBitmap(NativeBitmap nb) {
        synchronized (this) {
            FaceData result = null;
            if (nb != null) {
                result = new FaceData();
                // Same as the scene-number overload, with scene 3.
                nativeDetect(nativeDetector, 3, nb.nativeInstance(), result.nativeInstance());
            }
            return result;
        }
    }

    public FaceData faceDetect_Bitmap(Bitmap bitmap) {
        synchronized (this) {
            // Nesting the synchronized call is allowed because Java monitors are reentrant.
            return faceDetect_Bitmap(3, bitmap);
        }
    }

    public FaceData faceDetect_Bitmap(int sceneNumber, Bitmap bitmap) {
        synchronized (this) {
            FaceData result = null;
            if (bitmap != null) {
                result = new FaceData();
                nativeDetectBitmap(nativeDetector, sceneNumber, bitmap, result.nativeInstance());
            }
            return result;
        }
    }

    public FaceData faceDetect_NativeBitmap_withFace(NativeBitmap nativeBitmap, ArrayList<Rect> faceRects) {
        // A realWidth of -1 is passed when the caller gives none.
        return faceDetect_NativeBitmap_withFace(nativeBitmap, faceRects, -1);
    }

    public FaceData faceDetect_NativeBitmap_withFace(NativeBitmap nativeBitmap, ArrayList<Rect> faceRects, float realWidth) {
        synchronized (this) {
            return faceDetect_NativeBitmap_withFace(3, nativeBitmap, faceRects, realWidth);
        }
    }

    public FaceData faceDetect_NativeBitmap_withFace(int sceneNumber, NativeBitmap nativeBitmap, ArrayList<Rect> faceRects) {
        return faceDetect_NativeBitmap_withFace(sceneNumber, nativeBitmap, faceRects, -1);
    }

    public FaceData faceDetect_NativeBitmap_withFace(int sceneNumber, NativeBitmap nativeBitmap, ArrayList<Rect> faceRects, float realWidth) {

        synchronized (this) {
            FaceData result = null;
            if (nativeBitmap != null) {
                result = new FaceData();
                // faceRects must be non-null here; each Rect becomes four floats in the order
                // left, top, right, bottom, so two rects give an 8-float array.
                float[] rects = new float[faceRects.size() * 4];
                int index = 0;
                for (Rect r : faceRects) {
                    rects[index * 4 + 0] = r.left;
                    rects[index * 4 + 1] = r.top;
                    rects[index * 4 + 2] = r.right;
                    rects[index * 4 + 3] = r.bottom;
                    index++;
                }
                // As in the other detect methods, the native int result is ignored.
                nativeDetectWithOutFace(nativeDetector, sceneNumber, nativeBitmap.nativeInstance(), result.nativeInstance(), rects, realWidth);
            }
            return result;
        }
    }

    public FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> faceRects) {
        return faceDetect_Bitmap_withFace(bitmap, faceRects, -1);
    }

    public FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> faceRects, float realWidth) {
        synchronized (this) {
            return faceDetect_Bitmap_withFace(3, bitmap, faceRects, realWidth);
        }
    }

    public FaceData faceDetect_Bitmap_withFace(int sceneNumber, Bitmap bitmap, ArrayList<Rect> faceRects) {
        synchronized (this) {
            FaceData result = null;
            if (bitmap != null) {
                result = new FaceData();
                float[] rects = new float[faceRects.size() * 4];
                int index = 0;
                for (Rect r : faceRects) {
                    rects[index * 4 + 0] = r.left;
                    rects[index * 4 + 1] = r.top;
                    rects[index * 4 + 2] = r.right;
                    rects[index * 4 + 3] = r.bottom;
                    index++;
                }
                // This overload always sends -1 as realWidth.
                nativeDetectBitmapWithOutFace(nativeDetector, sceneNumber, bitmap, result.nativeInstance(), rects, -1);
            }
            return result;
        }
    }

    public FaceData faceDetect_Bitmap_withFace(int sceneNumber, Bitmap bitmap, ArrayList<Rect> faceRects, float realWidth) {
        synchronized (this) {
            FaceData result = null;
            if (bitmap != null) {
                result = new FaceData();
                float[] rects = new float[faceRects.size() * 4];
                int index = 0;
                for (Rect r : faceRects) {
                    rects[index * 4 + 0] = r.left;
                    rects[index * 4 + 1] = r.top;
                    rects[index * 4 + 2] = r.right;
                    rects[index * 4 + 3] = r.bottom;
                    index++;
                }
                nativeDetectBitmapWithOutFace(nativeDetector, sceneNumber, bitmap, result.nativeInstance(), rects, realWidth);
            }
            return result;
        }
    }

    public FaceData faceDetect_Data(int sceneNumber, byte[] yuv9Data, int w, int h, int stride, int pixelformat, int orientation) {
        synchronized (this) {
            FaceData result = null;
            // Only the data array is checked for null; the size, stride, format and orientation
            // values are forwarded as given.
            if (yuv9Data != null) {
                result = new FaceData();
                // The last native argument is the frame's EXIF orientation, and stride comes
                // before w and h in the native call.
                nativeDetectData(nativeDetector, sceneNumber, result.nativeInstance(), yuv9Data, stride, w, h, pixelformat, orientation);
            }
            return result;
        }
    }


    public FaceData faceDetect_Data_withFace(int sceneNumber, byte[] yuv9Data, int w, int h, int stride, int pixelformat, int orientation, ArrayList<Rect> faceRects) {
        synchronized (this) {
            FaceData result = null;
            if (yuv9Data != null) {
                result = new FaceData();
                // Rects are flattened the same way as in the bitmap variants; this native call
                // takes no realWidth.
                float[] rects = new float[faceRects.size() * 4];
                int index = 0;
                for (Rect r : faceRects) {
                    rects[index * 4 + 0] = r.left;
                    rects[index * 4 + 1] = r.top;
                    rects[index * 4 + 2] = r.right;
                    rects[index * 4 + 3] = r.bottom;
                    index++;
                }
                nativeDetectDataOutFace(nativeDetector, sceneNumber, result.nativeInstance(), yuv9Data, stride, w, h, pixelformat, orientation, rects);
            }
            return result;
        }
    }

    public FaceData faceDetectByManual_NativeBitmap(int sceneNumber, NativeBitmap nativeBitmap, ArrayList<PointF> leftPt, ArrayList<PointF> rightPt, ArrayList<PointF> mouthPt) {
        synchronized (this) {
            FaceData result = null;
            // A recycled NativeBitmap is treated like null and returns null.
            if (nativeBitmap != null && !nativeBitmap.isRecycled()) {
                result = new FaceData();

                // Rects are built from the normalized points and this bitmap's size; a null result
                // from null or unequal lists is still passed to the native call.
                float[] faceRects = createFaceRectFromPoints(leftPt, rightPt, mouthPt, nativeBitmap.getWidth(), nativeBitmap.getHeight());

                nativeDetectWithOutFace(nativeDetector, sceneNumber, nativeBitmap.nativeInstance(), result.nativeInstance(), faceRects, -1);
            }
            return result;
        }
    }

    public FaceData faceDetectByManual_NativeBitmap(NativeBitmap nativeBitmap, ArrayList<PointF> leftPt, ArrayList<PointF> rightPt, ArrayList<PointF> mouthPt) {
        synchronized (this) {
            return faceDetectByManual_NativeBitmap(3, nativeBitmap, leftPt, rightPt, mouthPt);
        }
    }

    public FaceData faceDetectByManual_bitmap(int sceneNumber, Bitmap bitmap, ArrayList<PointF> leftPt, ArrayList<PointF> rightPt, ArrayList<PointF> mouthPt) {
        synchronized (this) {
            FaceData result = null;
            if (bitmap != null) {
                result = new FaceData();

                float[] faceRects = createFaceRectFromPoints(leftPt, rightPt, mouthPt, bitmap.getWidth(), bitmap.getHeight());

                nativeDetectBitmapWithOutFace(nativeDetector, sceneNumber, bitmap, result.nativeInstance(), faceRects, -1);
            }
            return result;
        }
    }

    public FaceData faceDetectByManual_bitmap(Bitmap bitmap, ArrayList<PointF> leftPt, ArrayList<PointF> rightPt, ArrayList<PointF> mouthPt) {
        synchronized (this) {
            return faceDetectByManual_bitmap(3, bitmap, leftPt, rightPt, mouthPt);
        }
    }

    /**
     * For each face, scales the eye and mouth points by the texture size to get pixels, centers a
     * square halfway between the eye midpoint and the mouth, and uses the eye distance as half its
     * side. On 1000x1000, eyes (0.4,0.4) and (0.6,0.4) and mouth (0.5,0.6) become (400,400),
     * (600,400) and (500,600). The eye center is (500,400), the face center is (500,500) and the
     * eye distance is 200, so the rect is 300,300,700,700. Returns null unless all three lists are
     * non-null and equal in size.
     */
    public float[] createFaceRectFromPoints(
            ArrayList<PointF> leftPt,
            ArrayList<PointF> rightPt,
            ArrayList<PointF> mouthPt,
            int textureW,
            int textureH
    ) {
        if (leftPt != null && rightPt != null && mouthPt != null && leftPt.size() == rightPt.size() && leftPt.size() == mouthPt.size()) {
            int ptCount = leftPt.size();
            float[] faceRects = new float[ptCount * 4];

            for (int i = 0; i < ptCount; i++) {
                PointF leftP = leftPt.get(i);
                leftP = new PointF(leftP.x * textureW, leftP.y * textureH);
                PointF rightP = rightPt.get(i);
                rightP = new PointF(rightP.x * textureW, rightP.y * textureH);
                PointF mouthP = mouthPt.get(i);
                mouthP = new PointF(mouthP.x * textureW, mouthP.y * textureH);
                PointF eyeCenter = new PointF((leftP.x + rightP.x) * 0.5f, (leftP.y + rightP.y) * 0.5f);
                PointF faceCenter = new PointF((eyeCenter.x + mouthP.x) * 0.5f, (eyeCenter.y + mouthP.y) * 0.5f);
                // Eye distance, computed in double; it serves as the half-side of the square.
                float sqrtDis = (float) Math.sqrt(((double) (leftP.x - rightP.x) * (leftP.x - rightP.x) + (leftP.y - rightP.y) * (leftP.y - rightP.y)));
                //faceRects
                float left = faceCenter.x - sqrtDis;
                float top = faceCenter.y - sqrtDis;
                float right = faceCenter.x + sqrtDis;
                float bottom = faceCenter.y + sqrtDis;
                // A side under 20 pixels, or an inverted one, falls back to the middle half of the
                // texture; textureW / 4 is integer division, so width 1000 gives 250 to 750.
                if (right <= left || (right - left) < 20) {
                    left = textureW / 4;
                    right = textureW * 3 / 4;
                }
                if (bottom <= top || (bottom - top) < 20) {
                    top = textureH / 4;
                    bottom = textureH * 3 / 4;
                }

                // Each edge is truncated toward zero by the int cast and clamped to the range from
                // 0 to the texture size, so -12.7 becomes 0 and 1003.4 becomes 1000 on a 1000-wide
                // texture.
                left = Math.min(textureW, Math.max(0, (int) left));
                top = Math.min(textureH, Math.max(0, (int) top));
                right = Math.min(textureW, Math.max(0, (int) right));
                bottom = Math.min(textureH, Math.max(0, (int) bottom));

                faceRects[i * 4] = left;
                faceRects[i * 4 + 1] = top;
                faceRects[i * 4 + 2] = right;
                faceRects[i * 4 + 3] = bottom;

                NDebug.i("jdoe", "faceDetectByManual faceIndex : " + i + " FaceRect[" + faceRects[i * 4] + "," + faceRects[i * 4 + 1] + "," + faceRects[i * 4 + 2] + "," + faceRects[i * 4 + 3] + "]");
            }
            return faceRects;
        }
        return null;
    }
}

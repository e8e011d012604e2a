/*
 * Owns a single lazily created FaceDetector that all callers share. Every method locks on the
 * class, so creation, detection, limit changes and release never overlap. On first use the
 * detector is initialized with the application and a limit of ten faces. Release frees it and
 * clears the field, so the next call builds and initializes a fresh detector.
 */
package com.renvozo.image_process;

import android.support.annotation.Keep;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;

public class FaceManager {

    @SuppressWarnings("unused")
    private final static String TAG = FaceManager.class.getSimpleName();

    private static FaceDetector faceDetector = null;

    @Keep
    public static void faceDetect_release() {
        synchronized (FaceManager.class) {
            if (faceDetector != null) {
                // The native side is released before the field is cleared, and a second release
                // does nothing because of the null check.
                faceDetector.faceDetect_release();
                faceDetector = null;
            }
        }
    }

    @Keep
    public static FaceData faceDetect_NativeBitmap(NativeBitmap bitmap) {
        synchronized (FaceManager.class) {
            // Detection goes through getFaceDetectorInstance, so it re-creates a detector after a
            // release.
            return getFaceDetectorInstance().faceDetect_NativeBitmap(bitmap);
        }
    }

    @Keep
    public static void setMaxFaceCount(int i) {
        synchronized (FaceManager.class){
            // The new limit lasts only until release; a re-created detector starts again at 10.
            getFaceDetectorInstance().faceDetect_setMaxFaceCount(i);
        }
    }

    @Keep
    public static FaceDetector getFaceDetectorInstance() {
        synchronized (FaceManager.class) {
            if (faceDetector == null) {
                faceDetector = FaceDetector.instance();
                faceDetector.faceDetect_init(BaseApplication.getApplication());
                faceDetector.faceDetect_setMaxFaceCount(10);
            }
            return faceDetector;
        }
    }
}

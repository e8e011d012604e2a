/*
 * Loads the classifier's native libraries at class initialization and wraps a native classifier
 * that takes either a NativeBitmap or an Android Bitmap and returns an int result.
 */
package com.renvozo.core.classifier;

import android.graphics.Bitmap;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 图像分类器
 *
 */

public class MTImageClassifier {

    /**
     * Sends ReLinker's loading messages to NDebug at debug level under the tag relinker.
     */
    private static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };

    private long nativeInstance;

    static {
        loadImageClassifierLibrary();
    }

    /**
     * If the native method is not linked yet, the libraries are loaded again and creation is
     * retried once; a second UnsatisfiedLinkError propagates to the caller.
     */
    public MTImageClassifier() {
        try {
            nativeInstance = nativeCreate();
        } catch (UnsatisfiedLinkError e) {
            loadImageClassifierLibrary();
            nativeInstance = nativeCreate();
        }
    }

    /**
     * With an application context ReLinker loads the libraries, otherwise System.loadLibrary does;
     * in both paths MTAlbum is loaded before imageclassifier.
     */
    private static void loadImageClassifierLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "MTAlbum");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "imageclassifier");
        } else {
            System.loadLibrary("MTAlbum");
            System.loadLibrary("imageclassifier");
        }
    }

    private static native long nativeCreate();

    private static native int nativeDetectWithNativeBitmap(long nativeInstance, long nativeBitmap);

    private static native int nativeDetectWithBitmap(long nativeInstance, Bitmap bitmap);

    public int detectWithNativeBitmap(NativeBitmap nativeBitmap) {
        int result = 0;
        if (nativeBitmap != null) {
            // The native result is shifted up by one, so a null bitmap returns 0 while a native
            // value of 0 is returned as 1.
            result = nativeDetectWithNativeBitmap(nativeInstance, nativeBitmap.nativeInstance()) + 1;
        }
        return result;
    }

    public int detectWithBitmap(Bitmap bitmap) {
        // Unlike the NativeBitmap variant, the native result is returned unchanged and a null
        // bitmap gives -1.
        int result = -1;
        if (bitmap != null) {
            result = nativeDetectWithBitmap(nativeInstance, bitmap);
        }
        return result;
    }

    private static native void nativeFinalize(long nativeInstance);

    @Override
    protected void finalize() throws Throwable {
        nativeFinalize(nativeInstance);
        super.finalize();
    }
}

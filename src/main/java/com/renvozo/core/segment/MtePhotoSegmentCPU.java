/*
 * Holds a native segmenter handle that PhotoSegmentCreateRunnable stores in the package-visible
 * field during construction.
 */
package com.renvozo.core.segment;

/**
 * Native person segmentation of photos on the CPU.
 */
public class MtePhotoSegmentCPU extends MteSegmentNativeBaseClass {

    long mNativeInstance;

    private static native long nativeCreate();

    public MtePhotoSegmentCPU() {
        trySyncRunNativeMethod(new PhotoSegmentCreateRunnable(this));
    }

    static long createNativeInstance() {
        return nativeCreate();
    }
}

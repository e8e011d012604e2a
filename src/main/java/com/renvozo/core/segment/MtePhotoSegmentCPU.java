package com.renvozo.core.segment;

/**
 * Native person segmentation of photos on the CPU.
 */
public class MtePhotoSegmentCPU extends MteSegmentNativeBaseClass {

    long mNativeInstance;

    private static native long nativeCreate();

    public MtePhotoSegmentCPU() {
        trySyncRunNativeMethod(new MtePhotoSegmentCPU$1(this));
    }

    static long _access$000() {
        return nativeCreate();
    }
}

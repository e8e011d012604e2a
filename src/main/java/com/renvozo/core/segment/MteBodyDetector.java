/*
 * Holds the handle of a native body detector, which BodyDetectorCreateRunnable creates during
 * construction.
 */
package com.renvozo.core.segment;

/**
 * Native body detector built from a model file and its xml description.
 */
public class MteBodyDetector extends MteSegmentNativeBaseClass {

    /**
     * Package-visible so BodyDetectorCreateRunnable can store the handle.
     */
    long mNativeInstance;

    private static native long nativeCreate(String modelFile, String xmlFile);

    public MteBodyDetector(String modelFile, String xmlFile) {
        trySyncRunNativeMethod(new BodyDetectorCreateRunnable(this, modelFile, xmlFile));
    }

    /**
     * Package-level bridge to the private native create, for the runnable to call.
     */
    static long createNativeInstance(String modelFile, String xmlFile) {
        return nativeCreate(modelFile, xmlFile);
    }
}

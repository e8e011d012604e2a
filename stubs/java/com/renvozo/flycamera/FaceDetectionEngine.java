/*
 * Stand-in for the face detection SDK's engine held by the camera engine's YUV view (not in the
 * first commit, served by no registry). Nothing is detected; release frees nothing.
 */
package com.renvozo.flycamera;

public class FaceDetectionEngine {

    public void release() {
    }
}

/*
 * Contract for segmenting a frame from its texture and pixel data, plus release to free the
 * detector.
 */
package com.renvozo.library.segment;

/**
 * Separates the person from the background in camera frames.
 */
interface SegmentDetector {

    void detect(int width, int textureId, int height, int degree, byte[] imagedata, int x, int y, int offset,
                boolean cameraFront, boolean needClear, int detectFrameInterval, float maxFps);

    void release();
}

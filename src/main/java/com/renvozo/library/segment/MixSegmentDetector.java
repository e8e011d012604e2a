/*
 * Wraps one native optical-flow segment detector. The constructor initialises it with high shader
 * precision, detect forwards each frame to it, and release frees it.
 */
package com.renvozo.library.segment;

import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeDetector;
import com.renvozo.core.segment.MteSegmentRealtimeDetector;

import java.io.IOException;

/**
 * Segments on the GPU and follows the result between detections with optical flow on the frame
 * data.
 */
final class MixSegmentDetector implements SegmentDetector {
    /**
     * One native detector is created with each instance, and it lives until release is called.
     */
    private final MteOpticalFlowSegmentRealtimeDetector detector = new MteOpticalFlowSegmentRealtimeDetector();

    /**
     * Throws IOException when native init fails, so no half-built detector ever escapes.
     */
    MixSegmentDetector(String path, boolean trim, String shaderCacheFile, boolean shaderCacheOnly,
                       MteOpticalFlowSegmentRealtimeDetector.SegmentModel model) throws IOException {
        // A false result from init becomes an IOException, so a caller either gets a working
        // wrapper or none at all.
        if (!this.detector.init(path, trim, shaderCacheFile, shaderCacheOnly,
                MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION, model)) {
            throw new IOException("Acme Mix Segment init failed.");
        }
    }

    @Override
    public void release() {
        this.detector.release();
    }

    @Override
    public void detect(int width, int textureId, int height, int degree, byte[] imagedata, int x, int y, int offset, boolean cameraFront, boolean needClear, int detectFrameInterval, float maxFps) {
        this.detector.detect(textureId, textureId, width, height, imagedata, x, y, offset, cameraFront, needClear, detectFrameInterval, maxFps);
    }
}

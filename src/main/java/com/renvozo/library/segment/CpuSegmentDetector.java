/*
 * Adapts the CPU optical-flow segment detector to SegmentDetector: construction initializes it
 * from a model path and throws IOException when init reports failure.
 */
package com.renvozo.library.segment;

import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeCPUDetector;

import java.io.IOException;

final class CpuSegmentDetector implements SegmentDetector {
    private final MteOpticalFlowSegmentRealtimeCPUDetector detector = new MteOpticalFlowSegmentRealtimeCPUDetector();

    CpuSegmentDetector(String path, boolean trim) throws IOException {
        if (!this.detector.init(path, trim)) {
            throw new IOException("Acme GPU Segment init failed.");
        }
    }

    @Override
    public void release() {
        this.detector.release();
    }

    /**
     * Width is not passed on; texture, YUV data, crop values, camera side, clear flag, frame
     * interval and fps limit go through unchanged.
     */
    @Override
    public void detect(int width, int textureId, int height, int degree, byte[] imagedata, int x, int y, int offset, boolean cameraFront, boolean needClear, int detectFrameInterval, float maxFps) {
        this.detector.detect(textureId, height, degree, imagedata, x, y, offset, cameraFront, needClear, detectFrameInterval, maxFps);
    }
}

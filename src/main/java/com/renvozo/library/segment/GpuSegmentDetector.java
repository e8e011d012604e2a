/*
 * Adapts the GPU segment detector to SegmentDetector: construction loads the model with a shader
 * cache file, a cache-only flag and high shader precision, and throws IOException if init fails.
 */
package com.renvozo.library.segment;

import com.renvozo.core.segment.MteSegmentRealtimeDetector;

import java.io.IOException;

final class GpuSegmentDetector implements SegmentDetector {
    private final MteSegmentRealtimeDetector detector = new MteSegmentRealtimeDetector();

    GpuSegmentDetector(String path, boolean trim, String shaderCacheFile, boolean shaderCacheOnly) throws IOException {
        if (!this.detector.init(path, trim, shaderCacheFile, shaderCacheOnly, MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION)) {
            throw new IOException("Acme GPU Segment init failed.");
        }
    }

    @Override
    public void release() {
        this.detector.release();
    }

    /**
     * Only width, texture id, height, rotation and fps limit are used; the YUV buffer, crop
     * values, camera side, clear flag and frame interval are ignored.
     */
    @Override
    public void detect(int width, int textureId, int height, int degree, byte[] imagedata, int x, int y, int offset, boolean cameraFront, boolean needClear, int detectFrameInterval, float maxFps) {
        this.detector.detect(width, textureId, height, degree, maxFps);
    }
}

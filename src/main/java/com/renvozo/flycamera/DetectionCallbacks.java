/*
 * Groups the frame type and callbacks passed between the YUV preview view and its detector.
 * FrameData carries one frame in, and FrameProcessor returns a FrameSlot for it.
 * SegmentDetectCallback reports a frame together with its orientations and its mirror and flip
 * flags.
 */
package com.renvozo.flycamera;

/**
 * What the YUV view hands its frame processor (detector) and what it reports per drawn frame.
 */
public class DetectionCallbacks {

    /** One preview frame: NV21 at the preview size, and RGBA turned upright when asked for. */
    public static class FrameData {
        public byte[] nv21Data;
        public int width;
        public int height;
        public byte[] rgbaData;
        public int rgbaWidth;
        public int rgbaHeight;
        public long timestamp;
    }

    /** Runs on the detection thread; must return a result for every frame. */
    public interface FrameProcessor {
        FrameSlot process(FrameData frameData);
    }

    public interface SegmentDetectCallback {
        void onSegmentDetect(byte[] frame, int width, int height, long timestamp, int orientation,
                             boolean frontCamera, int deviceOrientation, int displayOrientation,
                             boolean mirror, boolean flip);
    }
}

/*
 * Groups the preview renderer's frame callbacks. DetectInput carries a frame, and optionally a
 * smaller auxiliary frame, to a SegmentDetector that returns a FrameSlot. FirstFrameCallback
 * signals the first frame. SegmentCallback receives a frame with its format, rotation, offsets and
 * clamped size. The private constructor keeps the holder from being instantiated.
 */
package com.renvozo.flycamera;

/**
 * Callbacks of the preview renderer about the camera frames it receives: the first frame, the
 * frame handed to the detector, and the copy handed on for segmentation.
 */
public final class FrameCallbacks {

    private FrameCallbacks() {
    }

    /** One camera frame (and an optional smaller auxiliary frame) for the detector. */
    public static class DetectInput {
        public byte[] bytes;
        public int rotation;
        public int width;
        public int height;
        public byte[] auxBytes;
        public int auxWidth;
        public int auxHeight;
    }

    public interface FirstFrameCallback {
        void onFirstFrame();
    }

    public interface SegmentDetector {
        FrameSlot detect(DetectInput input);
    }

    public interface SegmentCallback {
        void onSegment(byte[] bytes, int format, int width, int height, int rotation, int offsetX, int offsetY,
                       int clampedWidth, int clampedHeight, int elementOffset);
    }
}

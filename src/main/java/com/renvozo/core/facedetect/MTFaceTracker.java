package com.renvozo.core.facedetect;

import android.content.Context;
import android.graphics.Rect;

import com.renvozo.core.types.FaceData;

import java.util.ArrayList;

/**
 * Follows the faces through the frames of a camera preview: each frame is searched with the faces
 * of the frame before as the starting points, until tracking is stopped.
 */
public class MTFaceTracker {

    private final Config config = new Config();
    private final FaceData lastFaces = new FaceData();

    MTFaceTracker() {
    }

    public static MTFaceTracker instance() {
        return ApplicationConfigureHolder.sharedApplicationConfigure;
    }

    public boolean faceDetect_init(Context context) {
        return FaceDetector.instance().faceDetect_init(context);
    }

    public void faceDetect_setMaxFaceCount(int maxFaces) {
        config.max_track_faces = maxFaces;
        FaceDetector.instance().faceDetect_setMaxFaceCount(maxFaces);
    }

    /**
     * Finds the faces in one frame and copies them into result.
     *
     * @param pixelFormat one of FaceDetector.PIXEL_FORMAT_
     * @param orientation EXIF orientation of the frame (1 is upright)
     */
    public synchronized void faceDetect_detect(byte[] data, int width, int height, int pixelFormat, int stride,
                                               int orientation, FaceData result) {
        FaceData found;
        if (lastFaces.getFaceCount() > 0) {
            ArrayList<Rect> rects = new ArrayList<>();
            for (int i = 0; i < lastFaces.getFaceCount() && i < config.max_track_faces; i++) {
                rects.add(lastFaces.getFaceRect(i, width, height));
            }
            found = FaceDetector.instance().faceDetect_Data_withFace(3, data, width, height, stride, pixelFormat, orientation, rects);
        } else {
            found = FaceDetector.instance().faceDetect_Data(3, data, width, height, stride, pixelFormat, orientation);
        }
        if (found == null) {
            lastFaces.clear();
        } else {
            found.copyTo(lastFaces);
        }
        if (result != null) {
            lastFaces.copyTo(result);
        }
    }

    /** Forgets the faces followed so far; the next frame is searched afresh. */
    public synchronized void faceDetect_StopTracking() {
        lastFaces.clear();
    }
}

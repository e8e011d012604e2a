/*
 * Runs face detection on preview frames and maps the found face rectangles into view coordinates
 * for a rect listener view and registered callbacks. In onCreate it registers itself as the face
 * detector of the required MTCameraPreviewManager. detectFaces runs the shared tracker on a frame
 * with an EXIF orientation derived from detectRotation, and onFaceDataReady transforms the
 * rectangles through the display rotation and previewRect before dispatching them. detectRotation
 * is recomputed when the display rotation is set or a camera is attached, and previewRect follows
 * viewport changes. Results are written into one reused FaceData object.
 */
package com.renvozo.library.camera.component.facedetect;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.facedetect.MTFaceTracker;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.MTCameraException;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectionManager extends MTCameraComponent implements MTCameraPreviewManager.FaceDetector2 {
    /**
     * Static, so one successful tracker init covers every instance; after a failure it stays true
     * and init is tried again on the next frame.
     */
    private static boolean needsTrackerInit = true;
    private final Rect previewRect = new Rect();
    private final List<FaceDetectionCallback> listeners = new ArrayList<>(10);
    private final MTFaceTracker faceTracker = MTFaceTracker.instance();
    /**
     * Passed to the tracker before each detection; starts from the Builder value until
     * setMaxFaceCount replaces it.
     */
    private int maxFaceCount = -1;
    private int viewId;
    @Nullable
    private FaceRectListener rectListener;
    /**
     * Created on the first frame that has rectangles and reused for every later frame, as is
     * tempRect.
     */
    private Matrix transformMatrix;
    private RectF tempRect;
    /**
     * Reused across detections, so each call overwrites the object returned earlier and by
     * getFaceData.
     */
    private FaceData faceData;
    /**
     * Degrees in the range 0 to 359 from updateDetectRotation; multiples of 90 select an EXIF
     * orientation.
     */
    private int detectRotation;

    private FaceDetectionManager(Builder builder) {
        maxFaceCount = builder.maxFaces;
        viewId = builder.viewId;
    }

    /**
     * Maps rectangles in place from detection-image coordinates to view coordinates. It rotates by
     * the negative display rotation and translates the result back into positive coordinates. It
     * then scales so that h spans the preview width and w the preview height, and finally offsets
     * by the preview rect's top-left corner.
     */
    @WorkerThread
    private void transformRects(List<Rect> rects, int w, int h) {
        if (rects == null || rects.isEmpty()) {
            return;
        }

        if (tempRect == null) {
            tempRect = new RectF();
        }

        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        }
        Matrix matrix = transformMatrix;
        int orientation = getDisplayRotation();
        matrix.reset();
        matrix.setRotate(-orientation);
        // For 90 degrees, rotating by -90 sends (x, y) to (y, -x), and translating by w gives (y,
        // w - x), so both axes land back within 0..h and 0..w. Rotation 0 needs no translation.
        switch (orientation) {
            case 90:
                matrix.postTranslate(0, w);
                break;
            case 180:
                matrix.postTranslate(h, w);
                break;
            case 270:
                matrix.postTranslate(h, 0);
                break;
        }

        // Example: a preview rect 1080 by 1440 at (0, 0) with w 480 and h 640 gives an x scale of
        // 1080/640 = 1.6875 and a y scale of 1440/480 = 3.
        float scaleYByX = previewRect.height() / (float) (w);
        matrix.postScale(previewRect.width() / (float) h, scaleYByX);
        matrix.postTranslate(previewRect.left, previewRect.top);
        for (int i = 0; i < rects.size(); ++i) {
            Rect rect = rects.get(i);

            if (tempRect != null && rect != null) {
                tempRect.set(rect);
                matrix.mapRect(tempRect);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel instead of truncating them.
                rect.set((int) (tempRect.left + 0.5f), (int) (tempRect.top + 0.5f), (int) (tempRect.right + 0.5f), (int) (tempRect.bottom + 0.5f));
            }
        }
    }

    /**
     * Returns null when there is no camera info. Otherwise it detects into the shared faceData,
     * rotates the result by the same EXIF value used for detection, and scales it by scale.
     */
    @WorkerThread
    private FaceData detectFaces2(@NonNull byte[] data, int w, int h, float scale) {
        if (needsTrackerInit) {
            if (faceTracker.faceDetect_init(getContext())) {
                CameraLog.debug("MTFaceDetectionManager", "Init MTFaceTracker.");
                needsTrackerInit = false;
            } else {
                needsTrackerInit = true;

                CameraLog.error("MTFaceDetectionManager", "Failed to init MTFaceTracker.");
            }
        }

        MTCamera.CameraInfo info = getCameraInfo();
        if (info != null) {
            // Example: a back camera at detectRotation 90 gets EXIF value 6, and a front camera at
            // 90 gets its mirrored counterpart 7. Any rotation that is not 0, 90, 180 or 270 falls
            // back to 1.
            int rotation = (detectRotation) % 360;
            // EXIF orientation for the detect rotation and camera facing
            int degree = 1;
            boolean backFacing = info.getFacing() == MTCamera.Facing.BACK;
            if (backFacing) {
                switch (rotation) {
                    case 0:
                        degree = 1;
                        break;
                    case 90:
                        degree = 6;
                        break;
                    case 180:
                        degree = 3;
                        break;
                    case 270:
                        degree = 8;
                        break;
                    default:
                        degree = 1;
                        break;
                }
            } else {
                switch (rotation) {
                    case 0:
                        degree = 2;
                        break;
                    case 90:
                        degree = 7;
                        break;
                    case 180:
                        degree = 4;
                        break;
                    case 270:
                        degree = 5;
                        break;
                    default:
                        degree = 1;
                        break;
                }
            }

            if (faceData == null) {
                faceData = new FaceData();
            }
            // Set on every frame, so a setMaxFaceCount call takes effect at the next detection.
            faceTracker.faceDetect_setMaxFaceCount(maxFaceCount);
            faceTracker.faceDetect_detect(data, w, h,
                    3,
                    w, degree, faceData);
            MTFaceUtils.rotateFaceDataByExifOrientation(faceData, degree);
            MTFaceUtils.scaleFaceData(faceData, scale);

            return faceData;
        }

        return null;
    }

    /**
     * Rectangles are transformed before either consumer sees them. With display rotation 0 or 180
     * the detection height is passed as w, and otherwise the detection width is, matching the axis
     * swap inside transformRects.
     */
    @WorkerThread
    private void dispatchFaces(@Nullable FaceData faceData, byte[] data,
                               int w, int h, int rotation, MTCamera.Facing facing) {
        if (faceData != null) {
            int number = faceData.getFaceCount();
            ArrayList<Rect> faceRects = faceData.getFaceRectList();

            int orientation = getDisplayRotation();
            if (orientation == 0 || orientation == 180) {
                transformRects(faceRects, faceData.getDetectHeight(), faceData.getDetectWidth());
            } else {
                transformRects(faceRects, faceData.getDetectWidth(), faceData.getDetectHeight());
            }

            if (rectListener != null) {
                // The rect listener gets null rather than an empty list when no face was found,
                // while callbacks still get the list.
                if (number == 0) {
                    rectListener.onFaceRectsDetected(null);
                } else {
                    rectListener.onFaceRectsDetected(faceRects);
                }
            }

            notifyListeners(faceData, faceRects, data, w, h, rotation, facing);
        } else {
            notifyListeners(null, null, data, w, h, rotation, facing);
        }
    }

    /**
     * Swaps 90 and 270 to reverse the display rotation's sense, then combines it with the sensor
     * orientation, mirrored for the front camera. Example: a back sensor at 90 with display 0
     * gives 90; a front sensor at 270 with display 90 (swapped to 270) gives (360 - 540 % 360) %
     * 360 = 180. Without camera info the previous value is kept.
     */
    private void updateDetectRotation() {
        int rotation = getDisplayRotation();
        MTCamera.CameraInfo info = getCameraInfo();
        if (info != null) {
            int cameraOrientation = info.getOrientation();
            if (rotation == 90) {
                rotation = 270;
            } else if (rotation == 270) {
                rotation = 90;
            }

            if (info.getFacing() == MTCamera.Facing.FRONT) {
                detectRotation = (360 - (cameraOrientation + rotation) % 360) % 360;
            } else {
                detectRotation = (cameraOrientation - rotation + 360) % 360;
            }
        }
    }

    @WorkerThread
    @Override
    public FaceData detectFaces(@NonNull byte[] data, int w, int h, float scale) {
        return detectFaces2(data, w, h, scale);
    }

    @Override
    protected void onViewportChanged(@NonNull Rect previewRect, @NonNull Rect displayRect) {
        super.onViewportChanged(previewRect, displayRect);

        // The preview rect is used as the target area for face rectangles.
        this.previewRect.set(previewRect);
    }

    /**
     * Runs on the calling worker thread and reaches callbacks in registration order.
     */
    @WorkerThread
    protected void notifyListeners(@Nullable FaceData faceData, @Nullable List<Rect> faceRects,
                                   byte[] data, int w, int h, int rotation, MTCamera.Facing facing) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onFaceDetected(faceData, faceRects, data, w, h, rotation, facing);
        }
    }

    @Override
    public void onFaceDataReady(@Nullable FaceData faceData, byte[] data, int w, int h, int rotation, MTCamera.Facing facing) {
        dispatchFaces(faceData, data, w, h, rotation, facing);
    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);

        // Frames reach this detector only through the preview manager, so creation fails with
        // MTCameraException when that component is absent.
        MTCameraPreviewManager manager = getComponent(MTCameraPreviewManager.class);
        if (manager == null) {
            throw new MTCameraException("You must add MTCameraPreviewManager into MTCamera.");
        }
        manager.setFaceDetector(this);
    }

    @Override
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        super.onCreateLayout(container, layout, savedInstanceState);

        // The view found by viewId must implement FaceRectListener, or the cast throws
        // ClassCastException; a null result leaves rectListener null and turns that output path
        // off.
        rectListener = (FaceRectListener) container.findView(viewId);
    }

    /**
     * Ignores null and already registered callbacks, and returns true only when the callback is
     * newly added.
     */
    public boolean addListener(FaceDetectionCallback callback) {
        if ((callback != null) && !listeners.contains(callback)) {
            if (listeners.add(callback)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setDisplayRotation(int orientation) {
        super.setDisplayRotation(orientation);
        // Keeps detectRotation in step with each display rotation change.
        updateDetectRotation();
    }

    public void setMaxFaceCount(int count) {
        this.maxFaceCount = count;
    }

    @Override
    protected void onCameraAttached(@NonNull MTCamera camera) {
        super.onCameraAttached(camera);
        // Recomputes the detect rotation from the opened camera, before its preview starts.
        updateDetectRotation();
    }

    @Override
    protected void onCameraReleased(@NonNull MTCamera camera) {
        super.onCameraReleased(camera);
        // Stops tracker state when the camera goes away.
        faceTracker.faceDetect_StopTracking();
    }

    /**
     * Detection is wanted when a rect listener view exists or when at least one callback asks for
     * face data; with neither, the result is false.
     */
    @Override
    public boolean isDetectEnabled() {
        if (rectListener != null) {
            return true;
        }

        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); ++i) {
                if (listeners.get(i).wantsFaceData()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    @Override
    public FaceData getFaceData() {
        return faceData;
    }

    public interface FaceDetectionCallback {
        @WorkerThread
        void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> faceRects,
                            byte[] data, int w, int h, int rotation,
                            MTCamera.Facing facing);

        boolean wantsFaceData();
    }

    /**
     * Starts with maxFaces -1 and viewId 0; build copies both into the new manager.
     */
    public static class Builder {
        private int maxFaces = -1;
        @IdRes
        private int viewId;

        public FaceDetectionManager build() {
            return new FaceDetectionManager(this);
        }
    }

    public interface FaceRectListener {
        @WorkerThread
        void onFaceRectsDetected(@Nullable List<Rect> faceRects);
    }
}

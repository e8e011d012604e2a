/*
 * Builds a camera with a preview manager and a face detector as components, hosts it in a bare
 * activity and runs it through its lifecycle to preview. A hand-made mid-gray frame is fed through
 * the shadowed camera. The test expects the detector to report zero faces and a capture request to
 * return a bitmap of the preview width whose centre pixel is the same gray. The three fields are
 * written by callbacks on other threads and polled by waitFor, so they act as the test's only
 * handshake with the camera.
 */
package com.renvozo.library.camera.component.previewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.core.types.FaceData;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;
import com.renvozo.library.camera.component.picturecorrector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The camera with the preview manager drawing its preview, as the camera screen builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class MTCameraPreviewManagerTest {
    /**
     * Set by the capture callback and polled until non-null.
     */
    private Bitmap captured;
    /**
     * Set when the camera reports that the preview has started.
     */
    private boolean firstFrame;
    /**
     * Set by the face detector's listener, even when it finds no face.
     */
    private FaceData faces;

    @Test
    public void previewStartsAndCapturedFrameComesBack() throws Exception {
        MTCameraTest.installCameras();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().setContentView(R.layout.activity_picture_corrector);
        // The capture callback is the only way the preview manager hands back a captured frame
        // here.
        MTCameraPreviewManager preview = new MTCameraPreviewManager.Builder()
                .setCaptureCallback(new MTCameraPreviewManager.CaptureCallback() {
                    @Override
                    protected void onPreviewBitmap(Bitmap bitmap, int rotation) {
                        captured = bitmap;
                    }
                }).build();
        MTCamera.Builder builder = new MTCamera.Builder(host.get(), SurfaceTexture.class, R.id.mt_camera_layout);
        builder.setPreviewStartCallback(new MTCamera.StateListener() {
            @Override
            protected void onCameraPreviewStarted(@NonNull MTCamera camera, MTCamera.CameraParams params) {
                firstFrame = true;
            }
        });
        builder.addComponent(preview);
        FaceDetectionManager detector = new FaceDetectionManager.Builder().build();
        detector.addListener(new FaceDetectionManager.FaceDetectionCallback() {
            @Override
            public void onFaceDetected(FaceData faceData, List<android.graphics.Rect> rects, byte[] data, int w, int h,
                                       int rotation, MTCamera.Facing facing) {
                faces = faceData;
            }

            @Override
            public boolean wantsFaceData() {
                return true;
            }
        });
        builder.addComponent(detector);
        final MTCamera camera = builder.build();
        // No main-thread task runs between the camera's calls, so the open cannot finish before
        // onStart and be started a second time.
        host.start().resume();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        // The renderer makes the surface texture the camera previews into.
        MTCameraTest.waitFor(() -> camera.isPreviewing() && !camera.isCameraProcessing());

        // The frame must match the size the camera actually chose, because the preview buffer is
        // sized from it.
        MTCamera.PreviewSize size = camera.getCameraInfo().getCurrentPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma and both chroma bytes at 0x80 give an opaque gray of 0x80 in each channel with no
        // colour shift, which is the pixel asserted below.
        Arrays.fill(frame, (byte) 0x80);
        shadowOf(MTCameraTest.OpenedCamera.last).invokePreviewCallback(frame);
        MTCameraTest.waitFor(() -> firstFrame && faces != null);
        // The frame went through the face detector, which finds no face in it.
        assertEquals(0, faces.getFaceCount());

        // With the flags as passed, the capture comes back through onPreviewBitmap, which sets
        // captured.
        preview.captureFrames(false, true, false, false);
        MTCameraTest.waitFor(() -> captured != null);
        assertEquals(size.width, captured.getWidth());
        // The centre pixel is read because any scaling or rotation of a uniform frame keeps it
        // gray there.
        assertEquals(0xFF808080, captured.getPixel(size.width / 2, size.height / 2));

        camera.onPause();
        camera.onStop();
        // onStop closes the camera asynchronously, so onDestroy waits for it to be closed before
        // the release is checked.
        MTCameraTest.waitFor(() -> !camera.isCameraOpened());
        camera.onDestroy();
        assertTrue(shadowOf(MTCameraTest.OpenedCamera.last).isReleased());
    }
}

/*
 * Builds MTCamera the way MTPictureCorrectorActivity does, over Robolectric's shadow cameras, and
 * checks opening, preview, flash and focus changes, switching, capture, security-program
 * reporting, errors, layout reattachment and stored orientation correction. installCameras runs
 * before each test to register a back camera and a front camera and grant the camera permission.
 * startCamera then drives the builder, the lifecycle calls and the surface. The camera works on
 * its own thread, so waitFor alternates idling the main looper with short sleeps until a condition
 * holds. Listener callbacks write into the events list and the picture field, which waitFor polls;
 * stopCamera waits for the close before destroying.
 */
package com.renvozo.library.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.renvozo.library.camera.component.SurfaceComponent;
import com.renvozo.library.camera.component.picturecorrector.R;
import com.renvozo.library.camera.util.CameraUtil;
import com.renvozo.library.camera.util.MirrorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The camera built as MTPictureCorrectorActivity builds it, over Robolectric's shadow camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class MTCameraTest {
    /**
     * Strings such as "opened BACK" or "flash torch", added by the state listener and polled by
     * waitFor.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by the capture callback; stays null until a picture arrives.
     */
    private MTCamera.PictureResult picture;

    /** A back camera (id 0) and a front camera (id 1) with flash and focus modes. */
    public static void installCameras() {
        ShadowBuild.setManufacturer("Meitu");
        // Id 0 is back-facing with orientation 90, and id 1 is front-facing with 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Opens each camera once to fill in the supported flash and focus modes, then releases
            // it so MTCamera can open it.
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("flash-mode-values", "off,auto,on,torch");
            parameters.set("focus-mode-values", "auto,continuous-picture");
            parameters.set("focus-mode", "continuous-picture");
            parameters.set("max-num-focus-areas", 1);
            camera.release();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs main-thread tasks until the condition holds; the camera thread runs on its own. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 5-second real-time deadline for the condition.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the camera thread time to post its next step to the main
            // looper.
            Thread.sleep(5);
        }
    }

    /** Hands the SurfaceView's holder to its callbacks, as the window does once it is laid out. */
    public static void createSurface(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SurfaceView) {
                ShadowSurfaceView view = shadowOf((SurfaceView) layout.getChildAt(i));
                // Reports a 720 × 1280 surface with format 0 to the holder's callbacks, and only
                // for the first SurfaceView child.
                view.getFakeSurfaceHolder().emitSurfaceChanged(0, 720, 1280);
                return;
            }
        }
        fail("no preview surface");
    }

    /** The shadow camera, remembering the device last opened so a test can feed it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static and overwritten on every open, so after a switch it holds the front camera; it is
         * never cleared between tests.
         */
        public static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            return last = ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void setUp() {
        installCameras();
    }

    /** Builds the camera as MTPictureCorrectorActivity does, on the back camera, up to preview. */
    private MTCamera startCamera(MTCameraComponent component) throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().setContentView(R.layout.activity_picture_corrector);
        MTCamera.Builder builder = new MTCamera.Builder(host.get(), SurfaceHolder.class, R.id.mt_camera_layout);
        builder.setCameraConfig(new MTCamera.CameraConfig() {
            @Override
            protected MTCamera.Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
                return MTCamera.Facing.BACK;
            }
        });
        builder.setPreviewStartCallback(new MTCamera.StateListener() {
            @Override
            protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params) {
                events.add("opened " + params.getFacing());
            }

            @Override
            protected void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
                events.add("flash " + flashMode);
            }
        });
        builder.setPictureTakenCallback(new MTCamera.CaptureListener() {
            @Override
            protected void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params, @NonNull MTCamera.PictureResult result) {
                picture = result;
            }
        });
        // The surface component is added before the test's component.
        builder.addComponent(new SurfaceComponent());
        builder.addComponent(component);
        final MTCamera camera = builder.build();
        // No main-thread task runs between the camera's calls, so the open cannot finish before
        // onStart and be started a second time.
        host.start().resume();
        // The camera's own lifecycle calls follow the host's, in create, start, resume order.
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        waitFor(() -> events.contains("opened BACK"));
        // The surface is made only after the open, so the preview has a camera to start on.
        createSurface((ViewGroup) host.get().findViewById(R.id.mt_camera_layout));
        waitFor(() -> camera.isPreviewing() && !camera.isCameraProcessing());
        return camera;
    }

    private static void stopCamera(final MTCamera camera) throws Exception {
        camera.onPause();
        camera.onStop();
        // The close happens on the camera thread, so onDestroy waits for it.
        waitFor(() -> !camera.isCameraOpened());
        camera.onDestroy();
    }

    @Test
    public void opensPreviewsSwitchesAndTakesPicture() throws Exception {
        final MTCamera camera = startCamera(new MTCameraComponent() {
        });
        assertTrue(camera.isBackFacingCameraOpened());

        assertTrue(camera.setFlashMode(MTCamera.FlashMode.TORCH));
        assertTrue(camera.setFocusMode(MTCamera.FocusMode.AUTO));
        // Flash changes are reported through the listener, so the shadow's parameters are read
        // only after the event.
        waitFor(() -> events.contains("flash torch"));
        assertEquals("torch", OpenedCamera.last.getParameters().getFlashMode());
        assertEquals(MTCamera.FocusMode.AUTO, camera.getCameraInfo().getFocusMode());

        camera.switchCamera();
        // Refused right after switchCamera, before the front camera is previewing.
        assertFalse(camera.setFlashMode(MTCamera.FlashMode.OFF));
        waitFor(() -> events.contains("opened FRONT") && camera.isPreviewing() && !camera.isCameraProcessing());
        assertTrue(camera.isFrontFacingCameraOpened());
        // FIXED is not offered, so focus falls back to the first supported mode of the priority list.
        assertTrue(camera.setFocusMode(MTCamera.FocusMode.FIXED));
        assertEquals(MTCamera.FocusMode.CONTINUOUS_PICTURE, camera.getCameraInfo().getFocusMode());

        // When the capture callback sets picture, it carries JPEG data, a crop rectangle and the
        // full-screen ratio.
        camera.takeJpegPicture(true);
        waitFor(() -> picture != null);
        assertNotNull(picture.data);
        assertNotNull(picture.cropRect);
        assertEquals(MTCamera.AspectRatio.FULL_SCREEN, picture.aspectRatio);
        stopCamera(camera);
    }

    @Test
    public void reportsInstalledSecurityProgramsWhenNoFrameArrives() throws Exception {
        final List<MTCamera.SecurityProgram> found = new ArrayList<>();
        MTCamera camera = startCamera(new MTCameraComponent() {
            @Override
            protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> programs) {
                found.addAll(programs);
            }
        });
        // Both packages are installed only after the preview is running.
        for (String name : new String[]{"com.iqoo.secure", "com.example.securitycenter"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Advances 3.5 simulated seconds with no preview frame fed to the camera, which leads to
        // the security-program report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        // Listed and installed: the security center. Listed but not installed: the phone manager.
        assertEquals(1, found.size());
        assertEquals("Security center", found.get(0).getName());
        assertEquals("com.example.securitycenter", found.get(0).getPackageName());
        stopCamera(camera);
    }

    @Test
    public void aPermissionDeniedOpenReachesComponentsAsAnError() throws Exception {
        final List<MTCamera.CameraError> errors = new ArrayList<>();
        MTCamera camera = startCamera(new MTCameraComponent() {
            @Override
            protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError e) {
                errors.add(e);
            }
        });
        // With only this package installed and no frame in 3.5 simulated seconds, the component
        // receives CAMERA_PERMISSION_DENIED.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.iqoo.secure";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertTrue(errors.contains(MTCamera.CameraError.CAMERA_PERMISSION_DENIED));
        stopCamera(camera);
    }

    @Test
    public void aLayoutMadeInCodeKeepsOneCoverOverReattach() {
        ViewGroup content = Robolectric.buildActivity(FragmentActivity.class).setup().get().findViewById(android.R.id.content);
        // Attached, detached and attached again; a single child afterwards means the second attach
        // adds no extra cover view.
        MTCameraLayout layout = new MTCameraLayout(content.getContext());
        content.addView(layout);
        content.removeView(layout);
        content.addView(layout);
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void storedCorrectionTurnsLaterPictures() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The front correction is stored as 90 degrees, and the back correction as 3 quarter
        // turns.
        CameraUtil.setImageOrientation(context, MTCamera.Facing.FRONT, 90);
        CameraUtil.setImageOrientation(context, MTCamera.Facing.BACK, 3);
        // A quarter-turn count (1 to 3) is read as that many quarter turns.
        assertEquals(90, MirrorUtils.getJpegOrientation(context, new byte[0], true, 0));
        assertEquals(270, MirrorUtils.getJpegOrientation(context, new byte[0], false, 0));
    }
}

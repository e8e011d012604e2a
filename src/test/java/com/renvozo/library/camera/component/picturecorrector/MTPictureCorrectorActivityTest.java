/*
 * Drives the picture corrector activity end to end on a shadowed camera opened for the front
 * facing. The test waits for the camera to open, gives it a surface and feeds one preview frame.
 * That frame brings up the first dialog, and the second dialog then applies one rotation and
 * finishes. It then checks that the stored front-camera orientation is 90, that the activity
 * returns RESULT_OK and finishes, and that destroying it releases the camera. Each step waits on
 * shadow state because the camera opens and previews off the main thread.
 */
package com.renvozo.library.camera.component.picturecorrector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.library.camera.util.CameraUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The picture corrector as the camera settings screen starts it: preview, shot, rotate, store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class MTPictureCorrectorActivityTest {

    /**
     * Looks a dialog up by its fragment tag and returns null while it is not yet shown, which lets
     * the waits below poll it.
     */
    private static DialogFragment dialog(MTPictureCorrectorActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void rotatesAndStoresOrientationCorrection() throws Exception {
        MTCameraTest.installCameras();
        // Clears the shared static left by any earlier test, so the wait below ends only once this
        // activity's own camera has opened.
        MTCameraTest.OpenedCamera.last = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTPictureCorrectorActivity.class)
                .putExtra("camera_facing", MTCamera.Facing.FRONT);
        // setup() runs create, start and resume, which starts the camera open with the FRONT
        // facing taken from the extra.
        ActivityController<MTPictureCorrectorActivity> controller = Robolectric.buildActivity(MTPictureCorrectorActivity.class, intent).setup();
        final MTPictureCorrectorActivity activity = controller.get();
        MTCameraTest.waitFor(() -> MTCameraTest.OpenedCamera.last != null);
        // The preview cannot start until a surface exists under the camera layout, so one is
        // created here by hand.
        MTCameraTest.createSurface((ViewGroup) activity.findViewById(R.id.mt_camera_layout));
        MTCameraTest.waitFor(() -> shadowOf(MTCameraTest.OpenedCamera.last).isPreviewing());
        // One YUV 4:2:0 frame sized for 720x1280, full luma plus half as much chroma: 720*1280*3/2
        // = 1,382,400 bytes; its arrival is what brings up the first step dialog.
        shadowOf(MTCameraTest.OpenedCamera.last).invokePreviewCallback(new byte[720 * 1280 * 3 / 2]);
        MTCameraTest.waitFor(() -> dialog(activity, "Step1DialogFragment") != null);

        assertTrue(dialog(activity, "Step1DialogFragment").getDialog().findViewById(R.id.start_correct).isShown());
        dialog(activity, "Step1DialogFragment").getDialog().findViewById(R.id.start_correct).performClick();
        MTCameraTest.waitFor(() -> dialog(activity, "Step2DialogFragment") != null);
        DialogFragment step2 = dialog(activity, "Step2DialogFragment");
        assertTrue(step2.getDialog().findViewById(R.id.correct_rotate).isShown());
        // A single rotate click, so the finish below should store exactly one 90-degree turn.
        step2.getDialog().findViewById(R.id.correct_rotate).performClick();
        assertTrue(step2.getDialog().findViewById(R.id.correct_finish).isShown());
        step2.getDialog().findViewById(R.id.correct_finish).performClick();

        // The correction is read back per facing, so this checks the value stored for FRONT and
        // not the rear camera.
        assertEquals(90, CameraUtil.getImageOrientation(activity, MTCamera.Facing.FRONT));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
        // Tearing the activity down must release the camera; the release happens asynchronously,
        // hence the wait.
        controller.pause().stop().destroy();
        MTCameraTest.waitFor(() -> shadowOf(MTCameraTest.OpenedCamera.last).isReleased());
    }
}

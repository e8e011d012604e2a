package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.mtxx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The camera, opened from the home screen's camera button by the image capture action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class ActivityCameraTest {

    @Test
    public void homeButtonOpensThePreviewOnTheAskedCamera() throws Exception {
        MTCameraTest.installCameras();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(com.renvozo.mtxx.R.id.home_camera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(ActivityCamera.class.getName(), found.get(0).activityInfo.name);

        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class, intent).setup();
        final CameraSettings camera = controller.get().getCameraSettings();
        MTCameraTest.createSurface((ViewGroup) controller.get().findViewById(R.id.camera_layout));
        MTCameraTest.waitFor(() -> camera.camera.isPreviewing() && !camera.camera.isCameraProcessing());
        // the home screen's camera asks for camera 1, the front one
        assertTrue(camera.isFrontFacing());

        controller.get().findViewById(R.id.btn_take_photo).performClick();
        assertTrue(camera.takingPicture);
        // the device is released before the next test opens one
        controller.pause().stop();
        MTCameraTest.waitFor(() -> !camera.camera.isCameraOpened());
        controller.destroy();
    }
}

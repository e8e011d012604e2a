package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The camera's video mode: the shutter records a section, and confirm opens the confirm screen on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class ActivityCameraVideoTest {
    private ActivityController<ActivityCamera> opened;

    @After
    public void closeCamera() throws Exception {
        final CameraSettings camera = opened.get().getCameraSettings();
        opened.pause().stop();
        MTCameraTest.waitFor(() -> !camera.camera.isCameraOpened());
        opened.destroy();
    }

    private static void tap(View shutter) {
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void shutterRecordsASectionAndConfirmOpensTheConfirmScreenOnIt() throws Exception {
        MTCameraTest.installCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraIntentExtra extra = CameraIntentExtra.create();
        extra.cameraMode = CameraModeUtils.MODE_VIDEO;
        opened = Robolectric.buildActivity(ActivityCamera.class, new Intent().putExtra("CameraIntentExtra", extra)).setup();
        final ActivityCamera activity = opened.get();
        final CameraSettings camera = activity.getCameraSettings();
        MTCameraTest.waitFor(() -> camera.camera.isPreviewing() && !camera.camera.isCameraProcessing());

        // the shutter's ring grows for 400 ms, then the section starts
        tap(activity.getActionButton());
        MTCameraTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return camera.isRecording();
        });
        MTCamera.PreviewSize size = camera.camera.getCameraInfo().getCurrentPreviewSize();
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        MTCameraTest.waitFor(() -> {
            shadowOf(MTCameraTest.OpenedCamera.last).invokePreviewCallback(frame);
            return ActivityCamera.getVideoController(activity).getCurrentVideoDuration() > 0;
        });
        tap(activity.getActionButton());
        MTCameraTest.waitFor(() -> !camera.getRecordedVideos().isEmpty());

        ActivityCameraTest.resetClickThrottle();
        activity.findViewById(R.id.btn_confirm_temp).performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        MTMVPlayerModel model = (MTMVPlayerModel) confirm.getSerializableExtra("player_model");
        String[] clips = camera.getRecordedVideos().toArray(new String[0]);
        assertArrayEquals(clips, model.getVideoPathList());
        assertTrue(new File(clips[0]).length() > 0);
    }
}

package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.app.video.VideoConfirmActivityTest;
import com.renvozo.app.video.cover.SetCoverActivity;
import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The camera's video mode: the shutter records a section, and confirm opens the confirm screen on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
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
        ActivityCameraTest.tap(shutter);
    }

    private static String recordSection(ActivityCamera activity) throws Exception {
        return recordSection(activity, () -> null);
    }

    /** The camera delivers preview frames, which the recorder takes into the section, until the condition holds. */
    private static void framesUntil(ActivityCamera activity, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        MTCamera.PreviewSize size = activity.getCameraSettings().camera.getCameraInfo().getCurrentPreviewSize();
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        MTCameraTest.waitFor(() -> {
            shadowOf(MTCameraTest.OpenedCamera.last).invokePreviewCallback(frame);
            return condition.call();
        });
    }

    /**
     * A tap on the shutter starts a section (its ring grows for 400 ms first), frames come, what the
     * user does while it records is done, a tap stops it.
     */
    private static String recordSection(ActivityCamera activity, java.util.concurrent.Callable<?> during) throws Exception {
        final CameraSettings camera = activity.getCameraSettings();
        final int sections = camera.getRecordedVideos().size();
        tap(activity.getActionButton());
        MTCameraTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return camera.isRecording();
        });
        // the top menu follows the recording: no Flip while a section is taken
        View flip = activity.findViewById(R.id.rotate_btn);
        assertFalse(flip.isShown());
        final long before = ActivityCamera.getVideoController(activity).getCurrentVideoDuration();
        framesUntil(activity, () -> ActivityCamera.getVideoController(activity).getCurrentVideoDuration() > before);
        during.call();
        tap(activity.getActionButton());
        MTCameraTest.waitFor(() -> camera.getRecordedVideos().size() > sections);
        assertTrue(flip.isShown());
        List<String> clips = camera.getRecordedVideos();
        return clips.get(clips.size() - 1);
    }

    /** The platform's media reader finds a 64x36 video of one second in the file, with a frame. */
    private static void describe(String video) {
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    private ActivityCamera openFromHome() throws Exception {
        opened = ActivityCameraTest.cameraFromHome();
        return opened.get();
    }

    @Test
    public void homeCameraSwitchesToVideoRecordsAndCancelsSectionsAndTheConfirmScreenSetsTheCoverAndSaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        final ActivityCamera activity = openFromHome();
        // the mode switch under the shutter: from photos to video
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
        assertEquals(1, ActivityCamera.getCaptureMode(activity));

        recordSection(activity);
        String second = recordSection(activity);
        // cancel: the first tap marks the last section, the second deletes it and its file
        ActivityCameraTest.tap(activity.findViewById(R.id.btn_cancel_temp));
        ActivityCameraTest.tap(activity.findViewById(R.id.btn_cancel_temp));
        final CameraSettings camera = activity.getCameraSettings();
        MTCameraTest.waitFor(() -> camera.getRecordedVideos().size() == 1 && !new File(second).exists());
        assertEquals(1, ActivityCamera.getVideoController(activity).getCurrentVideoSectionCount());
        recordSection(activity);
        String[] clips = camera.getRecordedVideos().toArray(new String[0]);
        assertEquals(2, clips.length);

        // what the platform's media reader finds in the recorded files
        for (String clip : clips) {
            describe(clip);
        }
        ActivityCameraTest.resetClickThrottle();
        ActivityCameraTest.tap(activity.findViewById(R.id.btn_confirm_temp));
        Intent confirmIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());
        ActivityController<VideoConfirmActivity> confirmScreen = Robolectric.buildActivity(VideoConfirmActivity.class, confirmIntent).setup();
        VideoConfirmActivity confirm = confirmScreen.get();
        try {
            // the cover button joins the two sections into one video and opens the cover screen on it
            ShadowActivity shadow = shadowOf(confirm);
            while (shadow.getNextStartedActivityForResult() != null) {
                // the screens started so far, recorded by the test runner
            }
            ActivityCameraTest.tap(confirm.findViewById(R.id.tv_set_cover));
            VideoConfirmActivityTest.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult cover = shadow.getNextStartedActivityForResult();
            String joined = cover.intent.getStringExtra("CONCAT_VIDEO_PATH");
            assertEquals(VideoConcat.getConcatOutputPath(), joined);
            assertTrue(new File(joined).length() > 0);
            describe(joined);
            SetCoverActivity coverScreen = Robolectric.buildActivity(SetCoverActivity.class, cover.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ActivityCameraTest.tap(coverScreen.findViewById(R.id.set_cover_finish));
            VideoConfirmActivityTest.idleUntil(coverScreen::isFinishing);
            shadow.receiveResult(cover.intent, shadowOf(coverScreen).getResultCode(), shadowOf(coverScreen).getResultIntent());
            ImageView coverView = confirm.findViewById(R.id.iv_video_cover);
            assertTrue(coverView.isShown());

            // save writes the video file
            ActivityCameraTest.tap(confirm.findViewById(R.id.btn_save));
            MTMVPlayerModel model = org.robolectric.util.ReflectionHelpers.getField(confirm, "playerModel");
            VideoConfirmActivityTest.idleUntil(model::hasSaveOnce);
            assertTrue(new File(model.getLastVideoSavePath()).length() > 0);
        } finally {
            confirmScreen.pause().stop().destroy();
        }
    }

    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    @Test
    public void musicPanelListsTheServedMusicOnItsFirstOpeningAndATapPreviewsIt() throws Exception {
        // the material center serves the camera music (module 503); none is stored yet
        MaterialServer server = MaterialCenterDataManagerTest.startServer(tmp.newFolder("materials"));
        ActivityController<VideoConfirmActivity> confirmScreen = null;
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ActivityCamera activity = openFromHome();
            ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
            describe(recordSection(activity));
            ActivityCameraTest.resetClickThrottle();
            ActivityCameraTest.tap(activity.findViewById(R.id.btn_confirm_temp));
            confirmScreen = Robolectric.buildActivity(VideoConfirmActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            VideoConfirmActivity confirm = confirmScreen.get();
            ActivityCameraTest.tap(confirm.findViewById(R.id.rl_adjust_music));
            RecyclerView list = confirm.findViewById(R.id.rv_music_list);
            // after "no music", the music the material center serves
            VideoConfirmActivityTest.idleUntil(() -> {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
                return list.isShown() && row != null
                        && "Song".contentEquals(((TextView) row.itemView.findViewById(R.id.tv_name)).getText());
            });
            // a tap downloads it; once it is there, a tap previews it
            FragmentMusicSelector panel = (FragmentMusicSelector) confirm.getSupportFragmentManager().findFragmentByTag("FragmentMusicSelector");
            File song = new File(MaterialCenterDataManager.getMaterialDir(2003, 2003001001L), "music.mp3");
            ActivityCameraTest.resetClickThrottle();
            ActivityCameraTest.tap(list.findViewHolderForAdapterPosition(1).itemView);
            MaterialEntity listed = (MaterialEntity) ((MusicListAdapter) list.getAdapter()).getItems().get(1);
            VideoConfirmActivityTest.idleUntil(() -> listed.getDownloadStatus() == 2);
            ActivityCameraTest.resetClickThrottle();
            ActivityCameraTest.tap(list.findViewHolderForAdapterPosition(1).itemView);
            VideoConfirmActivityTest.idleUntil(() -> FragmentMusicSelector.getMusicPlayer(panel) != null
                    && FragmentMusicSelector.getMusicPlayer(panel).isPlaying());
            assertEquals(song, new File(panel.getSelectedMusic().getName()));
        } finally {
            if (confirmScreen != null) {
                confirmScreen.pause().stop().destroy();
            }
            server.stop();
        }
    }

    @Test
    public void whileASectionRecordsTakePhotoWaitsAndTheRecordTimeGrows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityCamera activity = openFromHome();
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
        recordSection(activity, () -> {
            // the mode bar is locked: the camera stays on video, recording
            ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_photo));
            assertEquals(1, ActivityCamera.getCaptureMode(activity));
            assertTrue(activity.getCameraSettings().isRecording());
            // the top menu shows the time recorded, in tenths of a second, and it grows with the section
            TextView time = activity.findViewById(R.id.tv_record_time);
            framesUntil(activity, () -> time.isShown() && time.getText().length() > 0);
            float shown = Float.parseFloat(time.getText().toString().replace("s", ""));
            framesUntil(activity, () -> Float.parseFloat(time.getText().toString().replace("s", "")) > shown);
            return null;
        });
        // between sections the mode bar is free again
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_photo));
        assertEquals(0, ActivityCamera.getCaptureMode(activity));
    }

    @Test
    public void whileASectionRecordsTheShutterRingKeepsPulsing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityCamera activity = openFromHome();
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
        recordSection(activity, () -> {
            // the ring's fill grows away from the outer radius and back while the section records
            Object button = activity.getActionButton();
            int outer = org.robolectric.util.ReflectionHelpers.getField(button, "outerRadius");
            MTCameraTest.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(button, "currentRadius") != outer);
            return null;
        });
    }

    @Test
    public void betweenSectionsFlipFlipsTheCameraAndCloseClosesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityCamera activity = openFromHome();
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
        recordSection(activity);
        // stopped between sections More is hidden; Flip and Close keep their own places
        final MTCamera camera = activity.getCameraSettings().camera;
        ActivityCameraTest.tap(activity.findViewById(R.id.rotate_btn));
        MTCameraTest.waitFor(() -> camera.isBackFacingCameraOpened() && camera.isPreviewing() && !camera.isCameraProcessing());
        assertFalse(activity.isFinishing());
        ActivityCameraTest.tap(activity.findViewById(R.id.close_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedMicrophoneIsToldAndTheShutterIsFreeAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityCamera activity = openFromHome();
        ActivityCameraTest.tap(activity.findViewById(R.id.tv_take_video));
        tap(activity.getActionButton());
        MTCameraTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals(activity.getString(R.string.meitu_camera__selfie_set_permission_tip_audio), ShadowToast.getTextOfLatestToast());
        // no section was taken: the camera waits for one, and the next tap tries again
        assertEquals(0, activity.getRecordState());
        assertFalse(activity.getActionButton().isCapturingVideo());
        assertFalse(activity.getCameraSettings().isRecording());
    }

    @Test
    public void afterALongPressRecordsInPhotoModeATapTakesAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ActivityCamera activity = openFromHome();
        final CameraSettings camera = activity.getCameraSettings();
        assertEquals(0, ActivityCamera.getCaptureMode(activity));
        // the shutter held down records a section; let go, the section ends
        View shutter = activity.getActionButton();
        int[] at = new int[2];
        shutter.getLocationInWindow(at);
        float x = at[0] + shutter.getWidth() / 2f, y = at[1] + shutter.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        shutter.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        MTCameraTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return camera.isRecording();
        });
        framesUntil(activity, () -> true);
        shutter.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        MTCameraTest.waitFor(() -> camera.getRecordedVideos().size() == 1 && !camera.isRecording());
        // still in photo mode, a tap takes a photo
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) {
            // drops the screens started so far, so the next one is the tap's
        }
        ActivityCameraTest.resetClickThrottle();
        tap(shutter);
        MTCameraTest.waitFor(() -> shadow.peekNextStartedActivityForResult() != null && !camera.takingPicture);
        assertFalse(camera.isRecording());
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

        recordSection(activity);

        ActivityCameraTest.resetClickThrottle();
        ActivityCameraTest.tap(activity.findViewById(R.id.btn_confirm_temp));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        MTMVPlayerModel model = (MTMVPlayerModel) confirm.getSerializableExtra("player_model");
        String[] clips = camera.getRecordedVideos().toArray(new String[0]);
        assertArrayEquals(clips, model.getVideoPathList());
        assertTrue(new File(clips[0]).length() > 0);
    }
}

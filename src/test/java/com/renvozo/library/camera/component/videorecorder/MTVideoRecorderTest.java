/*
 * Records preview frames with the hardware video recorder, which sits next to a preview manager
 * and an audio processor on a camera hosted in a bare activity. startCamera builds the recorder
 * and its listener and brings the camera up to preview. Each test then starts a recording and
 * waits on the fields the listener sets, which are filled from other threads and polled. With the
 * microphone permission granted, one mid-gray frame is recorded and must appear in the output
 * file. Without the permission, the start must be refused with an error and no recording begins.
 */
package com.renvozo.library.camera.component.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.library.camera.component.picturecorrector.R;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The hardware recorder built as the camera's video controller builds it, over the preview manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTCameraTest.OpenedCamera.class)
public class MTVideoRecorderTest {
    private boolean started;
    /**
     * Starts at -1 so that waiting for 0 detects the first progress report, not the initial value.
     */
    private long progress = -1;
    /**
     * Holds the output path on success or the error code's name on failure, so both outcomes end
     * the same wait.
     */
    private String finished;
    /**
     * Created anew in each test by startCamera, since JUnit makes a fresh instance per test
     * method.
     */
    private MTVideoRecorder recorder;

    /** Builds the recorder as the camera's video controller does, and the camera up to preview. */
    private MTCamera startCamera() throws Exception {
        MTCameraTest.installCameras();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().setContentView(R.layout.activity_picture_corrector);
        // The recorder is added as a component below, after the preview manager and audio
        // processor it records from.
        recorder = new MTVideoRecorder.Builder().setMode(1).setEnabled(false)
                .setListener(new MTVideoRecorder.RecordListener() {
                    @Override
                    public void onProgress(long millis) {
                        progress = millis;
                    }

                    @Override
                    public void onRecordStart() {
                        started = true;
                    }

                    @Override
                    public void onRecordFinish(String output, boolean isMaxRecordTimeReached) {
                        finished = output;
                    }

                    @Override
                    public void onRecordError(MTVideoRecorder.ErrorCode errorCode) {
                        finished = errorCode.name();
                    }
                }).build();
        MTCamera.Builder builder = new MTCamera.Builder(host.get(), SurfaceTexture.class, R.id.mt_camera_layout);
        builder.addComponent(new MTCameraPreviewManager.Builder().build());
        builder.addComponent(new MTAudioProcessor());
        builder.addComponent(recorder);
        final MTCamera camera = builder.build();
        // No main-thread task runs between the camera's calls, so the open cannot finish before
        // onStart and be started a second time.
        host.start().resume();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        MTCameraTest.waitFor(() -> camera.isPreviewing() && !camera.isCameraProcessing());
        return camera;
    }

    /**
     * Pauses and stops, waits for the asynchronous close, then destroys, so onDestroy never runs
     * on a camera that is still open.
     */
    private static void stopCamera(final MTCamera camera) throws Exception {
        camera.onPause();
        camera.onStop();
        MTCameraTest.waitFor(() -> !camera.isCameraOpened());
        camera.onDestroy();
    }

    @Test
    public void recordStartStopWritesPreviewFramesToFile() throws Exception {
        // The audio processor needs the microphone permission; without it the recorder refuses to
        // start, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final MTCamera camera = startCamera();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp");
        // The directory path ends in a separator, so it joins with the file name into
        // cache/temp/clip.mp4, which the assertion below expects back.
        recorder.newRecordParams(dir.getPath() + File.separator).setSequenceId(1).setFileName("clip.mp4")
                .setMaxDuration(10000).start();
        MTCameraTest.waitFor(() -> started);
        MTCamera.PreviewSize size = camera.getCameraInfo().getCurrentPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        shadowOf(MTCameraTest.OpenedCamera.last).invokePreviewCallback(frame);
        // Progress 0 is the report for the first frame written, so the frame fed above has reached
        // the recorder before it is stopped.
        MTCameraTest.waitFor(() -> progress == 0);
        recorder.stopRecord();
        MTCameraTest.waitFor(() -> finished != null);

        // The frame went into the file beside the microphone's audio (silence here).
        assertEquals(new File(dir, "clip.mp4").getPath(), finished);
        int frameBytes = 0;
        // Counts every 0x80 byte in the output; the test expects exactly frame.length of them, so
        // the raw frame was written once and nothing else in the file, silence included, adds such
        // a byte.
        for (byte b : Files.readAllBytes(new File(finished).toPath())) {
            frameBytes += b == (byte) 0x80 ? 1 : 0;
        }
        assertEquals(frame.length, frameBytes);
        stopCamera(camera);
    }

    @Test
    public void withoutMicrophonePermissionRecordingIsRefused() throws Exception {
        final MTCamera camera = startCamera();
        // No permission was granted in this test, so start() must report AUDIO_PERMISSION_DENIED
        // through onRecordError.
        recorder.newRecordParams(RuntimeEnvironment.getApplication().getCacheDir().getPath()).start();
        MTCameraTest.waitFor(() -> finished != null);
        assertEquals("AUDIO_PERMISSION_DENIED", finished);
        // Neither the start callback nor the recording state may show a started recording after
        // the refusal.
        assertFalse(started || recorder.isRecording());
        stopCamera(camera);
    }
}

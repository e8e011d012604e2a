/*
 * Receives the capture button's events and drives the ActivityCamera's camera and video
 * controllers: a press takes a photo in mode 0, and the video start, progress, stop, finish and
 * error events keep section durations, the record state and the remaining-time limit in step.
 * lastProgress turns the recorder's cumulative progress into increments. onVideoStop copies
 * lastProgress into pausedProgress, so a later error knows whether a stopped section can be
 * restored. A remainder of 10 ms or less counts as the limit being reached on the start, error and
 * finish paths.
 */
package com.renvozo.app.meitucamera;

import android.support.annotation.Nullable;

import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;

import java.util.List;

/**
 * Bridges the capture button to the camera and video controllers. Capture mode 0 takes photos and
 * mode 1 records video. Record state 1 means recording, and 2 and 0 count as not recording.
 */
class CaptureButtonListener implements CameraActionButton.CameraButtonListener {
    /**
     * lastProgress is the last cumulative progress reported for the current section.
     * pausedProgress keeps that value after a stop, so an error can tell whether a finished
     * section exists.
     */
    long lastProgress;
    long pausedProgress;
    /**
     * One Runnable is made in the constructor, so removeCallbacks in onVideoStop finds the exact
     * instance that postDelayed queued.
     */
    Runnable stopCheckTask;
    final ActivityCamera activity;

    CaptureButtonListener(ActivityCamera camera) {
        this.activity = camera;
        // Both counters start at 0, so the first progress report is added whole; for example a
        // first report of 300 adds 300.
        this.lastProgress = 0L;
        this.pausedProgress = 0L;
        this.stopCheckTask = ControllerCallRunnable.create(this);
    }

    // Called from the runnable classes created for this listener: a long press closes the menus over the preview.
    static void resetPreviewState(CaptureButtonListener listener) {
        listener.activity.getMenuSwitcher().dismissMenus(true, false);
    }

    @Override
    public void onCapturePhoto() {
        // Presses that CallThrottle reports as repeated are dropped before anything else.
        if (!CallThrottle.isRepeatedCall()) {
            Debug.log("ActivityCamera", "onCapturePhoto");
            // Only mode 0 with a camera controller takes a picture; when takePicture refuses, its
            // false result is ignored here.
            if (ActivityCamera.getCaptureMode(this.activity) == 0 && ActivityCamera.getCameraController(this.activity) != null) {
                ActivityCamera.getCameraController(this.activity).takePicture();
            }
        }

    }

    @Override
    public void onProgress(long progress) {
        Debug.log("ActivityCamera", "onCaptureVideoProgressUpdate: " + progress);
        // Reports that arrive outside video mode, or with no video controller, are not counted.
        if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getCaptureMode(this.activity) == 1) {
            // Progress is cumulative per section, so only the difference is added. For example,
            // reports of 300 then 500 add 300 and then 200.
            ActivityCamera.getVideoController(this.activity).addRecordedDuration(progress - this.lastProgress);
            // The top menu is looked up by tag and cast without a null check, so it must be
            // attached while recording.
            ActivityCamera.getVideoController(this.activity).refreshProgress();
            ((TopMenuFragment) this.activity.getSupportFragmentManager().findFragmentByTag("FragmentTopMenu")).updateRecordTime();
        }

        // Updated even when the duration is not counted, so the next difference never covers an
        // ignored stretch.
        this.lastProgress = progress;
    }

    @Override
    public void onRecordError(MTVideoRecorder.ErrorCode code) {
        if (ActivityCamera.getVideoController(this.activity) != null) {
            // Whatever the error, the current section is paused and the progress refreshed first.
            ActivityCamera.getVideoController(this.activity).pauseSection();
            ActivityCamera.getVideoController(this.activity).refreshProgress();
        }

        // A missing audio permission only marks the denial and shows a tip. The section is already
        // paused above.
        if (code == MTVideoRecorder.ErrorCode.AUDIO_PERMISSION_DENIED) {
            // This branch leaves the record state unchanged.
            ActivityCamera.getPermissionHelper(this.activity).markDenied();
            if (ActivityCamera.getCameraController(this.activity) != null) {
                ActivityCamera.getCameraController(this.activity).showPermissionTip((List)null, R.string.meitu_camera__selfie_set_permission_tip_audio);
            }
        } else {
            // With no recorded section the activity is told and, unlike the branch below, the
            // record state is not set to 2.
            if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null && ActivityCamera.getVideoController(this.activity).getRecorder().getCurrentVideoSectionCount() == 0) {
                this.activity.onNoVideoSection();
            } else {
                // 10 ms or less remaining is treated as full, so the recording is finished instead
                // of resuming.
                if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null && ActivityCamera.getVideoController(this.activity).getRecorder().getRemainDuration() <= 10L) {
                    // For example, 8 ms left finishes the recording, while 11 ms left falls to the
                    // branch below.
                    this.activity.finishRecording();
                } else if (ActivityCamera.getVideoController(this.activity) != null) {
                    // A nonzero pausedProgress means an earlier section was stopped cleanly, so
                    // that section is restored. Otherwise the controller starts over.
                    if (this.pausedProgress > 0L) {
                        // The progress is refreshed after the restore, so it shows the restored
                        // length.
                        ActivityCamera.getVideoController(this.activity).restoreLastSection();
                        ActivityCamera.getVideoController(this.activity).refreshProgress();
                    } else {
                        ActivityCamera.getVideoController(this.activity).reset();
                    }
                }

                // Both the finished and the resumed paths end in state 2, so a following
                // onVideoStop does nothing.
                this.activity.setRecordState(2);
            }

        }
    }

    @Override
    public void onRecordFinish(boolean success) {
        Debug.log("ActivityCamera", "onEncodeStop");
        // Encoding can end at the length limit without a stop signal, so the remaining time is
        // checked here to close out the recording.
        if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null && ActivityCamera.getVideoController(this.activity).getRecorder().getRemainDuration() <= 10L) {
            // State 2 is set before finishing, so a stop that arrives afterwards skips the stop
            // path.
            this.activity.setRecordState(2);
            this.activity.finishRecording();
        }

    }

    @Override
    public boolean onZoom(float value) {
        // The activity handles the zoom and its answer is returned unchanged.
        return this.activity.handleZoom(value);
    }

    @Override
    public void onVideoStart() {
        // Runs before the limit check, so it happens even when no section will start.
        this.activity.prepareVideoCapture();
        // The remaining duration is logged only when a video controller exists.
        if (ActivityCamera.getVideoController(this.activity) != null) {
            Debug.log("ActivityCamera", "signalCaptureVideoStart--->  " + ActivityCamera.getVideoController(this.activity).getRemainingDuration());
            // The same 10 ms threshold as the error and encode paths keeps a near-empty remainder
            // from starting a section.
            if (ActivityCamera.getVideoController(this.activity).getRemainingDuration() <= 10L) {
                // Returns before the camera starts and before the counters are reset.
                this.activity.onRecordLimitReached();
                this.activity.finishRecording();
                return;
            }

            // State 1 is set before the section starts, so onVideoStop treats the recording as
            // running from here on.
            this.activity.setRecordState(1);
            ActivityCamera.getVideoController(this.activity).startSection();
            ActivityCamera.getVideoController(this.activity).refreshProgress();
        }

        if (ActivityCamera.getCameraController(this.activity) != null) {
            if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null) {
                // The camera section gets the recorder's remaining time as its limit; for example,
                // 4200 ms left lets it run at most 4200 ms.
                ActivityCamera.getCameraController(this.activity).startRecording(ActivityCamera.getVideoController(this.activity).getRecorder().getRemainDuration());
            } else {
                // Falls back to a 15000 ms limit when there is no recorder to report the time
                // left.
                ActivityCamera.getCameraController(this.activity).startRecording(15000L);
            }
        }

        // Both counters reset so that progress in the new section starts from zero.
        this.lastProgress = 0L;
        this.pausedProgress = 0L;
    }

    @Override
    public void onVideoStop() {
        Debug.log("ActivityCamera", "signalCaptureVideoStop");
        // Drops any pending re-check, so a repeated stop leaves at most one check queued.
        this.activity.getUiHandler().removeCallbacks(this.stopCheckTask);
        // Only state 1, or any value other than 0 and 2, goes on to stop.
        if (this.activity.getRecordState() != 2 && this.activity.getRecordState() != 0) {
            // While the camera is still recording but the recorder reports no time left, the stop
            // is retried every 20 ms until the camera's recording flag clears.
            if ((ActivityCamera.getCameraController(this.activity) != null && ActivityCamera.getCameraController(this.activity).isRecording()) && ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null && ActivityCamera.getVideoController(this.activity).getRecorder().getRemainDuration() <= 0L) {
                Debug.log("ActivityCamera", "signalCaptureVideoStop postDelayed");
                this.activity.getUiHandler().postDelayed(this.stopCheckTask, 20L);
            } else {
                Debug.log("ActivityCamera", "signalCaptureVideoStop begin");
                // State 2 is set first, so later callbacks see the recording as stopped while the
                // camera and controller wind down.
                this.activity.setRecordState(2);
                if (ActivityCamera.getCameraController(this.activity) != null) {
                    ActivityCamera.getCameraController(this.activity).stopRecording();
                }

                if (ActivityCamera.getVideoController(this.activity) != null) {
                    ActivityCamera.getVideoController(this.activity).pauseSection();
                    ActivityCamera.getVideoController(this.activity).refreshProgress();
                    Debug.log("DRQ", "all time is " + ActivityCamera.getVideoController(this.activity).getRecorder().getCurrentVideoDuration());
                }

                // The section count is read after pauseSection, so a stop that left no section at
                // all is reported.
                if (ActivityCamera.getVideoController(this.activity) != null && ActivityCamera.getVideoController(this.activity).getRecorder() != null && ActivityCamera.getVideoController(this.activity).getRecorder().getCurrentVideoSectionCount() == 0) {
                    this.activity.onNoVideoSection();
                }

                // Keeps the progress of the section just stopped, for use by onRecordError.
                this.pausedProgress = this.lastProgress;
                // Cleared so the next section's first report is added whole.
                this.lastProgress = 0L;
            }

        }
    }

    @Override
    public void onRecordStart() {
        // Only logs; sections and the record state are set up in onVideoStart.
        Debug.log("ActivityCamera", "onEncodeStart");
    }

    @Override
    public void onLongPressStart() {
        // The menus are closed through runOnUiThread, which runs the task at once when already on
        // the UI thread and otherwise posts it there.
        this.activity.runOnUiThread(PreviewDismissRunnable.create(this));
    }

    @Override
    @Nullable
    public CountdownController getCountdownController() {
        // Null when the activity has no camera controller, or when that controller has no
        // countdown controller.
        return ActivityCamera.getCameraController(this.activity) != null ? ActivityCamera.getCameraController(this.activity).getCountdownController() : null;
    }
}

/*
 * Records camera preview frames and processed audio into a video file through the softrecord
 * MediaRecorder, cropped to the on-screen display area. startRecord configures and starts the
 * recorder and moves the state from NORMAL to PREPARED. The recorder's onRecordBegan callback
 * moves it to WRITING and opens the data gate. onPictureData and writeAudioFrame then push
 * timestamped data until stopRecord moves the state to FINISHING. onRecordEnded or
 * onRecordCanceled return it to NORMAL. State changes are guarded by the object's own monitor, the
 * data gate and stream timestamps by dataLock, and listener callbacks and focus changes run
 * through postTask.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.media.mediarecord.softrecord.MediaRecorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Built only through the package-private Builder constructor; onCreate must run before
 * startRecord, because it looks up the audio component and calls init on the recorder.
 */
public class SoftwareVideoRecorder extends MTVideoRecorder
        implements MTAudioProcessor.AudioDataListener, MediaRecorder.MediaRecorderListener {
    private static final String TAG = "MTVideoRecorderSoftware";

    /**
     * 录制状态
     */
    private static final int STATE_NORMAL = 0;
    /**
     * Set once startRecord has prepared and started the recorder; data is not yet accepted until
     * onRecordBegan arrives.
     */
    private static final int STATE_PREPARED = 1;
    /**
     * Frames are being accepted; only in this state does stopRecord actually stop the recorder.
     */
    private static final int STATE_WRITING = 2;
    /**
     * A stop is in progress on a worker thread; further stopRecord calls do nothing until an end,
     * cancel or error callback resets the state to NORMAL.
     */
    private static final int STATE_FINISHING = 3;

    @IntDef({STATE_NORMAL, STATE_PREPARED, STATE_WRITING, STATE_FINISHING})
    @Retention(RetentionPolicy.SOURCE)
    private @interface State {
    }

    /**
     * Guards writingData, the stream start times, elapsedTime and every writeData call, so once
     * stopWriting returns no frame is handed to the recorder.
     */
    private final Object dataLock = new Object();

    private MTAudioProcessor audioProcessor;

    /**
     * Created eagerly, initialized in onCreate and released in onDestroy.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    /**
     * Stays null unless enableVideoFocus ran with an open camera and camera info, in which case
     * restoreVideoFocus has nothing to restore.
     */
    private MTCamera.FocusMode savedFocusMode;

    /**
     * Whether video and audio data are being written.
     */
    private boolean writingData;
    /**
     * -1 until the first frame of that stream arrives; that frame's wall-clock time becomes the
     * origin, so each stream's timestamps start at 0 independently.
     */
    private long audioStartTime;
    private long videoStartTime;
    /**
     * Milliseconds since the first video frame; onRecordEnded compares it with maxRecordTime to
     * report whether the limit was hit.
     */
    private long elapsedTime;
    /**
     * Real-time limit, equal to the maximum duration times the record speed; for example, 10000 at
     * speed 2 gives 20000 of wall-clock recording.
     */
    private long maxRecordTime;
    private int videoMinSide;
    private int videoMaxSide;
    private String outputFile;

    @State
    private int state = STATE_NORMAL;
    /**
     * Set when stopRecord arrives while still PREPARED; it is replayed by checkPendingStop once
     * the first video frame is written.
     */
    private boolean stopPending;
    private MTVideoRecorder.RecordParams recordParams;
    /**
     * Becomes true only when writeData returns 1 for a video frame; it is reset on finish and on
     * error.
     */
    private boolean firstFrameWritten;
    /**
     * Decided per recording in startRecord; it zeroes the audio parameters in configureOutput and
     * lets writeAudioFrame return without taking dataLock.
     */
    private boolean audioEnabled;

    private RecordListener recordListener;

    /**
     * Gets the same callbacks as recordListener, plus onSecondaryProgress with the same progress
     * value.
     */
    private RecordListenerAdapter extraListener;

    /**
     * Builder constructor;
     *
     * @param builder a {@link Builder} object.
     */
    SoftwareVideoRecorder(Builder builder) {
        recordListener = builder.listener;
        extraListener = builder.adapter;
    }

    /**
     * CHANNEL_IN_STEREO gives 2 channels; every other configuration is treated as mono.
     */
    private int channelCount(MTAudioProcessor audioProcessor) {
        switch (audioProcessor.getChannelConfig()) {
            case CHANNEL_IN_STEREO:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Returns false without touching the recorder if the layout, camera info or preview size is
     * missing; otherwise it sets crop, rotation, output size, file, rates and audio on the
     * recorder and stores the derived fields used later.
     */
    private boolean configureOutput(MediaRecorder mediaRecorder, RecordParams params) {
        MTCameraLayout layout = getLayout();
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (layout == null || cameraInfo == null) {
            return false;
        }

        MTCamera.PreviewSize previewSize = cameraInfo.getCurrentPreviewSize();
        if (previewSize == null) {
            return false;
        }
        // The rect is in unit surface coordinates (0 to 1), since it is later scaled by the
        // preview size.
        RectF displayRect = layout.getDisplayRectOnSurface();

        // Transform the display rect to preview size in which recording would happen.
        RectF recordRect = new RectF();
        Matrix matrix = new Matrix();
        int previewRotation = cameraInfo.getOrientation();
        // Rotating the unit rect by -90 puts y into [-1,0] and by -270 puts x into [-1,0], so the
        // offset of 1 moves it back into [0,1]. For example, at orientation 90 the rect (0, 0.25,
        // 1, 0.75) becomes (0.25, 0, 0.75, 1).
        float leftOffset = previewRotation == 270 ? 1 : 0;
        float topOffset = previewRotation == 90 ? 1 : 0;
        matrix.setRotate(-previewRotation);
        matrix.postTranslate(leftOffset, topOffset);
        matrix.mapRect(recordRect, displayRect);

        // Recording parameters.
        int previewW = previewSize.width;
        int previewH = previewSize.height;

        // Continuing that example with a 1280x720 preview, the crop is x=320, y=0, width 640,
        // height 720, truncated by the int casts.
        int recordX = (int) (recordRect.left * previewW);
        int recordY = (int) (recordRect.top * previewH);
        int recordWidth = (int) (recordRect.width() * previewW);
        int recordHeight = (int) (recordRect.height() * previewH);

        int videoRecordRotation;
        int recordOrientation = params.getOrientation();
        int displayRotation = getDisplayRotation();
        // For example, a back camera at orientation 90 with display rotation 0 gives 90, and a
        // front camera at 270 with display rotation 90 gives 180.
        if (cameraInfo.getFacing() == MTCamera.Facing.FRONT) {
            videoRecordRotation = (cameraInfo.getOrientation() - displayRotation + 360) % 360;
        } else {
            videoRecordRotation = (cameraInfo.getOrientation() + displayRotation) % 360;
        }
        // -1 means no record orientation was set.
        if (recordOrientation != -1) {
            // Adds the requested orientation relative to 90, minus the display rotation. For
            // example, rotation 90, recordOrientation 0 and display 0 give (90 + 270 + 360) % 360
            // = 0.
            int displayCompansate = 360 - displayRotation;
            videoRecordRotation = (videoRecordRotation + ((recordOrientation - 90 + 360) % 360 + displayCompansate)) % 360;
        }

        int videoWidth;
        int videoHeight;
        // A zero requested dimension means the crop size is used as is; otherwise the longer
        // requested side becomes the width and the shorter the height.
        if (params.getVideoWidth() == 0 || params.getVideoHeight() == 0) {
            videoWidth = recordWidth;
            videoHeight = recordHeight;
        } else {
            videoWidth = Math.max(params.getVideoWidth(), params.getVideoHeight());
            videoHeight = Math.min(params.getVideoWidth(), params.getVideoHeight());
        }
        // Swaps unless no orientation was requested on a 0 or 180 display, or the requested
        // orientation is 90 or 270. For example, 1280x720 with recordOrientation 0 becomes width
        // 720, height 1280.
        if (!(recordOrientation == -1 && (displayRotation == 0 || displayRotation == 180))
                && recordOrientation != 90 && recordOrientation != 270) {
            int tmp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmp;
        }
        /*
         * Workaround: 前置摄像头下图像上下颠倒时，此处增加了一个补偿，
         * 可以通过 RecordParams 的反转参数控制
         */
        if (cameraInfo.getFacing() == MTCamera.Facing.FRONT && params.isVideoReverse()) {
            // The negated height, passed through setOutVideoParam, is what carries this flip into
            // the recorder.
            videoHeight = -videoHeight;
        }

        // Output path and output format
        String outputPath = prepareVideoPath(params.getVideoDir(), params.getVideoName());
        mediaRecorder.setInVideoParam(previewSize.width, previewSize.height, 4);
        mediaRecorder.setCropRegion(recordX, recordY, recordWidth, recordHeight);
        mediaRecorder.setVideoRotate(videoRecordRotation);
        // Height is passed first, so after the swap example above the recorder receives (1280,
        // 720).
        mediaRecorder.setOutVideoParam(videoHeight, videoWidth);
        mediaRecorder.setRecordFile(outputPath);
        // The bitrate is divided by 1024; for example, 4194304 becomes 4096.
        mediaRecorder.setVideoBitRate(params.getVideoBitrate() / 1024);
        mediaRecorder.setRecordRate(params.getRecordSpeed());
        // When audio is disabled, rate, channel count and sample size are all passed as 0.
        int channelCount = audioEnabled ? channelCount(audioProcessor) : 0;
        int bitrate = audioEnabled ? audioBitrate(audioProcessor) : 0;
        int sampleSize = audioEnabled ? audioSampleSize(audioProcessor) : 0;
        mediaRecorder.setInAudioParam(bitrate, channelCount, sampleSize);
        mediaRecorder.setOutAudioParam(bitrate, channelCount, sampleSize);

        // Video frame interval. We always assume that the frame rate is 30fps.
        int videoFrameInterval = params.getFrameRate();
        if (videoFrameInterval != -1) {
            // Integer division by 33; for example, a value of 2000 yields 60.
            mediaRecorder.setKeyFrameInterval(videoFrameInterval / 33);
        }

        videoMinSide = Math.min(videoWidth, videoHeight);
        videoMaxSide = Math.max(videoWidth, videoHeight);
        outputFile = outputPath;
        maxRecordTime = (long) (params.getMaxDuration() * params.getRecordSpeed());

        return true;
    }

    /**
     * The sample rate is what gets passed as the first audio parameter to the recorder.
     */
    private int audioBitrate(MTAudioProcessor audioProcessor) {
        return audioProcessor.getSampleRate();
    }

    /**
     * Both branches give 2 bytes per sample.
     */
    private int audioSampleSize(MTAudioProcessor audioProcessor) {
        switch (audioProcessor.getAudioFormat()) {
            case ENCODING_PCM_16BIT:
                return 2;
            default:
                return 2;
        }
    }

    /**
     * 开启视频录制时设置为视频对焦模式
     */
    @MainThread
    private void enableVideoFocus() {
        // Runs from a posted task after recording begins; the current focus mode is saved only if
        // the camera is open and its info is available.
        MTCamera camera = getCamera();
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (camera.isCameraOpened() && cameraInfo != null) {
            savedFocusMode = cameraInfo.getFocusMode();
            camera.setFocusMode(MTCamera.FocusMode.CONTINUOUS_VIDEO);
        }
    }

    /**
     * 结束录制时设置为原对焦模式
     */
    @MainThread
    private void restoreVideoFocus() {
        MTCamera camera = getCamera();
        if (camera.isCameraOpened() && savedFocusMode != null) {
            camera.setFocusMode(savedFocusMode);
        }
    }

    /**
     * Start to write data.
     */
    private void startWriting() {
        // Taking dataLock means a frame already inside onPictureData or writeAudioFrame finishes
        // before the flag changes.
        synchronized (dataLock) {
            CameraLog.debug(TAG, "Start write data.");
            writingData = true;
        }
    }

    /**
     * Stop to write data.
     */
    private void stopWriting() {
        synchronized (dataLock) {
            CameraLog.debug(TAG, "Stop write data.");
            writingData = false;
        }
    }

    /**
     * Audio processor lifecycle callbacks are ignored; recording state follows the MediaRecorder
     * callbacks only.
     */
    @Override
    public void onAudioRecordStart() {

    }

    @Override
    public void onAudioRecordStop() {

    }

    @Override
    public void onAudioRecordError() {

    }

    /**
     * Called from onPictureData while dataLock is held; the listeners run later through postTask,
     * and the log line is throttled to once per 1000 ms.
     */
    protected void dispatchRecordUpdate(final long timeMillisecond) {
        CameraLog.debugThrottled(TAG, "onRecordUpdate() called with: timeMillisecond = [" + timeMillisecond + "]", 1000L);
        if (recordListener != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    recordListener.onProgress(timeMillisecond);
                }
            });
        }

        if(extraListener != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    extraListener.onProgress(timeMillisecond);
                    extraListener.onSecondaryProgress(timeMillisecond);
                }
            });
        }
    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);

        // Initialize audioProcessor
        audioProcessor = getComponent(MTAudioProcessor.class);
        if (audioProcessor == null) {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
        audioProcessor.setAudioDataListener(this);

        mediaRecorder.init();
        mediaRecorder.setListener(this);
    }

    /**
     * Listeners always receive UNKNOWN, whatever code is passed; writing is stopped before the
     * state is reset so no further frames reach the recorder.
     */
    protected void onRecordError(final MTVideoRecorder.ErrorCode error) {
        synchronized (this) {
            CameraLog.error(TAG, "onRecordError() called with: error = [" + error + "]");
            stopWriting();
            state = STATE_NORMAL;
            firstFrameWritten = false;
            postTask(new Runnable() {
                @Override
                public void run() {
                    restoreVideoFocus();
                    if (recordListener != null) {
                        recordListener.onRecordError(MTVideoRecorder.ErrorCode.UNKNOWN);
                    }
                    if (extraListener != null) {
                        extraListener.onRecordError(ErrorCode.UNKNOWN);
                    }
                }
            });
        }
    }

    @Override
    public void startRecord(final MTVideoRecorder.RecordParams params) {
        synchronized (this) {
            if (getCameraInfo() == null || state != STATE_NORMAL || !getCamera().isPreviewing()) {
                return;
            }

            MTAudioProcessor audioProcessor = this.audioProcessor;
            // Silent audio takes precedence over the permission check. If permission is denied and
            // muting is not allowed, the error is posted and nothing is started. Otherwise audio
            // is disabled.
            if (params.isRecordAudio() && params.isSilentAudio()) {
                audioEnabled = true;
                audioProcessor.setSilent(params.isSilentAudio());
            } else if (params.isRecordAudio() && audioProcessor.isAudioPermissionGranted()) {
                // Use audio processor as audio source.
                audioEnabled = true;
                audioProcessor.setSilent(false);
                mediaRecorder.setAudioDelay(params.getAudioDelay());
            } else if (params.isRecordAudio() && !params.isMuteWhenAudioPermissionDenied()) {
                if (recordListener != null) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            recordListener.onRecordError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                if (extraListener != null) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            extraListener.onRecordError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                return;
            } else {
                audioEnabled = false;
            }

            audioStartTime = -1;
            videoStartTime = -1;
            firstFrameWritten = false;

            // Stored before configuring, because onPictureData reads the record speed from it for
            // every frame.
            this.recordParams = params;

            if (!configureOutput(mediaRecorder, params)) {
                CameraLog.error(TAG, "Failed to config output video.");
                return;
            }
            if (mediaRecorder.prepare() != 0) {
                CameraLog.error(TAG, "Failed to prepare MediaRecorder.");
                return;
            }

            // Start record.
            int result = mediaRecorder.start();
            if (result != 0) {
                // Start failed.
                CameraLog.error(TAG, "Failed to start record.");
                return;
            }

            CameraLog.debug(TAG, "startRecord() called with: params = [" + params + "]");
            // WRITING is reached only when the recorder calls onRecordBegan, which leads to
            // onRecordStart.
            state = STATE_PREPARED;
        }
    }

    @Override
    public void onRecordBegan(MediaRecorder mediaRecorder) {
        onRecordStart();
    }

    @Override
    public void onRecordProgress(MediaRecorder mediaRecorder, int stateCode) {
        CameraLog.debug(TAG, "MediaRecordProgressChanged() called with: " +
                "mediaRecorder = [" + mediaRecorder + "], stateCode = [" + stateCode + "]");
    }

    /**
     * Resets the state to NORMAL, so a new startRecord is accepted immediately; focus is restored
     * and listeners are notified on the posted task.
     */
    protected void onRecordFinish(final String videoFile, final boolean ixMaxRecordTime) {
        synchronized (this) {
            CameraLog.debug(TAG, "onRecordFinish() called with: videoFile = [" + outputFile + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");
            state = STATE_NORMAL;
            firstFrameWritten = false;
            postTask(new Runnable() {
                @Override
                public void run() {
                    restoreVideoFocus();
                    if (recordListener != null) {
                        recordListener.onRecordFinish(videoFile, ixMaxRecordTime);
                    }
                    if(extraListener != null) {
                        extraListener.onRecordFinish(videoFile, ixMaxRecordTime);
                    }
                }
            });
        }
    }

    @Override
    protected void onPictureData(byte[] data) {
        boolean reachedMax = false;
        synchronized (dataLock) {
            if (!writingData) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            videoStartTime = videoStartTime == -1 ? currentTimeMillis : videoStartTime;
            elapsedTime = currentTimeMillis - videoStartTime;
            int result = mediaRecorder.writeData(data, data.length, 0, elapsedTime);
            // A stop requested while PREPARED is carried out here, so such a recording still
            // contains at least one written frame.
            if (!firstFrameWritten && result == 1) {
                firstFrameWritten = true;
                checkPendingStop();
            }
            // Progress is in output time, not wall-clock time; for example, 3000 ms elapsed at
            // speed 1.5 reports 2000.
            long percentage = (long) (elapsedTime / recordParams.getRecordSpeed());
            dispatchRecordUpdate(percentage);
            if (elapsedTime >= maxRecordTime) {
                // Called after dataLock is released. After the first call, state is FINISHING, so
                // later frames no longer trigger a second stop.
                reachedMax = true;
            }
        }
        if (reachedMax) {
            stopRecord();
        }
    }

    @Override
    public void writeAudioFrame(byte[] data, int size, int channel) {
        if (!audioEnabled) {
            return;
        }
        synchronized (dataLock) {
            if (!writingData) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            audioStartTime = audioStartTime == -1 ? currentTimeMillis : audioStartTime;
            mediaRecorder.writeData(data, size, 1, currentTimeMillis - audioStartTime);
        }
    }

    @Override
    public void onRecordEnded(MediaRecorder mediaRecorder) {
        // Notify the record finished.
        onRecordFinish(outputFile, elapsedTime >= maxRecordTime);
    }

    @Override
    public void onRecordCanceled(MediaRecorder mediaRecorder) {
        CameraLog.debug(TAG, "MediaRecordProgressCanceled() called with: mediaRecorder = [" + mediaRecorder + "]");
        // A cancel is treated as an error: the state returns to NORMAL and listeners receive
        // UNKNOWN.
        onRecordError(MTVideoRecorder.ErrorCode.UNKNOWN);
    }

    @Override
    protected void onDestroy(@NonNull CameraContainer container) {
        super.onDestroy(container);
        mediaRecorder.release();
    }

    @Override
    public void stopRecord() {
        synchronized (this) {
            if (state == STATE_WRITING) {
                state = STATE_FINISHING;
                CameraLog.debug(TAG, "stopRecord() called");
                stopWriting();
                // Stop the recorder on a separate thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mediaRecorder.stop();
                    }
                }, "MTVideoRecorderStopRecordThread").start();
            } else if (state == STATE_PREPARED) {
                stopPending = true;
            }
        }
    }

    @Override
    public boolean isRecording() {
        // Also true while PREPARED or FINISHING, not only while frames are being written.
        return state != STATE_NORMAL;
    }

    /**
     * The flag is cleared before stopRecord, so the deferred stop is issued once. It is called
     * inside dataLock, where the state is already WRITING.
     */
    protected void checkPendingStop() {
        if (stopPending) {
            stopPending = false;
            CameraLog.warn(TAG, "Stop record width pending flag.");
            stopRecord();
        }
    }

    /**
     * Acts only in PREPARED. The state becomes WRITING before the gate opens, so stopRecord issued
     * by the first frames finds the state it expects; focus change and listener notification
     * follow on the posted task.
     */
    protected void onRecordStart() {
        synchronized (this) {
            CameraLog.debug(TAG, "onRecordStart() called");
            if (state == STATE_PREPARED) {
                state = STATE_WRITING;
                startWriting();
                // Notify start record success.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        enableVideoFocus();
                        if (recordListener != null) {
                            recordListener.onRecordStart();
                        }
                        if(extraListener != null) {
                            extraListener.onRecordStart();
                        }
                    }
                });
            }
        }
    }
}

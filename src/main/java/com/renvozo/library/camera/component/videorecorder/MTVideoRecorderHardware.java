/*
 * Records video through the preview renderer's MediaEncoder, with PCM audio fed in by an
 * MTAudioProcessor component. onCreate finds the preview manager, renderer and audio processor,
 * sets the encoder's audio format and registers an encoder listener. startRecord, under the object
 * lock, chooses audio handling, orientation, size, bitrate, output path, watermark and time
 * sources, then starts the encoder. An atomic state moves IDLE → PREPARE (startRecord) → RECORDING
 * (encoder started) → STOPPING (stopEncoder) → IDLE (finish or error). A stop requested before the
 * first video frame is deferred until onFirstFrameAvailable or a 300 ms check task. Listener
 * callbacks and focus changes are posted to the main thread.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.flycamera.Dimension;
import com.renvozo.flycamera.MediaEncoder;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.previewmanager.PreviewRenderer;
import com.renvozo.library.camera.component.videorecorder.timestamp.SkipTimeStamper;
import com.renvozo.library.camera.component.videorecorder.timestamp.InterpolatedTimeStamper;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.timing.TimeSource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements AudioFrameCallback so the audio processor pushes captured PCM into writeAudioFrame,
 * which forwards it to the encoder.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MTVideoRecorderHardware extends MTVideoRecorder implements MTAudioProcessor.AudioFrameCallback {

    /**
     * Holds one of the STATE_ constants; it is atomic because isRecording and the encoder
     * callbacks read and write it without taking the object lock.
     */
    private final AtomicInteger state = new AtomicInteger(STATE_IDLE);
    private RecordListener listener;
    private RecordListenerAdapter listenerAdapter;
    /**
     * duration and currentTime hold the last progress values in milliseconds; they are written
     * from the encoder callback and reset to 0 by startRecord.
     */
    private long duration;
    private long currentTime;
    private MediaEncoder encoder;
    /**
     * Set when stopRecord arrives before the first video frame; onFirstFrameAvailable replays the
     * stop and clears it.
     */
    private boolean pendingStop;
    /**
     * Set on the main thread once the encoder reports the video file available; reset by
     * startRecord, onRecordFinish and onRecordError.
     */
    private boolean firstFrameAvailable;
    /**
     * The output path from prepareVideoPath; the encoder listener reports it through
     * onRecordFinish.
     */
    private String videoFile;
    private MTCameraPreviewManager previewManager;
    private PreviewRenderer previewHelper;

    //-----录音处理相关---begin
    private MTAudioProcessor audioProcessor;
    /**
     * Set by onDestroy while recording. It delays releasing the encoder until the next stopEncoder,
     * so the recording in progress can still finish.
     */
    private boolean pendingRelease;
    //-----录音处理相关---end

    private MTCamera.FocusMode savedFocusMode;
    private boolean preloadEnabled;

    /**
     * Package-private: reached through Builder.build with mode 1. Listener, adapter and the
     * preload flag are copied from the builder.
     */
    MTVideoRecorderHardware(Builder builder) {
        listener = builder.listener;
        listenerAdapter = builder.adapter;
        preloadEnabled = builder.enabled;
    }

    /**
     * Stereo maps to 2 channels; mono and any other configuration map to 1.
     */
    private int getChannelCount(MTAudioProcessor audioProcessor) {
        MTAudioProcessor.ChannelConfig channelCount = audioProcessor.getChannelConfig();
        switch (channelCount) {
            case CHANNEL_IN_STEREO:
                return 2;
            case CHANNEL_IN_MONO:
                return 1;
        }
        return 1;
    }

    private int getSampleRate(MTAudioProcessor audioProcessor) {
        return audioProcessor.getSampleRate();
    }

    /**
     * Called from startRecord only when audio permission is granted and audioTrackOnly is off.
     * With a timeStamper, the audio processor gets the same curve over maxDuration and is told
     * when the encoder's audio side starts, so both streams share the timing.
     */
    private void configureAudioProcessor(RecordParams params) {

        //录制速度和录制音频变声
        audioProcessor.setSpeedAndPitch(params.getRecordSpeed(), params.getRecordAudioPitch());

        //设置时间戳区域和录制时间
        if (params.getTimeStamper() != null) {
            audioProcessor.setTimeStamper(params.getMaxDuration(), params.getTimeStamper().getX1(), params.getTimeStamper().getY1(),
                    params.getTimeStamper().getX2(), params.getTimeStamper().getY2());
            encoder.setAudioListener(new MediaEncoder.AudioListener() {
                @Override
                public void onStart() {
                    audioProcessor.notifyAudioEncoderStarted();
                }

                @Override
                public void onStop() {

                }
            });
        }

        //录制不连续时间
        if (params.getSkipTimeArray() != null) {
            audioProcessor.setSkipTimeArray(params.getSkipTimeArray());
        }
    }

    /**
     * Returns the sample size in bytes passed to encoder.setSampleSize: 2 for 16-bit PCM and also
     * 2 for any other format.
     */
    private int getAudioEncodingBits(MTAudioProcessor audioProcessor) {
        MTAudioProcessor.AudioFormat audioFormat = audioProcessor.getAudioFormat();
        int sampleSize = 2;
        switch (audioFormat) {
            case ENCODING_PCM_16BIT:
                sampleSize = 2;
                break;
        }
        return sampleSize;
    }

    /**
     * Clears the preview time source first so a source from an earlier recording does not carry
     * over. It then sets an interpolated source for timeStamper, and a SkipTimeStamper for
     * skipTimeArray, which wins when both are set.
     */
    private void configurePreview(RecordParams params) {

        //设置录制速度
        previewHelper.setRecordSpeed(params.getRecordSpeed());

        //设置录制时间显示到界面
        previewManager.setTimeSource((TimeSource) null);
        if (params.getTimeStamper() != null) {
            InterpolatedTimeStamper timeStampSource = new InterpolatedTimeStamper(params.getMaxDuration());
            CameraLog.debug(TAG, "x1:" + params.getTimeStamper().getX1() + " y1:" + params.getTimeStamper().getY1() + " x2:" + params.getTimeStamper().getX2() + " y2:" + params.getTimeStamper().getY2());
            timeStampSource.setBezierCurve(params.getTimeStamper().getX1(),
                    params.getTimeStamper().getY1(),
                    params.getTimeStamper().getX2(),
                    params.getTimeStamper().getY2());
            previewManager.setTimeSource(timeStampSource);
        }

        //设置录制时要跳过的时间段
        if (params.getSkipTimeArray() != null) {
            SkipTimeStamper skipTimes = new SkipTimeStamper(params.getSkipTimeArray());
            previewManager.setTimeSource(skipTimes);
        }
    }

    /**
     * Returns {x, y, width, height} in preview pixels, or all zeros when camera info or preview
     * size is missing. Example: preview 1280x720 and display rect (0, 0.125, 1, 0.875) give left
     * 0, top 90, right 1280, bottom 630; orientation 90 yields {0, 90, 1280, 540} and orientation
     * 0 yields {90, 0, 540, 1280}.
     */
    private int[] computeDisplayRect(int recordOri) {  //recordOri 是录制的方向
        int[] rect = new int[4];
        if (getCameraInfo() == null) {
            return rect;
        }
        MTCamera.Resolution previewSize = previewManager.getPreviewSize();
        if (previewSize == null) {
            return rect;
        }
        MTCameraLayout layout = getLayout();
        assert layout != null : "Camera layout must not be null.";

        RectF displayRectOnSurface = layout.getDisplayRectOnSurface();  //这里是预览界面上选择区域

        // The layout rect is in fractions of the surface; multiplying by the preview size and
        // casting to int truncates toward zero.
        int left = (int) (previewSize.width * displayRectOnSurface.left);

        int top = (int) (previewSize.height * displayRectOnSurface.top);

        int right = (int) (previewSize.width * displayRectOnSurface.right);

        int bottom = (int) (previewSize.height * displayRectOnSurface.bottom);

        // For 90 and 270 the rectangle is kept as measured; for 0 and 180 x/y and width/height are
        // swapped.
        if (recordOri == 90 || recordOri == 270) {
            //视频的原始可视区域，不论是横着还是竖着
            rect[0] = left;
            rect[1] = top;
            rect[2] = right - left;
            rect[3] = bottom - top;
        } else {
            rect[0] = top;
            rect[1] = left;
            rect[2] = bottom - top;
            rect[3] = right - left;
        }
        return rect;
    }

    /**
     * Runs from the task posted by onRecordStart. It remembers the current focus mode for
     * restoreFocusMode and switches to continuous video focus while recording.
     */
    @MainThread
    private void lockFocusForVideo() {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (camera.isCameraOpened() && cameraInfo != null) {
            savedFocusMode = cameraInfo.getFocusMode();
            camera.setFocusMode(MTCamera.FocusMode.CONTINUOUS_VIDEO);
        }
    }

    /**
     * Does nothing if no mode was saved; savedFocusMode is not cleared, so later restores reuse
     * the last saved mode.
     */
    @MainThread
    private void restoreFocusMode() {
        MTCamera camera = getCamera();
        if (camera.isCameraOpened() && savedFocusMode != null) {
            camera.setFocusMode(savedFocusMode);
        }
    }

    /**
     * STOPPING is set before stopping so isRecording stays true until the encoder's onStopped or
     * an error returns the state to IDLE. A RuntimeException from stop is reported as error -1,
     * which maps to UNKNOWN and sets IDLE.
     */
    private void stopEncoder() {
        state.set(STATE_STOPPING);
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                onRecordError(-1);
            }
        }
        //组件销毁后,停止录制时释放编码器
        if (pendingRelease) {
            if (encoder != null) {
                encoder.release();
            }
            pendingRelease = false;
        }
    }

    /**
     * These start, stop and error callbacks are left empty; recording reacts only to audio data
     * arriving through writeAudioFrame.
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
     * Stores the values, then posts to the main thread: the listener gets the elapsed time, and
     * the adapter gets both elapsed and total through onSecondaryProgress.
     */
    protected void onRecordProgress(final long time, final long total) {
        currentTime = time;
        duration = total;
        if (listener != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(time);
                }
            });
        }
        if (listenerAdapter != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    listenerAdapter.onProgress(time);
                    listenerAdapter.onSecondaryProgress(total);
                }
            });
        }
    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CameraLog.warn(TAG, "MTVideoRecorderHardware is not supported below 4.3.");
            return;
        }

        previewManager = getComponent(MTCameraPreviewManager.class);
        if (previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }

        previewHelper = previewManager.getRenderer();
        if (previewHelper == null) {
            throw new RuntimeException("CameraPreviewView must not be null.");
        }
        encoder = previewHelper.getEncoder();

        audioProcessor = getComponent(MTAudioProcessor.class);
        if (audioProcessor == null) {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
        audioProcessor.setAudioFrameCallback(MTVideoRecorderHardware.this);
        encoder.setChannelCount(getChannelCount(audioProcessor));
        encoder.setSampleRate(getSampleRate(audioProcessor));
        encoder.setSampleSize(getAudioEncodingBits(audioProcessor));
        encoder.setFirstFrameTimeout(500L);
        encoder.setProgressMode(1);

        // Builder.enabled, true by default, turns on encoder preloading right at creation.
        if (preloadEnabled) {
            encoder.setPreloadEnabled(true);
            encoder.preload();
        }

        // Default I-frame interval; startRecord overrides it only when RecordParams.frameRate is
        // not -1.
        encoder.setIFrameInterval(1);   //I帧间隔

        encoder.addListener(new MediaEncoder.EncoderListener() {
            @Override
            public void onStarted(int result) {
                // Result 0 moves PREPARE to RECORDING; any other result is mapped through
                // onRecordError.
                if (result == 0) {
                    onRecordStart();
                } else {
                    onRecordError(result);
                }
            }

            @Override
            public void onStopped(int result) {
                // The encoder has stopped, so a pending forced-stop check is no longer needed.
                cancelTask(stopCheckTask);
                if (result == 0) {
                    onRecordFinish(videoFile, false);
                } else if (result == 7) {
                    onRecordFinish(videoFile, true);
                } else {
                    onRecordError(result);
                }
            }

            @Override
            public void onError(int code) {
                // A code of 0 is ignored and is not treated as an error.
                if (code != 0) {
                    onRecordError(code);
                }
            }

            @Override
            public void onProgress(long timeUs, long durationUs) {
                // The encoder reports microseconds; for example, 1,500,000 µs becomes 1500 ms.
                long time = timeUs / 1000;
                long total = durationUs / 1000;
                onRecordProgress(time, total);
            }

            @Override
            public void onVideoFileAvailable() {
                // This event is what marks the first video frame and unblocks a deferred stop.
                onFirstFrameAvailable();
            }
        });
    }

    @Override
    public void startRecord(RecordParams params) {
        synchronized (this) {
            if (encoder == null || previewHelper == null || state.get() != STATE_IDLE || !getCamera().isPreviewing()) {
                return;
            }
            CameraLog.debug(TAG, "startRecord() called with: videoDir = [" + params.getVideoDir() + "], videoName = [" + params.getVideoName() + "], orientation = [" + params.getOrientation() + "]");

            // Audio-only-track mode enables audio without a permission check. With permission, the
            // audio processor is configured. Without permission, audio is either dropped or the
            // call ends with error -2 (AUDIO_PERMISSION_DENIED) before the state leaves IDLE.
            if (params.isRecordAudio()) {
                //录制音频,设置相应的编码器
                if (params.isAudioTrackOnly()) {
                    encoder.setAudioEnabled(true);
                    audioProcessor.setAudioTrackOnly(true);
                } else {
                    if (audioProcessor.isAudioPermissionGranted()) {
                        encoder.setAudioEnabled(true);
                        audioProcessor.setAudioTrackOnly(false);
                        configureAudioProcessor(params);
                    } else {
                        if (params.isMuteWhenAudioPermissionDenied()) {
                            CameraLog.warn(TAG, "Record video mutely for audio permission denied.");
                            encoder.setAudioEnabled(false);
                        } else {
                            onRecordError(-2);
                            return;
                        }
                    }
                }
            } else {
                encoder.setAudioEnabled(false);
            }
            // PREPARE is set before encoder.start so onStarted can advance it to RECORDING, and so
            // a second startRecord returns early.
            state.set(STATE_PREPARE);
            currentTime = 0;
            duration = 0;
            int orientation = params.getOrientation();
            // Display rotation 0→90, 90→180, 180→270, 270→0; a rotation outside these four leaves
            // orientation at -1.
            if (orientation == -1) {
                int rotation = getDisplayRotation();
                switch (rotation) {
                    case 0:
                        orientation = 90;
                        break;
                    case 90:
                        orientation = 180;
                        break;
                    case 180:
                        orientation = 270;
                        break;
                    case 270:
                        orientation = 0;
                        break;
                }
            }
            previewHelper.setRecordOrientation(orientation);
            int[] displayRect = computeDisplayRect(orientation);  //被录制的区域,surface可视区域
            int displayX = displayRect[0];
            int displayY = displayRect[1];
            int displayWidth = displayRect[2];
            int displayHeight = displayRect[3];
            previewHelper.setAutoMirrorDisabled(!params.isAutoMirror());

            //设置视频的尺寸,高宽
            int videoWidth = params.getVideoWidth();
            int videoHeight = params.getVideoHeight();
            // Without an explicit size, the visible region's size is used and the default bitrate
            // is width*height*6.5; for example, 720x1280 gives 5,990,400.
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = displayWidth;
                videoHeight = displayHeight;
                encoder.setVideoSize(videoWidth, videoHeight);
                if (params.getVideoBitrate() != 0) {
                    encoder.setBitrate(params.getVideoBitrate());
                } else {
                    encoder.setBitrate((int) (videoWidth * 6.5 * videoHeight));  //设置码率
                }
            } else {
                // For 90/270 the smaller dimension goes first (portrait), otherwise the larger
                // goes first; 1280x720 at 90 becomes 720x1280.
                if (orientation == 90 || orientation == 270) {
                    encoder.setVideoSize(Math.min(videoWidth, videoHeight), Math.max(videoWidth, videoHeight));
                } else {
                    encoder.setVideoSize(Math.max(videoWidth, videoHeight), Math.min(videoWidth, videoHeight));
                }
                if (params.getVideoBitrate() != 0) {
                    encoder.setBitrate(params.getVideoBitrate());
                } else {
                    encoder.setBitrate((int) (videoHeight * (videoWidth * 6.5)));  //设置码率
                }
            }

            encoder.setMaxDuration(params.getMaxDuration());   //最大录制时间

            //最初给定的路径
            videoFile = prepareVideoPath(params.getVideoDir(), params.getVideoName());
            encoder.setOutputPath(videoFile);  //设置输出路径

            if (params.getFrameRate() != -1) {
                encoder.setIFrameInterval(params.getFrameRate());  //I帧的间隔
            }

            //水印
            Bitmap watermark = params.getWatermark();
            int watermarkWidth = params.getWatermarkWidth();
            int watermarkHeight = params.getWatermarkHeight();
            int watermarkPosition = params.getWatermarkPosition();
            // A recycled bitmap counts as no watermark; the watermark is disabled explicitly so
            // one from an earlier recording does not stay on.
            if (watermark != null && !watermark.isRecycled()) {
                Dimension waterMarkDimension = new Dimension(watermarkWidth, watermarkHeight);
                previewHelper.setWatermark(watermark, watermarkPosition, waterMarkDimension);
                previewHelper.setWatermarkEnabled(true);
            } else {
                previewHelper.setWatermarkEnabled(false);
            }

            //效果
            MTCameraPreviewManager.FrameProcessor[] renderers = params.getRenderers();
            // Processors are replaced when the array is null or non-empty; the default empty array
            // leaves the current processors in place.
            if (renderers == null || renderers.length > 0) {
                previewManager.setProcessors(renderers);
            }

            previewManager.setDiscardDelta(params.getDiscardDelta());
            configurePreview(params);
            // Flags are reset just before encoder.start so callbacks from this recording start
            // from a clean state.
            firstFrameAvailable = false;
            pendingStop = false;
            pendingRelease = false;
            encoder.start();  //开始录制
        }
    }

    /**
     * Called from the encoder's onStarted. It is ignored unless the state is still PREPARE, for
     * example after an error already reset it to IDLE. Focus locking and listener calls are posted
     * to the main thread.
     */
    protected void onRecordStart() {
        synchronized (this) {
            CameraLog.debug(TAG, "onRecordStart() called");
            if (state.get() != STATE_PREPARE) {
                return;
            }
            state.set(STATE_RECORDING);
            postTask(new Runnable() {
                @Override
                public void run() {
                    lockFocusForVideo();
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                    if (listenerAdapter != null) {
                        listenerAdapter.onRecordStart();
                    }
                }
            });
        }
    }

    /**
     * The videoFile parameter shadows the field; the log prints the field, while listeners receive
     * the parameter. The state returns to IDLE and the audio processor is told before the
     * main-thread task restores focus and notifies listeners.
     */
    protected void onRecordFinish(final String videoFile, final boolean ixMaxRecordTime) {
        CameraLog.debug(TAG, "onRecordFinish() called with: videoFile = [" + this.videoFile + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");
        state.set(STATE_IDLE);
        firstFrameAvailable = false;
        audioProcessor.notifyRecordFinished();
        postTask(new Runnable() {
            @Override
            public void run() {
                restoreFocusMode();
                if (listener != null) {
                    listener.onRecordFinish(videoFile, ixMaxRecordTime);
                }
                if (listenerAdapter != null) {
                    listenerAdapter.onRecordFinish(videoFile, ixMaxRecordTime);
                }
            }
        });
    }

    @Override
    public void writeAudioFrame(byte[] audioData, int offset, int length) {
        if (encoder != null) {
            encoder.writeAudio(audioData, offset, length);
        }
    }

    /**
     * Sets IDLE immediately, then on the main thread maps 2, -2, 6 and 3 to named codes; -1 and
     * any other value report UNKNOWN.
     */
    protected void onRecordError(final int error) {
        synchronized (this) {
            CameraLog.error(TAG, "onRecordError() called with: error = [" + error + "]");
            state.set(STATE_IDLE);
            firstFrameAvailable = false;
            postTask(new Runnable() {
                @Override
                public void run() {
                    restoreFocusMode();
                    ErrorCode errorCode = ErrorCode.UNKNOWN;
                    if (error == 2) {
                        errorCode = ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE;
                    } else if (error == -2) {
                        errorCode = ErrorCode.AUDIO_PERMISSION_DENIED;
                    } else if (error == 6) {
                        errorCode = ErrorCode.STORAGE_FULL;
                    } else if (error == 3) {
                        errorCode = ErrorCode.STOP_ERROR_RECORD_NOT_START;
                    }
                    if (listener != null) {
                        listener.onRecordError(errorCode);
                    }
                    if (listenerAdapter != null) {
                        listenerAdapter.onRecordError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy(@NonNull CameraContainer container) {
        super.onDestroy(container);
        if (isRecording()) {
            pendingRelease = true;
        } else if (encoder != null) {
            encoder.release();
        }
    }

    @Override
    public void stopRecord() {
        synchronized (this) {
            if (encoder == null) {
                return;
            }
            if (firstFrameAvailable && state.get() == STATE_RECORDING) {
                CameraLog.debug(TAG, "stopRecord() called: pendingStop = " + pendingStop);
                stopEncoder();
            } else if (state.get() == STATE_PREPARE || (state.get() == STATE_RECORDING && !pendingStop)) {
                CameraLog.warn(TAG, "Wait first frame available to stop record.");
                pendingStop = true;
                postDelayedTask(stopCheckTask, 300);
            }
        }
    }

    /**
     * Runs on the main thread without taking the lock. It stops whenever the state is still
     * non-IDLE, whether or not the first frame has arrived. onStopped cancels it.
     */
    private Runnable stopCheckTask = new Runnable() {  //等待第一帧超时后仍在录制则强制停止
        @Override
        public void run() {
            if (isRecording()) {
                CameraLog.error(TAG, "stop record error: FirstFrameAvailable:" + firstFrameAvailable + " State:" + state.get() + " PendingStop:" + pendingStop);
                stopEncoder();
            }
        }
    };

    /**
     * True in PREPARE, RECORDING and STOPPING, so a recording counts as active from startRecord
     * until finish or error.
     */
    @Override
    public boolean isRecording() {
        return state.get() != STATE_IDLE;   //是否正在录制
    }

    /**
     * Moves to the main thread and then takes the lock, so the flag update and the deferred stop
     * are ordered with stopRecord. pendingStop is cleared after replaying stopRecord so the stop
     * is not repeated.
     */
    protected void onFirstFrameAvailable() {
        postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (MTVideoRecorderHardware.this) {
                    CameraLog.debug(TAG, "On first video frame available.");//第一帧视频发生的时候
                    firstFrameAvailable = true;
                    if (pendingStop) {
                        stopRecord();
                        pendingStop = false;
                    }
                }
            }
        });
    }

    private static final String TAG = "MTVideoRecorderHardware";
    /**
     * State values stored in the atomic state field; only IDLE allows startRecord, and only
     * RECORDING with the first frame allows an immediate stop.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPING = 3;
}

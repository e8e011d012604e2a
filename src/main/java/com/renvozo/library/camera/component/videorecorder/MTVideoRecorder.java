/*
 * Defines the shared contract for camera video recorders and the objects a caller uses to set up a
 * recording. A Builder picks the implementation, hardware for mode 1 and software for any other
 * mode. The recorder's newRecordParams hands out a RecordParams bound to that recorder, and
 * RecordParams.start passes itself back to startRecord. Subclasses share prepareVideoPath to build
 * and pre-create the output file. They also share a main-looper Handler, used through postTask,
 * postDelayedTask and cancelTask, so their callbacks reach listeners on the main thread.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses supply startRecord, stopRecord and isRecording; this base adds only the path helper
 * and the main-thread task helpers.
 */
public abstract class MTVideoRecorder extends MTCameraComponent {

    /**
     * Bound to the main looper, so every task posted through the helpers below runs on the main
     * thread, whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * MTVideoRecorderHardware maps encoder integer results onto these values; any result it does
     * not map becomes UNKNOWN.
     */
    public enum ErrorCode {
        UNKNOWN, AUDIO_PERMISSION_DENIED, STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE, STORAGE_FULL, STOP_ERROR_RECORD_NOT_START
    }

    public static final class Builder {
        RecordListener listener;
        RecordListenerAdapter adapter;
        /**
         * Defaults to 0, which build treats as the software recorder.
         */
        int mode;
        /**
         * Defaults to true; the hardware recorder reads it as preloadEnabled and then preloads its
         * encoder in onCreate.
         */
        boolean enabled;

        public Builder() {
            mode = 0;
            this.enabled = true;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setListener(RecordListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public MTVideoRecorder build() {
            // Only mode 1 selects the hardware recorder; 0, negative or unrecognised values all
            // fall to the default branch and give the software recorder.
            switch (mode) {
                case 1:
                    return new MTVideoRecorderHardware(this);
                default:
                    return new SoftwareVideoRecorder(this);
            }
        }
    }

    public interface RecordListener {
        /**
         * Milliseconds; the hardware recorder divides the encoder's microsecond timestamps by 1000
         * before calling this.
         */
        void onProgress(long millis);

        void onRecordStart();

        /**
         * In the hardware recorder, isMaxRecordTimeReached is true only when the encoder stops
         * with result 7, and false for result 0.
         */
        void onRecordFinish(String output, boolean isMaxRecordTimeReached);

        void onRecordError(ErrorCode errorCode);
    }

    /**
     * Gives onProgress an empty body so a subclass need not override it; the other RecordListener
     * methods stay abstract.
     */
    public abstract static class RecordListenerAdapter implements RecordListener {

        @Override
        public void onProgress(long millis) {

        }

        /**
         * The hardware recorder calls this right after onProgress, on the main thread, with the
         * total duration in milliseconds.
         */
        protected void onSecondaryProgress(long secondProgress) {

        }
    }

    /**
     * Per-recording settings read by startRecord. Because the constructor is private, instances
     * come from newRecordParams, which binds them to the recorder that start() will call.
     */
    public static class RecordParams {

        private String videoDir;
        private String videoName;
        private int sequenceId;
        /**
         * -1 tells the hardware recorder to derive the recording orientation from the display
         * rotation.
         */
        private int orientation = -1;
        /**
         * 600000 ms, i.e. 10 minutes; passed to the encoder's max duration and also used as the
         * time span of the timestamp curve.
         */
        private long maxDuration = 600000L;

        private int watermarkWidth = 0;
        private int watermarkHeight = 0;
        private int watermarkPosition = 3;
        private Bitmap watermark;

        private MTVideoRecorder recorder;
        /**
         * 1.0 means normal speed and pitch; the hardware recorder passes speed to both the audio
         * processor and the preview renderer.
         */
        private float recordSpeed = 1.0f;
        private float recordAudioPitch = 1.0f;
        private boolean recordAudio = true;
        /**
         * Only read when recordAudio is true, audioTrackOnly is false and microphone permission is
         * missing: true records without audio, false aborts with AUDIO_PERMISSION_DENIED.
         */
        private boolean muteWhenAudioPermissionDenied = false;
        /**
         * When true, the hardware recorder enables audio without checking microphone permission.
         */
        private boolean audioTrackOnly;
        private boolean autoMirror = true;
        /**
         * Silent audio writes an audio track of silence without asking for the microphone.
         */
        private boolean silentAudio;
        private long audioDelay;
        /**
         * Flips the front camera's software recording upside down.
         */
        private boolean videoReverse;
        /**
         * Either dimension left at 0 makes the hardware recorder use the size of the displayed
         * preview region instead.
         */
        private int videoWidth;
        private int videoHeight;
        /**
         * 0 makes the hardware recorder derive a bitrate of 6.5 bits per pixel of the video size.
         */
        private int videoBitrate;
        private int audioBitrate;
        /**
         * Starts as an empty array, which the hardware recorder treats as "keep the preview
         * manager's current processors".
         */
        private MTCameraPreviewManager.FrameProcessor[] renderers = new MTCameraPreviewManager.FrameProcessor[0];
        /**
         * -1 leaves the encoder's I-frame interval at the value set in onCreate; any other value
         * is passed to setIFrameInterval.
         */
        private int frameRate = -1;
        private long discardDelta = 0;
        /**
         * When non-null, its four coordinates shape the timestamp curve for both the preview time
         * source and the audio processor.
         */
        private Region timeStamper;
        /**
         * When non-null, the preview time source becomes a SkipTimeStamper built from it,
         * replacing one built from timeStamper.
         */
        private ArrayList<SkipTimeValue> skipTimeArray;

        private RecordParams(String videoDir, MTVideoRecorder recorder) {
            this.videoDir = videoDir;
            this.recorder = recorder;
        }

        public RecordParams setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecordParams setMaxDuration(long millis) {
            this.maxDuration = millis;
            return this;
        }

        public RecordParams setSequenceId(int sequenceId) {
            this.sequenceId = sequenceId;
            return this;
        }

        public RecordParams setFileName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        /**
         * A call with no arguments stores an empty array; passing an explicit null array stores
         * null, which the hardware recorder forwards to setProcessors.
         */
        public RecordParams setFrameProcessors(MTCameraPreviewManager.FrameProcessor... renderers) {
            this.renderers = renderers;
            return this;
        }

        /**
         * Does nothing if no recorder is bound; otherwise the recorder decides whether the
         * recording actually starts.
         */
        public void start() {
            if (recorder != null) {
                recorder.startRecord(this);
            }
        }

        public int getWatermarkWidth() {
            return watermarkWidth;
        }

        public int getWatermarkHeight() {
            return watermarkHeight;
        }

        public int getWatermarkPosition() {
            return watermarkPosition;
        }

        public Bitmap getWatermark() {
            return watermark;
        }

        public String getVideoDir() {
            return videoDir;
        }

        public String getVideoName() {
            return videoName;
        }

        public int getOrientation() {
            return orientation;
        }

        public long getMaxDuration() {
            return maxDuration;
        }

        public float getRecordSpeed() {
            return recordSpeed;
        }

        public float getRecordAudioPitch() {
            return recordAudioPitch;
        }

        public boolean isRecordAudio() {
            return recordAudio;
        }

        public boolean isMuteWhenAudioPermissionDenied() {
            return muteWhenAudioPermissionDenied;
        }

        public boolean isAudioTrackOnly() {
            return audioTrackOnly;
        }

        public boolean isAutoMirror() {
            return autoMirror;
        }

        public boolean isSilentAudio() {
            return silentAudio;
        }

        public long getAudioDelay() {
            return audioDelay;
        }

        public boolean isVideoReverse() {
            return videoReverse;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }

        public MTCameraPreviewManager.FrameProcessor[] getRenderers() {
            return renderers;
        }

        @Override
        public String toString() {
            // A null timeStamper or skipTimeArray prints as an empty string rather than "null".
            return "RecordParams{" +
                "mVideoDir='" + videoDir + '\'' +
                ", mSequenceId=" + sequenceId +
                ", mVideoName='" + videoName + '\'' +
                ", mOrientation=" + orientation +
                ", mMaxOutputVideoDuration=" + maxDuration +
                ", mWatermarkWidth=" + watermarkWidth +
                ", mWatermarkHeight=" + watermarkHeight +
                ", mWatermarkPosition=" + watermarkPosition +
                ", mWatermark=" + watermark +
                ", mRecordSpeed=" + recordSpeed +
                ", mRecordAudioPitch=" + recordAudioPitch +
                ", mRecordAudio=" + recordAudio +
                ", mRecordMutelyWhenAudioPermissionDenied=" + muteWhenAudioPermissionDenied +
                ", mRecordAudioTrackOnly=" + audioTrackOnly +
                ", mAutoMirror=" + autoMirror +
                ", mVideoWidth=" + videoWidth +
                ", mVideoHeight=" + videoHeight +
                ", mVideoBitrate=" + videoBitrate +
                ", mAudioBitrate=" + audioBitrate +
                ", mRenderers=" + Arrays.toString(renderers) +
                ", mDiscardDelta=" + discardDelta +
                ", mTimeStamper=" + (timeStamper != null ? timeStamper.toString() : "") +
                ", mSkipTimeArray=" + (skipTimeArray != null ? skipTimeArray.toString() : "") +
                '}';
        }

        public int getFrameRate() {
            return frameRate;
        }

        public long getDiscardDelta() {
            return discardDelta;
        }

        public Region getTimeStamper() {
            return timeStamper;
        }

        public ArrayList<SkipTimeValue> getSkipTimeArray() {
            return skipTimeArray;
        }
    }

    /**
     * Four coordinates that the hardware recorder passes in x1, y1, x2, y2 order as Bezier control
     * values for the recording timestamp curve.
     */
    public static class Region {
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }

        @Override
        public String toString() {
            return "{" +
                "x1:" + x1 +
                " y1:" + y1 +
                " x2:" + x2 +
                " y2:" + y2 +
                '}';
        }
    }

    /**
     * A start/end pair; a list of them is handed to SkipTimeStamper and to the audio processor.
     */
    public static class SkipTimeValue {
        private float startTime;
        private float endTime;

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "SkipTimeValue{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
        }
    }

    public abstract void startRecord(RecordParams params);

    public abstract void stopRecord();

    public abstract boolean isRecording();

    /**
     * The private RecordParams constructor means params are created here, already tied to this
     * recorder.
     */
    public RecordParams newRecordParams(String videoDir) {
        return new RecordParams(videoDir, this);
    }

    /**
     * Builds dir + separator + name, creating the directory and an empty file. Example: dir "/v/"
     * and name "/a.mp4" give "/v/a.mp4"; a null or empty name gives "/v/<currentTimeMillis>.mp4".
     * videoDir must not be null.
     */
    protected String prepareVideoPath(String videoDir, String videoName) {
        String dir;
        // Removes only one trailing separator, so "/v//" becomes "/v/" and the result has a
        // doubled separator.
        if (videoDir.endsWith(File.separator)) {
            dir = videoDir.substring(0, videoDir.lastIndexOf(File.separator));
        } else {
            dir = videoDir;
        }
        String name;
        // A leading separator is dropped once so the name stays relative to dir; a null or empty
        // name passes through unchanged.
        if (TextUtils.isEmpty(videoName) || !videoName.startsWith(File.separator)) {
            name = videoName;
        } else {
            name = videoName.substring(1, videoName.length());
        }
        String video;
        if (TextUtils.isEmpty(name)) {
            video = dir + File.separator + System.currentTimeMillis() + ".mp4";
        } else {
            video = dir + File.separator + name;
        }
        // mkdirs and createNewFile results are ignored and any exception is only printed, so the
        // path is returned even if nothing could be created.
        try {
            File root = new File(dir);
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File(video);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * The delay counts on the main looper, so the task runs on the main thread after at least
     * delayMillis.
     */
    protected void postDelayedTask(Runnable task, int delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    protected void postTask(Runnable task) {
        handler.post(task);
    }

    /**
     * Removes every pending post of this exact Runnable instance, so callers must pass the same
     * object they posted.
     */
    protected void cancelTask(Runnable task) {
        handler.removeCallbacks(task);
    }
}

/*
 * Runs one background thread while the camera is resumed. The thread reads 16-bit mono PCM at
 * 44100 Hz from the microphone, or makes zeros, and passes each buffer through process. process
 * advances a byte clock, drops buffers that fall in skipped ranges, and stretches or squeezes the
 * rest by the speed and time curve. It then hands the result to both the frame callback and the
 * data listener. The setters and process are synchronized on this object, so a change to the curve
 * or skips also resets the clock between buffers.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.component.videorecorder.timestamp.InterpolatedTimeStamper;
import com.renvozo.library.camera.component.videorecorder.timestamp.SkipTimeStamper;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera's audio source for the recorders: while the camera is resumed it reads the microphone
 * (or makes silence when asked to, or without the permission) and hands each buffer, after the
 * recording's speed, time curve and skipped ranges, to the recorder that listens.
 */
public class MTAudioProcessor extends MTCameraComponent {
    private static final String TAG = "MTAudioProcessor";

    public enum ChannelConfig {
        CHANNEL_IN_MONO(android.media.AudioFormat.CHANNEL_IN_MONO, 1),
        CHANNEL_IN_STEREO(android.media.AudioFormat.CHANNEL_IN_STEREO, 2);

        final int value;
        final int count;

        ChannelConfig(int value, int count) {
            this.value = value;
            this.count = count;
        }
    }

    public enum AudioFormat {
        ENCODING_PCM_16BIT(android.media.AudioFormat.ENCODING_PCM_16BIT);

        final int value;

        AudioFormat(int value) {
            this.value = value;
        }
    }

    /** Gets each audio buffer as (data, offset, length): the hardware recorder. */
    public interface AudioFrameCallback {
        void onAudioRecordStart();

        void onAudioRecordStop();

        void onAudioRecordError();

        void writeAudioFrame(byte[] data, int offset, int length);
    }

    /** Gets each audio buffer as (data, size, channel count): the software recorder. */
    public interface AudioDataListener {
        void onAudioRecordStart();

        void onAudioRecordStop();

        void onAudioRecordError();

        void writeAudioFrame(byte[] data, int size, int channel);
    }

    /**
     * With mono 16-bit samples this is 88200 bytes per second, which is the basis of bytesToNs.
     */
    private final int sampleRate = 44100;
    private final ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;
    private final AudioFormat audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * These fields are set from the caller's thread and read on the audio thread, so each read
     * takes a local copy before using it.
     */
    private volatile AudioFrameCallback frameCallback;
    private volatile AudioDataListener dataListener;
    private volatile boolean silent;
    private volatile boolean audioTrackOnly;
    private volatile float speed = 1f;
    private volatile InterpolatedTimeStamper timeStamper;
    private volatile SkipTimeStamper skipTimes;
    /** Bytes of recording since the encoder started, the clock of the time curve and skipped ranges. */
    private long recordedBytes;
    private AudioThread thread;

    public void setAudioFrameCallback(AudioFrameCallback callback) {
        frameCallback = callback;
    }

    public void setAudioDataListener(AudioDataListener listener) {
        dataListener = listener;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public boolean isAudioPermissionGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setAudioTrackOnly(boolean audioTrackOnly) {
        this.audioTrackOnly = audioTrackOnly;
    }

    /** The pitch is not changed on its own: that needs the engine's time stretch, which is absent. */
    public void setSpeedAndPitch(float speed, float pitch) {
        this.speed = speed;
    }

    /**
     * Resetting the byte clock makes the new curve start at time zero of the recording.
     */
    public synchronized void setTimeStamper(long maxDurationMs, float x1, float y1, float x2, float y2) {
        InterpolatedTimeStamper stamper = new InterpolatedTimeStamper(maxDurationMs);
        stamper.setBezierCurve(x1, y1, x2, y2);
        timeStamper = stamper;
        recordedBytes = 0;
    }

    public synchronized void setSkipTimeArray(ArrayList<MTVideoRecorder.SkipTimeValue> skipTimeArray) {
        skipTimes = new SkipTimeStamper(skipTimeArray);
        recordedBytes = 0;
    }

    public synchronized void notifyAudioEncoderStarted() {
        recordedBytes = 0;
    }

    /** Back to plain audio for the next recording. */
    public synchronized void notifyRecordFinished() {
        speed = 1f;
        timeStamper = null;
        skipTimes = null;
        silent = false;
        audioTrackOnly = false;
        recordedBytes = 0;
    }

    @Override
    protected void onResume(@NonNull CameraContainer container) {
        super.onResume(container);
        // Only one thread runs at a time; onPause stops it by clearing its running flag and
        // dropping the reference, so the next resume starts a new thread.
        if (thread == null) {
            thread = new AudioThread();
            thread.start();
        }
    }

    @Override
    protected void onPause(@NonNull CameraContainer container) {
        super.onPause(container);
        if (thread != null) {
            // The thread sees the flag only between reads, so it may still finish the current
            // buffer and dispatch its stop after this returns.
            thread.running = false;
            thread = null;
        }
    }

    /** The recorders' time sources take nanoseconds (and durations and skipped ranges in ms). */
    private long bytesToNs(long bytes) {
        // Example: 88200 bytes times 1e9 divided by 44100 times 1 times 2 gives 1e9 ns, one
        // second.
        return bytes * 1000000000L / (sampleRate * channelConfig.count * 2);
    }

    /** Applies speed, time curve and skipped ranges to one buffer, then hands it on. */
    private synchronized void process(byte[] buffer, int length) {
        // The buffer spans from startNs to endNs on the recording clock. The clock moves forward
        // even when the buffer is dropped below.
        long startNs = bytesToNs(recordedBytes);
        recordedBytes += length;
        long endNs = bytesToNs(recordedBytes);
        SkipTimeStamper skip = skipTimes;
        // While the skip stamper reports the start time as not ready, the buffer is dropped and
        // nothing reaches the recorders.
        if (skip != null && !skip.isReady(startNs)) {
            return;
        }
        // Speed 2 gives a ratio of 0.5, so half as many frames go out; speed 0.5 gives 2.
        double ratio = 1 / speed;
        InterpolatedTimeStamper stamper = timeStamper;
        if (stamper != null && endNs > startNs) {
            // The ratio is scaled by how long the curve makes this span, compared with the span's
            // real length.
            ratio *= (double) (stamper.nextTime(endNs) - stamper.nextTime(startNs)) / (endNs - startNs);
        }
        // When the ratio is 1, the thread's own read buffer is passed on, and the next read
        // overwrites it; a recorder that keeps the bytes must copy them.
        byte[] out = buffer;
        int outLength = length;
        if (ratio != 1) {
            int frameBytes = channelConfig.count * 2;
            int frames = length / frameBytes;
            // Example: 3528 bytes is 1764 frames; at ratio 0.5 that gives 882 output frames, and
            // output frame i copies input frame 2i, so every other frame is dropped. At ratio 2,
            // each input frame is copied twice. Math.min keeps the index within the last input
            // frame.
            int outFrames = (int) (frames * ratio);
            out = new byte[outFrames * frameBytes];
            for (int i = 0; i < outFrames; i++) {
                System.arraycopy(buffer, Math.min((int) (i / ratio), frames - 1) * frameBytes, out, i * frameBytes, frameBytes);
            }
            outLength = out.length;
        }
        AudioFrameCallback callback = frameCallback;
        if (callback != null) {
            callback.writeAudioFrame(out, 0, outLength);
        }
        AudioDataListener listener = dataListener;
        if (listener != null) {
            listener.writeAudioFrame(out, outLength, channelConfig.count);
        }
    }

    /**
     * 0 is start, 1 is stop, and any other value is an error; both receivers get each event.
     */
    private void dispatchState(int state) {
        AudioFrameCallback callback = frameCallback;
        AudioDataListener listener = dataListener;
        if (state == 0) {
            if (callback != null) callback.onAudioRecordStart();
            if (listener != null) listener.onAudioRecordStart();
        } else if (state == 1) {
            if (callback != null) callback.onAudioRecordStop();
            if (listener != null) listener.onAudioRecordStop();
        } else {
            if (callback != null) callback.onAudioRecordError();
            if (listener != null) listener.onAudioRecordError();
        }
    }

    private class AudioThread extends Thread {
        volatile boolean running = true;

        AudioThread() {
            super("MTAudioProcessor");
        }

        @Override
        public void run() {
            // 44100 / 25 samples times 1 channel times 2 bytes is 3528 bytes, 40 ms of audio,
            // unless the platform minimum is larger.
            int bufferSize = Math.max(sampleRate / 25 * channelConfig.count * 2,
                    AudioRecord.getMinBufferSize(sampleRate, channelConfig.value, audioFormat.value));
            AudioRecord record = null;
            // Without the permission the recorder stays null, and the loop below produces silence
            // in its place.
            if (isAudioPermissionGranted()) {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig.value,
                        audioFormat.value, bufferSize);
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    record.startRecording();
                } else {
                    CameraLog.error(TAG, "Failed to open the microphone.");
                    record.release();
                    record = null;
                    // After an open failure the thread still reports start and keeps running on
                    // silence, so receivers see an error followed by a start.
                    dispatchState(2);
                }
            }
            dispatchState(0);
            byte[] buffer = new byte[bufferSize];
            long start = System.nanoTime();
            long produced = 0;
            while (running) {
                // With no recorder, a full buffer counts as read, so the loop yields 40 ms of
                // zeros at a time.
                int read = record != null ? record.read(buffer, 0, bufferSize) : bufferSize;
                if (read <= 0) {
                    // A zero or negative result (an error code from AudioRecord) skips the buffer
                    // without adding to the clock or sleeping.
                    continue;
                }
                if (record == null || silent || audioTrackOnly) {
                    // Zeroing keeps the buffer length, so timing and the byte clock move on as if
                    // sound were recorded.
                    Arrays.fill(buffer, 0, read, (byte) 0);
                }
                process(buffer, read);
                // Keeps the audio in real time when the source does not block (silence).
                produced += read;
                // Example: after 25 buffers of 3528 bytes, 88200 bytes are produced, one second of
                // audio; if only 0.9 s has passed, the thread sleeps 100 ms.
                long aheadMs = (bytesToNs(produced) - (System.nanoTime() - start)) / 1000000;
                if (aheadMs > 0) {
                    try {
                        Thread.sleep(aheadMs);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the loop, and the thread then goes on
                        // to stop and release as usual.
                        break;
                    }
                }
            }
            if (record != null) {
                record.stop();
                record.release();
            }
            // Stop is dispatched only after the microphone is released.
            dispatchState(1);
        }
    }
}

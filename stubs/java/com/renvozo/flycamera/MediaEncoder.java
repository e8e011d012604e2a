/*
 * Stand-in for the camera engine's hardware encoder (not in the first commit, served by no
 * registry). It encodes nothing: between start() and stop() it writes the frames the preview
 * renderer hands it (the camera's frames, unchanged) and the audio it is given, as raw tracks,
 * through android.media.MediaMuxer into the output path. Codec settings are taken and not used.
 */
package com.renvozo.flycamera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaEncoder {

    public interface EncoderListener {
        void onStarted(int result);

        void onStopped(int result);

        void onError(int code);

        void onProgress(long timeUs, long durationUs);

        void onVideoFileAvailable();
    }

    /** Told when the video input should start and stop being drawn. */
    public interface StartStopCallback {
        void start();

        void stop();
    }

    public interface AudioListener {
        void onStart();

        void onStop();
    }

    private final List<EncoderListener> listeners = new ArrayList<>();
    private AudioListener audioListener;
    private StartStopCallback startStopCallback;
    private int channelCount = 1;
    private int sampleRate = 44100;
    private int sampleSize = 2;
    private boolean audioEnabled = true;
    private int width;
    private int height;
    private long maxDurationMs;
    private String outputPath;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private long audioBytes;
    private long firstFrameUs = -1;
    private boolean recording;

    public void addListener(EncoderListener listener) {
        listeners.add(listener);
    }

    public void setAudioListener(AudioListener listener) {
        audioListener = listener;
    }

    public void setStartStopCallback(StartStopCallback callback) {
        startStopCallback = callback;
    }

    public void init() {
    }

    public void setVideoEnabled(boolean enabled) {
    }

    /** No codec, so no input surface: frames come through encodeFrame. */
    public android.view.Surface getInputSurface() {
        return null;
    }

    public FrameSize getSize() {
        return new FrameSize(width, height);
    }

    public int getFrameRate() {
        return 30;
    }

    public void updateVideoTimestamp(long timeUs) {
    }

    public void setChannelCount(int count) {
        channelCount = count;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public void setSampleSize(int bytes) {
        sampleSize = bytes;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMaxDuration(long millis) {
        maxDurationMs = millis;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setFirstFrameTimeout(long millis) {
    }

    public void setProgressMode(int mode) {
    }

    public void setPreloadEnabled(boolean enabled) {
    }

    public void preload() {
    }

    public void setIFrameInterval(int interval) {
    }

    public void setBitrate(int bitrate) {
    }

    public void start() {
        int result = 0;
        synchronized (this) {
            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                videoTrack = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, width, height));
                audioTrack = audioEnabled
                        ? muxer.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channelCount))
                        : -1;
                muxer.start();
                audioBytes = 0;
                firstFrameUs = -1;
                recording = true;
            } catch (IOException | RuntimeException e) {
                // 8: the output path cannot be written.
                muxer = null;
                result = 8;
            }
        }
        for (EncoderListener listener : listeners) {
            listener.onStarted(result);
        }
        if (result == 0 && startStopCallback != null) {
            startStopCallback.start();
        }
        if (result == 0 && audioTrack >= 0 && audioListener != null) {
            audioListener.onStart();
        }
    }

    /** A frame drawn into the encoder while recording (called by the preview renderer). */
    public void encodeFrame(byte[] frame, long timeUs) {
        boolean first;
        long elapsedUs;
        synchronized (this) {
            if (!recording) {
                return;
            }
            first = firstFrameUs < 0;
            if (first) {
                firstFrameUs = timeUs;
            }
            elapsedUs = timeUs - firstFrameUs;
            write(videoTrack, frame, 0, frame.length, elapsedUs);
        }
        for (EncoderListener listener : listeners) {
            if (first) {
                listener.onVideoFileAvailable();
            }
            listener.onProgress(elapsedUs, maxDurationMs * 1000);
        }
        if (maxDurationMs > 0 && elapsedUs >= maxDurationMs * 1000) {
            // 7: the maximum duration was reached.
            finish(7);
        }
    }

    public void writeAudio(byte[] data, int offset, int length) {
        synchronized (this) {
            if (!recording || audioTrack < 0) {
                return;
            }
            write(audioTrack, data, offset, length, audioBytes * 1000000 / (sampleRate * channelCount * sampleSize));
            audioBytes += length;
        }
    }

    public void stop() {
        // 3: stopped before recording started; 2: no video frame came before the stop.
        finish(firstFrameUs < 0 ? 2 : 0);
    }

    public void release() {
        finish(3);
    }

    private void write(int track, byte[] data, int offset, int length, long timeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, length, timeUs, 0);
        muxer.writeSampleData(track, ByteBuffer.wrap(data, offset, length).slice(), info);
    }

    private void finish(int result) {
        boolean wasRecording;
        synchronized (this) {
            wasRecording = recording;
            if (!recording) {
                if (result == 3) {
                    return;
                }
                result = 3;
            } else {
                recording = false;
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        }
        if (wasRecording && startStopCallback != null) {
            startStopCallback.stop();
        }
        if (wasRecording && audioTrack >= 0 && audioListener != null) {
            audioListener.onStop();
        }
        for (EncoderListener listener : listeners) {
            listener.onStopped(result);
        }
    }
}

/*
 * An immutable value: the constructor sets all eight fields once and the getters only return them.
 * No value is checked, so zero or negative sizes and bitrates, or a null path or listener, pass
 * through unchanged.
 */
package com.renvozo.media.encoder;

/**
 * What AVRecorder hands its encoder: output file, video size and bitrate, audio format and bitrate,
 * and who starts and stops the audio source.
 */
public class RecorderConfig {
    private final String outputPath;
    private final int width;
    private final int height;
    private final int videoBitrate;
    private final int audioBitrate;
    private final int audioSampleRate;
    private final int audioChannelCount;
    /**
     * Kept by reference and handed out as is by getAudioListener.
     */
    private final MediaEncoder.AudioCallback audioListener;

    /**
     * The arguments are positional, with five ints in a row after width and height. Width comes
     * before height and video bitrate before audio bitrate, so swapped values still compile.
     */
    public RecorderConfig(String outputPath, int width, int height, int videoBitrate, int audioBitrate,
                          int audioSampleRate, int audioChannelCount, MediaEncoder.AudioCallback audioListener) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.audioSampleRate = audioSampleRate;
        this.audioChannelCount = audioChannelCount;
        this.audioListener = audioListener;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public MediaEncoder.AudioCallback getAudioListener() {
        return audioListener;
    }
}

/*
 * Holds shared muxer state: a normalized output path, the container format, audio and video track
 * indices that start at 0, and one timestamp slot per track. lastTimestamp starts at -1 and each
 * per-track timestamp at 0.
 */
package com.renvozo.media.encoder;

import android.util.Log;

import com.renvozo.util.file.PathUtils;

/**
 * Base class for media muxers.
 */
public abstract class Muxer {
    /**
     * Supported file formats.
     */
    public enum FORMAT {
        MPEG4,
        HLS
    }

    protected String outputPath;
    protected long lastTimestamp;
    protected long[] timestamps;
    protected int audioTrack;
    protected int videoTrack;
    protected FORMAT format;
    private final int trackCount;

    protected Muxer(String outputPath, FORMAT format, int trackCount) {
        Log.i("Muxer", "Created muxer for output: " + outputPath);
        // getOutputPath returns this normalized path, not the raw argument.
        this.outputPath = PathUtils.normalizePath(outputPath);
        this.format = format;
        this.audioTrack = this.videoTrack = 0;
        this.lastTimestamp = -1;
        this.trackCount = trackCount;
        // One slot per track, so trackCount 2 gives timestamps[0] and timestamps[1]; a negative
        // count throws NegativeArraySizeException.
        this.timestamps = new long[this.trackCount];
        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = 0;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }
}

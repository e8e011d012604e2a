/*
 * Base class for track writers. It counts added tracks against the expected number and gives each
 * encoder output buffer back to its encoder after a write. Subclasses override the start, write
 * and stop hooks and still call the base addTrack and writeSampleData, so counting and buffer
 * release happen.
 */
package com.renvozo.media.tools.editor.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Writes encoded tracks into one file. It starts once as many tracks as expected are added;
 * encoder output buffers handed to writeSampleData are given back to their encoder.
 */
public abstract class Muxer {
    public enum FORMAT {
        MPEG4
    }

    protected final String mOutputPath;
    protected final int mExpectedTracks;
    protected int mNumTracks;

    protected Muxer(String outputPath, int expectedTracks) {
        mOutputPath = outputPath;
        mExpectedTracks = expectedTracks;
    }

    public int addTrack(MediaFormat format) {
        // Indices follow add order, starting at 0 for the first track.
        mNumTracks++;
        return mNumTracks - 1;
    }

    public boolean isStarted() {
        return false;
    }

    public void setOrientationHint(int degrees) {
    }

    public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData,
                                MediaCodec.BufferInfo bufferInfo) {
        // Nothing is released for a null encoder. The false argument means the buffer is not
        // rendered to a surface.
        if (encoder != null) {
            encoder.releaseOutputBuffer(bufferIndex, false);
        }
    }

    public void forceStop() {
    }

    public void release() {
    }
}

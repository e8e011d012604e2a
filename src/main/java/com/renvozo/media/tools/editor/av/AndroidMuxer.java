/*
 * Writes encoded tracks to an MPEG-4 file through MediaMuxer and starts it automatically once the
 * last expected track is added. All tracks must be added before samples are written, and samples
 * that arrive before the start are dropped. Every encoder buffer is handed back to its encoder by
 * the base class, written or not. forceStop stops the muxer at most once, and release frees it.
 */
package com.renvozo.media.tools.editor.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxer on the framework's MediaMuxer.
 */
public class AndroidMuxer extends Muxer {
    private final MediaMuxer mMuxer;
    private boolean mStarted;

    private AndroidMuxer(String outputPath, int expectedTracks) {
        super(outputPath, expectedTracks);
        try {
            // MediaMuxer opens the output path here, so an unwritable path fails construction with
            // the IOException wrapped as an unchecked exception.
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static AndroidMuxer create(String outputPath, FORMAT format, int expectedTracks) {
        return new AndroidMuxer(outputPath, expectedTracks);
    }

    @Override
    public int addTrack(MediaFormat format) {
        // MediaMuxer accepts no tracks after start.
        if (mStarted) {
            throw new IllegalStateException("muxer already started");
        }
        // The base count rises first, so the check below already includes this track. With 2
        // expected tracks, the second call starts the muxer.
        super.addTrack(format);
        int trackIndex = mMuxer.addTrack(format);
        if (mNumTracks == mExpectedTracks) {
            mMuxer.start();
            mStarted = true;
        }
        return trackIndex;
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void setOrientationHint(int degrees) {
        mMuxer.setOrientationHint(degrees);
    }

    @Override
    public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData,
                                MediaCodec.BufferInfo bufferInfo) {
        // Codec config buffers and empty buffers are not written as samples, and nothing is
        // written before the start.
        if (mStarted && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
            mMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        }
        // Always reached, so the encoder's output buffer is released even when nothing was
        // written.
        super.writeSampleData(encoder, trackIndex, bufferIndex, encodedData, bufferInfo);
    }

    @Override
    public void forceStop() {
        // The flag makes repeated calls stop the muxer only once, since MediaMuxer.stop throws
        // when the muxer is not started.
        if (mStarted) {
            mStarted = false;
            mMuxer.stop();
        }
    }

    @Override
    public void release() {
        mMuxer.release();
    }
}

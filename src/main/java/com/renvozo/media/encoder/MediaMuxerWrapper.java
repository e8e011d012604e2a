/*
 * Wraps the platform MediaMuxer as a Muxer: the constructor opens it on the output path, accepting
 * only MPEG4 and throwing IllegalArgumentException for any other format, such as HLS. An
 * IOException from MediaMuxer becomes an unchecked RuntimeException, and release passes straight
 * through to the platform muxer.
 */
package com.renvozo.media.encoder;

import android.annotation.TargetApi;
import android.media.MediaMuxer;

import android.os.Build;
import java.io.IOException;

public class MediaMuxerWrapper extends Muxer {
    private MediaMuxer mediaMuxer;
    private boolean started;

    /**
     * MediaMuxer needs API 18, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public MediaMuxerWrapper(String outputPath, FORMAT format, int trackCount) {
        super(outputPath, format, trackCount);
        try {
            switch (format) {
                case MPEG4:
                    this.mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognized format!");
            }
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
        started = false;
    }

    public static MediaMuxerWrapper create(String outputPath, FORMAT format, int trackCount) {
        return new MediaMuxerWrapper(outputPath, format, trackCount);
    }

    public void release() {
        mediaMuxer.release();
    }
}

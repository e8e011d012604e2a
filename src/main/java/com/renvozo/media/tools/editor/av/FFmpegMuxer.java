/*
 * The factory always throws UnsupportedOperationException, so no instance is ever made and any
 * caller must handle that exception.
 */
package com.renvozo.media.tools.editor.av;

/**
 * Muxer over the FFmpeg library, used by the editor below API 18 only. The FFmpeg library is not
 * part of this build, so it refuses to be created.
 */
public class FFmpegMuxer extends Muxer {
    private FFmpegMuxer(String outputPath) {
        super(outputPath, 0);
    }

    public static FFmpegMuxer create(String outputPath, FORMAT format) {
        throw new UnsupportedOperationException("FFmpeg muxer not available");
    }
}

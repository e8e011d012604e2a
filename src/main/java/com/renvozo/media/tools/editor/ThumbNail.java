/*
 * Grabs one bitmap per requested time from a video file through MediaMetadataRetriever and appends
 * them to frames in request order.
 */
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the frames of a video at given times (seconds).
 */
class ThumbNail {
    final List<Bitmap> frames = new ArrayList<>();

    void videoDecode(String fileName, double[] positions) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            for (double position : positions) {
                // Seconds become microseconds, e.g. 2.5 becomes 2500000. OPTION_CLOSEST_SYNC
                // returns the nearest key frame, so nearby positions can yield the same picture.
                frames.add(retriever.getFrameAtTime((long) (position * 1e6), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            }
        } finally {
            // Runs even when setDataSource or a frame grab throws.
            retriever.release();
        }
    }
}

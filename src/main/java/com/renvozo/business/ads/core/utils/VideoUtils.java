/*
 * Reads the duration and first frame of cached video material with MediaMetadataRetriever. Recent
 * first frames are kept in memory, keyed by url.
 */
package com.renvozo.business.ads.core.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;

import com.renvozo.business.ads.core.data.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * 已缓存的视频素材：时长与第一帧。
 */
public final class VideoUtils {

    /**
     * Holds at most four frames, since each entry counts as one; the least recently used frame is
     * evicted.
     */
    private static final LruCache<String, Bitmap> FIRST_FRAMES = new LruCache<>(4);

    private VideoUtils() {
    }

    /**
     * 视频时长（毫秒），素材未缓存或无法读取时为 0。
     */
    public static int getDuration(String url) {
        File file = ImageLoader.getCacheFile(url);
        if (file == null || !file.isFile()) {
            // Only a file already in the cache is read; nothing is downloaded here.
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is text in milliseconds, so "15000" gives 15000. Unparsable text
            // throws NumberFormatException, which is caught below and gives 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            LogUtils.printStackTrace(e);
            return 0;
        } finally {
            // Released on every path, including the returns inside the try.
            release(retriever);
        }
    }

    /**
     * 视频素材已缓存时取出第一帧备用。
     */
    public static void loadFirstFrame(String url) {
        File file = ImageLoader.getCacheFile(url);
        // Does nothing when the file is missing or a frame for this url is already held.
        if (file == null || !file.isFile() || FIRST_FRAMES.get(url) != null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // The time is in microseconds, so 0 asks for a frame at the very start.
            Bitmap frame = retriever.getFrameAtTime(0);
            // A null frame is not stored, so a later call tries again.
            if (frame != null) {
                FIRST_FRAMES.put(url, frame);
            }
        } catch (RuntimeException e) {
            LogUtils.printStackTrace(e);
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        }
    }

    public static Bitmap getFirstFrame(String url) {
        // Null until loadFirstFrame has stored a frame for this url, and again after that frame is
        // evicted.
        return FIRST_FRAMES.get(url);
    }
}

package com.renvozo.media.tools.filter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FFmpeg media filter (native library, absent) under the software video editor.
 * It reads a file's properties and frames through the platform's MediaMetadataRetriever; it
 * filters nothing: a processed or concatenated output is a copy of the (first) input, crop,
 * scale, reverse and watermark settings are taken and not applied, thumbnails and stream
 * stripping are refused (-1). A run reports began, its progress, and ended (or canceled) through
 * the callback context, by stubs/jni/mediatools.c.
 */
public class MediaFilter {
    private String input;
    private String output;
    private boolean aborted;
    private long context;
    private int width;
    private int height;
    private int rotation;
    private long bitrate;
    private double durationSec;
    private boolean hasAudio;
    private final List<String> concatInputs = new ArrayList<>();
    private float[] concatDurations;

    public void init() {
        aborted = false;
    }

    public boolean open(String fileName, long context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            width = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            bitrate = number(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
            durationSec = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0;
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            input = fileName;
            this.context = context;
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void close() {
        input = null;
    }

    public void abort() {
        aborted = true;
    }

    public int getMediaRealWidth() {
        return width;
    }

    public int getMediaRealHight() {
        return height;
    }

    public int getMediaShowWidth() {
        return rotation == 90 || rotation == 270 ? height : width;
    }

    public int getMeidaShowHight() {
        return rotation == 90 || rotation == 270 ? width : height;
    }

    public int getMediaRotate() {
        return rotation;
    }

    public long getMediaVideoRate() {
        return bitrate;
    }

    public double getMediaDuration() {
        return durationSec;
    }

    public long getVideoStreamDuration() {
        return (long) (durationSec * 1e6);
    }

    public long getAudioStreamDuration() {
        return hasAudio ? (long) (durationSec * 1e6) : 0;
    }

    public float getAverFrameRate() {
        return 0f;
    }

    public int setOutFileName(String fileName) {
        output = fileName;
        return fileName == null ? -1 : 0;
    }

    public void setCropPos(int x, int y) {
    }

    public void setCropResolution(int width, int height) {
    }

    public void setCropTime(float start, float end) {
    }

    public void setOutResolution(int width, int height) {
    }

    public void setScaleModel(int mode, int red, int green, int blue) {
    }

    public void setMinEage(int minEdge) {
    }

    public void setReverseMedia(int type) {
    }

    public void setReverseInterval(float start, float end) {
    }

    public void setWatermark(String path, int x, int y, int w, int h, float start, float duration) {
    }

    /**
     * Writes the input unchanged to the output file: 0, or -1 when aborted or on failure.
     */
    public int process() {
        if (input == null || output == null) {
            return -1;
        }
        return run(input, output, context);
    }

    private int run(String from, String to, long context) {
        postInfo(context, 1, 0, 0);
        if (aborted) {
            postInfo(context, 4, 0, 0);
            return -1;
        }
        boolean done = copy(from, to);
        postInfo(context, 2, durationSec, durationSec);
        postInfo(context, 3, 0, 0);
        return done ? 0 : -1;
    }

    private static native void postInfo(long context, int what, double arg1, double arg2);

    public void addConcatInVideo(String fileName) {
        concatInputs.add(fileName);
    }

    /**
     * Writes the first input unchanged to the output and records each input's duration.
     */
    public int concatVideo(String outFileName, long context) {
        if (concatInputs.isEmpty()) {
            return -1;
        }
        concatDurations = new float[concatInputs.size()];
        for (int i = 0; i < concatInputs.size(); i++) {
            MediaFilter probe = new MediaFilter();
            concatDurations[i] = probe.open(concatInputs.get(i), context) ? (float) probe.durationSec : 0f;
        }
        return run(concatInputs.get(0), outFileName, context);
    }

    public float[] getConcatSegmentDuration() {
        return concatDurations;
    }

    public int generateThumb(String fileName, String outDir, double[] times, int count, long context) {
        return -1;
    }

    public int remuxStripMedia(String mainVideo, String secondVideo, int remuxType, long context) {
        return -1;
    }

    public int getFrameRGBASize(int[] outWidth, int[] outHeight) {
        outWidth[0] = getMediaShowWidth();
        outHeight[0] = getMeidaShowHight();
        return outWidth[0] * outHeight[0] * 4;
    }

    /**
     * Fills data with the frame nearest to timeSec, RGBA at the shown size: 0, or -1 when there is
     * no frame.
     */
    public int getFrameRGBAData(float timeSec, byte[] data) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input);
            Bitmap frame = retriever.getFrameAtTime((long) (timeSec * 1e6), MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) {
                return -1;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(frame, getMediaShowWidth(), getMeidaShowHight(), true)
                    .copy(Bitmap.Config.ARGB_8888, false);
            scaled.copyPixelsToBuffer(ByteBuffer.wrap(data));
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean copy(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * A plain mutable holder that callers fill through setters or public fields and then pass to
 * MTMVVideoEditor. Nothing is checked. The two lists keep entries in the order they are added,
 * duplicates included.
 */
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Output settings of one edit: clip region and time range (seconds), output file and size,
 * scale mode with its fill colour, reverse range, watermarks and the files to concatenate.
 */
public class MTMVMediaParam {

    /**
     * A watermark bitmap at x, y with size w, h, shown from rangeStart for rangeDuration seconds.
     */
    public static class OriginWatermarkData {
        public Bitmap bitmap;
        public float x;
        public float y;
        public float w;
        public float h;
        public double rangeStart;
        public double rangeDuration;
    }

    public int mClipX;
    public int mClipY;
    public int mClipWidth;
    public int mClipHeight;
    /**
     * Start and end of the clip range in seconds, set together with the region by setClipRegion.
     */
    public double mClipStart;
    public double mClipEnd;
    public String outFileName;
    public int outputSizeWidth;
    public int outputSizeHeight;
    public float reverseStart;
    public float reverseEnd;
    public int mode;
    public int red;
    public int green;
    public int blue;
    private int minEage;
    /**
     * Stays 0 unless set; MTMVVideoEditor.cutVideo adopts it only when it is above 0.
     */
    private long videoOutputBitrate;
    public final ArrayList<OriginWatermarkData> originWatermarks = new ArrayList<>();
    public final ArrayList<String> concatVideo = new ArrayList<>();

    public void setClipRegion(int x, int y, int width, int height, double start, double end) {
        mClipX = x;
        mClipY = y;
        mClipWidth = width;
        mClipHeight = height;
        mClipStart = start;
        mClipEnd = end;
    }

    public void setOutputfile(String fileName) {
        // Changes only the file name; any output size set earlier stays.
        outFileName = fileName;
    }

    public void setOutputfile(String fileName, int width, int height) {
        outFileName = fileName;
        outputSizeWidth = width;
        outputSizeHeight = height;
    }

    public void setVideoOutputBitrate(long bitrate) {
        videoOutputBitrate = bitrate;
    }

    public long getVideoOutputBitrate() {
        return videoOutputBitrate;
    }

    public int getMode() {
        return mode;
    }

    public int getMinEage() {
        return minEage;
    }

    public void addWatermark(Bitmap bitmap, float x, float y, float w, float h, double rangeStart, double rangeDuration) {
        // Copies the arguments into a new entry; the bitmap is kept by reference.
        OriginWatermarkData data = new OriginWatermarkData();
        data.bitmap = bitmap;
        data.x = x;
        data.y = y;
        data.w = w;
        data.h = h;
        data.rangeStart = rangeStart;
        data.rangeDuration = rangeDuration;
        originWatermarks.add(data);
    }

    public void addConcatVideo(String fileName) {
        // Appends in call order, so the list order is the order of the files to concatenate.
        concatVideo.add(fileName);
    }
}

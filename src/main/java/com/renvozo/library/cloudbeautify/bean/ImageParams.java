/*
 * Holds the image settings for one upload profile: two on/off flags, a pixel limit and a quality
 * value, defaulting to 0, 0, 1200 and 95. readFrom overlays a JSON object on an existing instance,
 * so the values already there act as defaults for keys the object lacks.
 */
package com.renvozo.library.cloudbeautify.bean;

import org.json.JSONObject;

public class ImageParams {

    private int isFaceRect = 0;
    private int isMinEdge  = 0;
    private int maxPixels  = 1200;
    private int quality    = 95;

    /**
     * Does nothing for a null object. Each missing key keeps out's current value. Flags are
     * reduced to 0 or 1, so isFaceRect 5 or -2 becomes 1. maxPixels and quality are copied without
     * range checks.
     */
    public static void readFrom(final JSONObject jsonParams, final ImageParams out) {

        if (jsonParams != null) {
            final int maxPixels = jsonParams.optInt("maxPixels", out.getMaxPixels());
            final int quality = jsonParams.optInt("quality", out.getQuality());
            final int isFaceRect = jsonParams.optInt("isFaceRect", out.getFaceRect());
            final int isMinEdge = jsonParams.optInt("isMinEdge", out.getMinEdge());

            out.setFaceRect(isFaceRect != 0 ? 1 : 0);
            out.setMinEdge(isMinEdge != 0 ? 1 : 0);
            out.setMaxPixels(maxPixels);
            out.setQuality(quality);
        }
    }

    public int getFaceRect() {
        return isFaceRect;
    }

    public void setFaceRect(final int faceRect) {
        isFaceRect = faceRect;
    }

    public int getMinEdge() {
        return isMinEdge;
    }

    public void setMinEdge(final int isMinEdge) {
        this.isMinEdge = isMinEdge;
    }

    public int getMaxPixels() {
        return maxPixels;
    }

    public void setMaxPixels(final int maxPixels) {
        this.maxPixels = maxPixels;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(final int quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        // The order is faceRect_minEdge_quality_maxPixels, so the defaults print as 0_0_95_1200.
        return isFaceRect + "_" + isMinEdge + "_" + quality + "_" + maxPixels;
    }
}

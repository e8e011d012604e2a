/*
 * Describes a watermark overlay as an immutable image path plus a centre point, set once by the
 * constructor and read through getters; Serializable so it can be passed in serialized form.
 */
package com.renvozo.meitupic.camera;

import java.io.Serializable;

/**
 * A watermark picture placed on a recorded video, by its centre in video pixels.
 */
public class VideoWatermarkModel implements Serializable {
    private final String imagePath;
    private final float centerX;
    private final float centerY;

    /**
     * Values are stored unchecked, and unlike VideoTextEffectModel no width, height or angle is
     * kept.
     */
    public VideoWatermarkModel(String imagePath, float centerX, float centerY) {
        this.imagePath = imagePath;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public String getImagePath() {
        return imagePath;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}

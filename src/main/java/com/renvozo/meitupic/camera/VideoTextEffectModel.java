/*
 * Carries an immutable description of a text overlay: the path of the rendered image, its centre,
 * width, height and rotation. Every field is final and set once by the constructor, and callers
 * read the values through the getters. The class is Serializable, so it can be passed wherever
 * Java serialization is used.
 */
package com.renvozo.meitupic.camera;

import java.io.Serializable;

/**
 * Text rendered to a picture and placed on a recorded video: its centre, size and rotation.
 */
public class VideoTextEffectModel implements Serializable {
    private final String imagePath;
    private final float centerX;
    private final float centerY;
    private final int width;
    private final int height;
    private final float angleDegree;

    /**
     * No value is checked, so a null path or a negative size is stored exactly as given.
     */
    public VideoTextEffectModel(String imagePath, float centerX, float centerY, int width, int height, float angleDegree) {
        this.imagePath = imagePath;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.angleDegree = angleDegree;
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

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getAngleDegree() {
        return angleDegree;
    }
}

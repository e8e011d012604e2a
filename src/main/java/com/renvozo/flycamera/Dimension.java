/*
 * A mutable pair of pixel width and height, which is 0 by 0 when built with the empty constructor.
 */
package com.renvozo.flycamera;

/**
 * A width and a height in pixels, such as a texture or watermark size.
 */
public class Dimension {
    public int width = 0;
    public int height = 0;

    public Dimension() {

    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

/*
 * A mutable width and height pair, both given at construction.
 */
package com.renvozo.flycamera;

/**
 * The size in pixels of an encoded or captured frame.
 */
public class FrameSize {
    public int width;
    public int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

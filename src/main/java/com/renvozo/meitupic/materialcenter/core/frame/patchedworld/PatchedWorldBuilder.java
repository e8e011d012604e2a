/*
 * Fluent builder that gathers a world's width, height and margin, then passes itself to the
 * PatchedWorld constructor in build.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

public class PatchedWorldBuilder {
    private int width;
    private int height;

    /**
     * The margin defaults to 0, and width and height are also 0 until set.
     */
    private int margin = 0;

    private boolean clipToBounds = false;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMargin() {
        return margin;
    }

    public PatchedWorldBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public PatchedWorldBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public PatchedWorldBuilder setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public PatchedWorld build() {
        return new PatchedWorld(this);
    }
}

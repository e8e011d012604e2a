/*
 * Exposes what rendering a frame needs (the image patch settings, a filter path and whether that
 * filter applies) and takes the finished bitmap back through setRenderedImage.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.graphics.Bitmap;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;

/**
 * A frame world whose picture is rendered once (a colour frame multiplied onto the photo, or a
 * filter) and then shown in its image patch.
 */
public interface SimpleFrame {
    /**
     * The image patch holding the frame's settings (multiply image, rotation).
     */
    ImagePatch getFrameConfig();

    String getFilterPath();

    boolean isFilterEnabled();

    boolean needsRender();

    void setRenderedImage(Bitmap rendered);
}

/*
 * Supplies texture coordinates for a full quad. Either axis can be mirrored by replacing each u or
 * v with one minus itself.
 */
package com.renvozo.library.opengl.utils;

/**
 * Texture coordinates for the quad of MTGLRenderer.VERTEX_COORDS (bottom left, bottom right, top
 * left, top right), with the first row of a bitmap at t = 0.
 */
public class TextureCoordsUtil {

    public static final float[] TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** The coordinates for the rotation, mirrored left to right and/or upside down if asked. */
    public static float[] getCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The array is cloned so callers never change the shared TEXTURE_COORDS array.
        float[] coords = TEXTURE_COORDS.clone();
        // Coordinates come in u,v pairs, so i steps by two. For example, a horizontal flip turns
        // the bottom-left pair (0,1) into (1,1).
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}

/*
 * Holds static buffers and matrices shared by all drawers, so every draw passes the same arrays.
 * Several constants are the same array under different names, so writing into one changes the
 * others. RECORD_TEX_MATRIX maps a texture coordinate (s, t) to (s, 1 - t).
 */
package com.renvozo.flycamera;

import java.nio.FloatBuffer;

/**
 * Geometry shared by the GL drawers: a full-screen quad drawn as a triangle strip (bottom-left,
 * bottom-right, top-left, top-right) with its texture corners, 2x2 matrices turning the quad, and
 * 4x4 matrices turning texture coordinates about the texture's centre. Matrices are column-major,
 * as glUniformMatrix takes them.
 */
public class GlConstants {
    /**
     * VERTEX_BUFFER and FULL_VERTICES hold identical data in separate buffers, so rewinding one in
     * a draw does not move the other.
     */
    public static final FloatBuffer VERTEX_BUFFER = GLUtils.createFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    public static final FloatBuffer TEXTURE_BUFFER = GLUtils.createFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
    public static final FloatBuffer FULL_VERTICES = GLUtils.createFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    public static final FloatBuffer FULL_TEX_COORDS = GLUtils.createFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    /** The quad as it is, and upside down (a frame read back from an intermediate buffer). */
    public static final float[] DEFAULT_COORDS = {1, 0, 0, 1};
    /**
     * Column-major {1, 0, 0, -1} maps (x, y) to (x, -y), flipping the quad vertically.
     */
    public static final float[] INTERMEDIATE_COORDS = {1, 0, 0, -1};
    /** The quad where it is drawn. */
    public static final float[] MVP_MATRIX = DEFAULT_COORDS;

    /** The quad turned by 0, 90, 180 and 270 degrees. */
    public static final float[] TEXTURE_COORDS_0 = DEFAULT_COORDS;
    /**
     * Columns (0, 1) and (-1, 0) map (x, y) to (-y, x), so the corner (1, -1) goes to (1, 1).
     * TEXTURE_COORDS_180 maps to (-x, -y), and TEXTURE_COORDS_270 maps to (y, -x).
     */
    public static final float[] TEXTURE_COORDS_90 = {0, 1, -1, 0};
    public static final float[] TEXTURE_COORDS_180 = {-1, 0, 0, -1};
    public static final float[] TEXTURE_COORDS_270 = {0, -1, 1, 0};

    /** Texture coordinates turned by 0, 90, 180 and 270 degrees about (0.5, 0.5). */
    public static final float[][] ROTATION_COORDS = {
            {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
            {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1},
            {-1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1},
            {0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1}
    };
    /**
     * These names are the ROTATION_COORDS arrays themselves. With the last column as translation,
     * entry 1 maps (s, t) to (1 - t, s), entry 2 to (1 - s, 1 - t) and entry 3 to (t, 1 - s). The
     * centre (0.5, 0.5) stays fixed, and the corner (0, 0) goes to (1, 0), (1, 1) and (0, 1)
     * respectively.
     */
    public static final float[] VERTEX_COORDS_0 = ROTATION_COORDS[0];
    public static final float[] VERTEX_COORDS_90 = ROTATION_COORDS[1];
    public static final float[] VERTEX_COORDS_180 = ROTATION_COORDS[2];
    public static final float[] VERTEX_COORDS_270 = ROTATION_COORDS[3];
    /** A texture copied into a frame buffer as it is. */
    public static final float[] FBO_TEX_MATRIX = ROTATION_COORDS[0];
    /** A bitmap texture (first row on top) drawn upright into the recorded frame. */
    public static final float[] RECORD_TEX_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
}

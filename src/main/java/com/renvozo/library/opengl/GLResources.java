/*
 * Holds the styleable attribute arrays for the two custom views and, for each, the index of every
 * attribute in the array returned by obtainStyledAttributes.
 */
package com.renvozo.library.opengl;

public final class GLResources {

    /**
     * Each index constant must match the position of its attribute in the array above; if an array
     * is reordered, the reads pick up the wrong attribute.
     */
    public static final class Styleable {

        /**
         * MTGLSurfaceView可用的属性
         */
        public static final int[] MTGLSurfaceView = {
                0x7f0101cf
        };
        /**
         * 背景色属性在{@link #MTGLSurfaceView}中的下标
         */
        public static final int MTGLSurfaceView_background_color = 0;
        /**
         * MagnifierFrameView可用的属性
         */
        public static final int[] MagnifierFrameView = {
                0x7f0101d3, 0x7f0101d4, 0x7f0101d5, 0x7f0101d6
        };
        /**
         * 取景框宽度属性的下标
         */
        public static final int MagnifierFrameView_magnifier_frameWidth = 0;
        /**
         * 取景框左边距属性的下标
         */
        public static final int MagnifierFrameView_magnifier_paddingLeft = 1;
        /**
         * 取景框上边距属性的下标
         */
        public static final int MagnifierFrameView_magnifier_paddingTop = 2;
        /**
         * 取景框线条宽度属性的下标
         */
        public static final int MagnifierFrameView_magnifier_frameStroke = 3;
    }
}

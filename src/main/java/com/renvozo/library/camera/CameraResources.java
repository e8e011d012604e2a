/*
 * Holds numeric Android resource identifiers used by the camera code: two styleable attribute
 * arrays, each with named index constants into it, and one XML resource ID.
 */
package com.renvozo.library.camera;

public final class CameraResources {

    public static final class Styleable {
        /**
         * Thirteen attribute IDs. Each MTCameraLayout_ index below is a position in this array,
         * from previewCoverIcon at 0 to coverAnimDuration at 12, so reordering the array requires
         * renumbering those indexes.
         */
        public static final int[] MTCameraLayout = {
                0x7f0101bc, 0x7f0101bd, 0x7f0101be, 0x7f0101bf, 0x7f0101c0,
                0x7f0101c1, 0x7f0101c2, 0x7f0101c3, 0x7f0101c4, 0x7f0101c5,
                0x7f0101c6, 0x7f0101c7, 0x7f0101c8
        };
        public static final int MTCameraLayout_coverAnimDuration = 12;
        public static final int MTCameraLayout_coverBackgroundColor = 11;
        public static final int MTCameraLayout_coverColor = 10;
        public static final int MTCameraLayout_coverIcon = 7;
        public static final int MTCameraLayout_coverIconHeight = 9;
        public static final int MTCameraLayout_coverIconWidth = 8;
        public static final int MTCameraLayout_previewCoverAnimDuration = 4;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 5;
        public static final int MTCameraLayout_previewCoverColor = 3;
        public static final int MTCameraLayout_previewCoverIcon = 0;
        public static final int MTCameraLayout_previewCoverIconHeight = 2;
        public static final int MTCameraLayout_previewCoverIconWidth = 1;
        public static final int MTCameraLayout_surfaceCoverColor = 6;
        /**
         * Six IDs, addressed in the same way by the MTCameraSecurityProgram_ indexes 0 to 5 below.
         */
        public static final int[] MTCameraSecurityProgram = {
                0x7f0101c9, 0x7f0101ca, 0x7f0101cb, 0x7f0101cc, 0x7f0101cd,
                0x7f0101ce
        };
        public static final int MTCameraSecurityProgram_brand = 3;
        public static final int MTCameraSecurityProgram_manufacturer = 4;
        public static final int MTCameraSecurityProgram_name = 1;
        public static final int MTCameraSecurityProgram_packageName = 0;
        public static final int MTCameraSecurityProgram_type = 2;
        public static final int MTCameraSecurityProgram_value = 5;
    }

    public static final class Xml {
        /**
         * A single resource ID that has no matching index constants.
         */
        public static final int mtcamera_security_programs = 0x7f08000b;
    }
}

/*
 * Scales a size to 12 percent, rounded to nearest: 100 becomes 12.
 */
package com.renvozo.library.opengl.scale;

public class ScaleUtil {

    public static int toScaledSize(int size) {
        return (int) (size * 0.12f + 0.5f);
    }

}

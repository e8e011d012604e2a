/*
 * Nine regions of a box, numbered 0 to 7 clockwise from the left edge, with the center as 8.
 */
package com.renvozo.library.uxkit.widget;

public enum NinePatchPosition {
    LEFT_EDGE(0),
    LEFT_TOP_CORNER(1),
    TOP_EDGE(2),
    RIGHT_TOP_CORNER(3),
    RIGHT_EDGE(4),
    RIGHT_BOTTOM_CORNER(5),
    BOTTOM_EDGE(6),
    LEFT_BOTTOM_CORNER(7),
    CENTER(8);

    final int positionInt;

    NinePatchPosition(int num) {
        positionInt = num;
    }
}

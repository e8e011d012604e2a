/*
 * Maps each border position to an integer code and a string key and back, and classifies positions
 * as corners or edges. Lookups fall back to NOT_SPECIFIED for any unmatched code or key, and the
 * classification rests on the codes alone.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

/**
 * 该类定义了 BorderPatch 的八个位置（另有 NOT_SPECIFIED 表示未指定）：
 * <ul>
 *     <li>LEFT_EDGE</li>
 *     <li>LEFT_TOP_CORNER</li>
 *     <li>TOP_EDGE</li>
 *     <li>RIGHT_TOP_CORNER</li>
 *     <li>RIGHT_EDGE</li>
 *     <li>RIGHT_BOTTOM_CORNER</li>
 *     <li>BOTTOM_EDGE</li>
 *     <li>LEFT_BOTTOM_CORNER</li>
 * </ul>
 */
public enum BorderPosition {
    NOT_SPECIFIED(-1, "not_specified"),
    LEFT_EDGE(0, "left"),
    LEFT_TOP_CORNER(1, "leftTop"),
    TOP_EDGE(2, "top"),
    RIGHT_TOP_CORNER(3, "rightTop"),
    RIGHT_EDGE(4, "right"),
    RIGHT_BOTTOM_CORNER(5, "rightBottom"),
    BOTTOM_EDGE(6, "bottom"),
    LEFT_BOTTOM_CORNER(7, "leftBottom");

    /**
     * Counts every constant including NOT_SPECIFIED, so it is 9, one more than the eight real
     * positions.
     */
    public static final int POSITION_AMOUNT = BorderPosition.values().length;

    public static final int FIRST = BorderPosition.LEFT_EDGE.getPositionInt();
    /**
     * Takes the code of the last declared constant, LEFT_BOTTOM_CORNER, so FIRST..LAST is 0..7 and
     * leaves out NOT_SPECIFIED at -1; reordering the constants changes this bound.
     */
    public static final int LAST = BorderPosition.values()[BorderPosition.values().length - 1].getPositionInt();


    final int positionInt;
    final String positionStr;

    BorderPosition(int positionInt, String positionStr) {
        this.positionInt = positionInt;
        this.positionStr = positionStr;
    }

    public static BorderPosition enumOf(int line) {
        for (BorderPosition p : BorderPosition.values()) {
            if (p.getPositionInt() == line) {
                return p;
            }
        }

        return BorderPosition.NOT_SPECIFIED;
    }

    public static BorderPosition enumOf(String line) {
        for (BorderPosition p : BorderPosition.values()) {
            // Matching is exact and case-sensitive; a null key never equals a stored string, so it
            // falls through to NOT_SPECIFIED.
            if (p.getPositionStr().equals(line)) {
                return p;
            }
        }

        return BorderPosition.NOT_SPECIFIED;
    }

    public int getPositionInt() {
        return positionInt;
    }

    public String getPositionStr() {
        return positionStr;
    }

    /**
     * 判断该位置是否为边框的角位置
     *
     * @return 是角位置与否
     */
    public boolean isOnCorner() {
        // Corners carry the odd codes 1, 3, 5 and 7.
        return positionInt == BorderPosition.LEFT_TOP_CORNER.getPositionInt() ||
                positionInt == BorderPosition.RIGHT_TOP_CORNER.getPositionInt() ||
                positionInt == BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt() ||
                positionInt == BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt();
    }

    /**
     * 判断该位置是否为边框的边位置（既非角位置，也非未指定）
     *
     * @return 是边位置与否
     */
    public boolean isOnEdge() {
        // NOT_SPECIFIED is excluded explicitly because it is not a corner either; edges are then
        // the codes 0, 2, 4 and 6.
        return !isOnCorner() && (positionInt != BorderPosition.NOT_SPECIFIED.getPositionInt());
    }
}

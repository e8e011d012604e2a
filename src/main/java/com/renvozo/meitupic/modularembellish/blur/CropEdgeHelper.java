/*
 * Builds the polygon cut from a rectangle by a path running from a start point (oldLeft, oldTop)
 * to an end point (oldRight, oldBottom), where both points sit on the rectangle's border. Edges
 * are bit flags: 1 left, 2 top, 4 right, 8 bottom. Callers must set the rectangle with setBounds
 * and the points with setFullBounds. They then pass the result of getEdgeFlags to
 * getPolygonVertices. The helpers move from edge to edge in the order left, top, right, bottom, or
 * in reverse.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.graphics.PointF;
import android.util.Log;

public class CropEdgeHelper {
    private static final String TAG = CropEdgeHelper.class.getSimpleName();
    private float anchorX;
    private float anchorY;
    private float bottom = 0.0f;
    private boolean keepAspect = true;
    private float left = 0.0f;
    private float oldBottom;
    private float oldLeft;
    private float oldRight;
    private float oldTop;
    private float right = 0.0f;
    private float top = 0.0f;
    private float touchX;
    private float touchY;

    /**
     * Edge tests use exact float equality, so a point must lie exactly on the border. Left is
     * checked before right, so when left equals right, only flag 1 is set.
     */
    private int getPointFlags(float x, float y) {
        int flags = 0;
        if (x == this.left) {
            flags = 0 | 1;
        } else if (x == this.right) {
            flags = 0 | 4;
        }
        if (y == this.top) {
            return flags | 2;
        }
        if (y == this.bottom) {
            return flags | 8;
        }
        return flags;
    }

    /**
     * Returns the corner shared by two adjacent edge flags in either order; the same flag twice,
     * or opposite edges such as 1 and 4, gives null.
     */
    private PointF getCornerVertex(int cornerA, int cornerB) {
        if ((cornerA == 8 && cornerB == 1) || (cornerA == 1 && cornerB == 8)) {
            return new PointF(this.left, this.bottom);
        }
        if ((cornerA == 1 && cornerB == 2) || (cornerA == 2 && cornerB == 1)) {
            return new PointF(this.left, this.top);
        }
        if ((cornerA == 2 && cornerB == 4) || (cornerA == 4 && cornerB == 2)) {
            return new PointF(this.right, this.top);
        }
        if ((cornerA == 4 && cornerB == 8) || (cornerA == 8 && cornerB == 4)) {
            return new PointF(this.right, this.bottom);
        }
        Log.e(TAG, "Get empty corner vertex!");
        return null;
    }

    /**
     * True when the flags hold at least one adjacent pair, such as 1|2 or 8|1; an opposite pair
     * such as 1|4 alone gives false.
     */
    private boolean isCornerFlag(int flags) {
        return ((flags & 1) != 0 && (flags & 2) != 0) || ((flags & 2) != 0 && (flags & 4) != 0) || (((flags & 4) != 0 && (flags & 8) != 0) || ((flags & 8) != 0 && (flags & 1) != 0));
    }

    /**
     * Counts how many of the four edge bits are set; higher bits are ignored.
     */
    private static int countBits(int flags) {
        int ret = 0;
        if ((flags & 1) != 0) {
            ret = 1;
        }
        if ((flags & 2) != 0) {
            ret++;
        }
        if ((flags & 4) != 0) {
            ret++;
        }
        if ((flags & 8) != 0) {
            return ret + 1;
        }
        return ret;
    }

    /**
     * Base number of rectangle corners in the polygon: 0 flagged edges give 4 and 1 gives 2.
     * getPolygonVertices adds 2 for the start and end points.
     */
    private static int getSideCount(int flags) {
        switch (countBits(flags)) {
            case 0:
                return 4;
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Returns the next edge in the order left→top→right→bottom→left. For a corner, it returns the
     * edge leaving that corner in this order, e.g. 1|2 gives 2 and 8|1 gives 1. For no flags, it
     * returns 0.
     */
    private int getNextCornerA(int flags) {
        if ((flags & 1) != 0) {
            if ((flags & 8) != 0) {
                return 1;
            }
            return 2;
        } else if ((flags & 2) != 0) {
            if ((flags & 1) != 0) {
                return 2;
            }
            return 4;
        } else if ((flags & 4) != 0) {
            if ((flags & 2) == 0) {
                return 8;
            }
            return 4;
        } else if ((flags & 8) != 0) {
            if ((flags & 4) != 0) {
                return 8;
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the next edge in the reverse order: left→bottom, top→left, right→top, bottom→right.
     * For a corner, e.g. 1|2 gives 1 and 8|1 gives 8.
     */
    private int getNextCornerB(int flags) {
        if ((flags & 1) != 0) {
            if ((flags & 2) != 0) {
                return 1;
            }
            return 8;
        } else if ((flags & 2) != 0) {
            if ((flags & 4) != 0) {
                return 2;
            }
            return 1;
        } else if ((flags & 4) != 0) {
            if ((flags & 8) != 0) {
                return 4;
            }
            return 2;
        } else if ((flags & 8) != 0) {
            if ((flags & 1) != 0) {
                return 8;
            }
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Combines the edges that the touch and anchor points lie on with the direction in which each
     * point moved from the old start and end points. For example, touchX above oldLeft adds right
     * (4).
     */
    public int getEdgeFlags() {
        int flags = getPointFlags(this.touchX, this.touchY);
        if (this.touchX > this.oldLeft) {
            flags |= 4;
        } else if (this.touchX < this.oldLeft) {
            flags |= 1;
        }
        if (this.touchY > this.oldTop) {
            flags |= 8;
        } else if (this.touchY < this.oldTop) {
            flags |= 2;
        }
        flags |= getPointFlags(this.anchorX, this.anchorY);
        if (this.anchorX > this.oldRight) {
            flags |= 4;
        } else if (this.anchorX < this.oldRight) {
            flags |= 1;
        }
        if (this.anchorY > this.oldBottom) {
            flags |= 8;
        } else if (this.anchorY < this.oldBottom) {
            flags |= 2;
        }
        if (countBits(flags) <= 2) {
            return flags;
        }
        // With three or more edges set, the edges under the old start and end points are cleared
        // when the matching touch or anchor point sits on a corner.
        if (isCornerFlag(getPointFlags(this.touchX, this.touchY))) {
            flags &= getPointFlags(this.oldLeft, this.oldTop) ^ -1;
        }
        if (isCornerFlag(getPointFlags(this.anchorX, this.anchorY))) {
            return flags & (getPointFlags(this.oldRight, this.oldBottom) ^ -1);
        }
        return flags;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setFullBounds(float oldLeft, float oldTop, float oldRight, float oldBottom, float touchX, float touchY, float anchorX, float anchorY, boolean keepAspect) {
        this.oldLeft = oldLeft;
        this.oldTop = oldTop;
        this.oldRight = oldRight;
        this.oldBottom = oldBottom;
        this.touchX = touchX;
        this.touchY = touchY;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.keepAspect = keepAspect;
    }

    /**
     * Example: bounds (0,0,100,100), start (0,50), end (100,50), edgeFlags 2|4. The end point adds
     * one vertex, so count is 4. Flex is false, so cornerC is bottom (8). The walk gives (0,50),
     * (0,100), (100,100), (100,50).
     */
    public PointF[] getPolygonVertices(int edgeFlags) {
        int count = getSideCount(edgeFlags) + 2;
        PointF p0 = new PointF(this.oldLeft, this.oldTop);
        int flagA = getPointFlags(this.oldLeft, this.oldTop);
        boolean isCornerA = isCornerFlag(flagA);
        PointF p3 = new PointF(this.oldRight, this.oldBottom);
        int flagB = getPointFlags(this.oldRight, this.oldBottom);
        boolean isCornerB = isCornerFlag(flagB);
        if ((flagA & edgeFlags) != 0 && !isCornerA) {
            count++;
        }
        // When all four edges are flagged, the end point adds no extra vertex.
        if ((flagB & edgeFlags) != 0 && !isCornerB && countBits(edgeFlags) != 4) {
            count++;
        }
        int cornerA = getNextCornerA(flagA);
        int cornerB = getNextCornerB(flagA);
        boolean flex1 = (cornerA & edgeFlags) == 0;
        boolean flex2 = (cornerB & edgeFlags) == 0;
        // The walk goes in the getNextCornerA direction if that edge is unflagged. If both
        // neighbouring edges are flagged, keepAspect chooses the direction.
        boolean flex = flex1;
        if (!(flex1 || flex2)) {
            flex = this.keepAspect;
        }
        int cornerC = flex ? cornerA : cornerB;
        int nextCorner;
        PointF p1;
        if (isCornerA) {
            nextCorner = flex ? getNextCornerA(cornerC) : getNextCornerB(cornerC);
            p1 = getCornerVertex(cornerC, nextCorner);
        } else {
            p1 = getCornerVertex(flex ? getNextCornerB(cornerC) : getNextCornerA(cornerC), cornerC);
            nextCorner = cornerC;
        }
        if (count == 3) {
            return new PointF[]{p0, p1, p3};
        }
        if (count == 4) {
            int afterNext = flex ? getNextCornerA(nextCorner) : getNextCornerB(nextCorner);
            return new PointF[]{p0, p1, getCornerVertex(nextCorner, afterNext), p3};
        }
        if (count == 5) {
            int afterNext = flex ? getNextCornerA(nextCorner) : getNextCornerB(nextCorner);
            PointF p2 = getCornerVertex(nextCorner, afterNext);
            int lastCorner = flex ? getNextCornerA(afterNext) : getNextCornerB(afterNext);
            return new PointF[]{p0, p1, p2, getCornerVertex(afterNext, lastCorner), p3};
        }
        // Counts outside 3 to 5 return null, for example edgeFlags 0, which gives a base count of
        // 6.
        return null;
    }
}

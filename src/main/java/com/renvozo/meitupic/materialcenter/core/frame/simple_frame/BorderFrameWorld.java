/*
 * Lays out a frame of up to eight border pieces (four corners and four edges) around the photo
 * patch inherited from the simple frame world. assemble first runs the base assembly, then walks
 * the layered patches twice. The first pass pins corners to the root's corners; the second places
 * edges between the corners already stored in borderPatches. Each placement pulls the photo
 * patch's sides inward so the border does not cover it. applyAspectRatio later trims the root and
 * the photo, then shifts the bottom or right pieces to match. The builder's extendBorders flag
 * chooses between stretching edges to meet the corners, with repeating bitmap tiles, and clipping
 * them.
 */
package com.renvozo.meitupic.materialcenter.core.frame.simple_frame;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;

/**
 * 具有边框的 world
 */
public class BorderFrameWorld extends SimpleFrameWorld {

    private static final String tag = BorderFrameWorld.class.getSimpleName();
    /**
     * 边框是否通过拉伸补全
     */
    private boolean extendBorders = true;
    /**
     * 按位置索引的边框 patch
     */
    private SparseArray<BorderPatch> borderPatches = new SparseArray<>(BorderPosition.POSITION_AMOUNT);

    /**
     * super(builder) runs first and already builds the photo patch, so the base constructor never
     * sees the flag copied below.
     */
    public BorderFrameWorld(BorderFrameBuilder builder) {
        super(builder);
        extendBorders = builder.extendBorders;
    }

    /**
     * 根据边框的位置<br></br>
     * 布置各边框
     */
    private void layoutBorderPatch(BorderPatch border) {

        // Null pieces and pieces with no position are ignored, so assemble can pass every
        // BorderPatch it finds without filtering.
        if (border == null || border.borderPosition == BorderPosition.NOT_SPECIFIED) {
            return;
        }
        // These locals are reused across cases; in the right and bottom cases they hold the
        // right-side or bottom corners despite their names.
        BorderPatch leftTopCornerBorderPatch;
        BorderPatch leftBottomCornerBorderPatch;
        BorderPatch rightTopCornerBorderPatch;
        BorderPatch rightBottomCornerBorderPatch;

        // Each case also clips the photo patch, and clips add up across calls because every side
        // only ever moves inward: a left or top side becomes the larger of its value and the
        // border's right minus getBorderWidth() or bottom minus getBorderHeight(). For example, a
        // left edge ending at x 40 with border width 30 lifts a photo left of 0 to 10, while a
        // photo left of 25 stays.
        switch (border.borderPosition) {

            /* 左侧边框 */
            case LEFT_EDGE:

                /* 将 left edge 放到 left-top-corner 在 y 轴上的偏移 */
                leftTopCornerBorderPatch = borderPatches.get(BorderPosition.LEFT_TOP_CORNER.getPositionInt());
                leftBottomCornerBorderPatch = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
                // The edge starts at x 0, just below the top-left corner, or at y 0 without one.
                // The corner is only found if assemble has already stored it, which the
                // corner-first pass ensures.
                border.moveToPosition(0, leftTopCornerBorderPatch != null ? leftTopCornerBorderPatch.getIntrinsicBound()
                        .bottom : 0);

                if (extendBorders) {
                    /* 将边框拉伸，使它填满 screen 四周 */
                    int topBoundary = leftBottomCornerBorderPatch != null ? leftBottomCornerBorderPatch.getIntrinsicBound()
                            .top : mRootPatch.getIntrinsicBound().bottom;
                    // The delta closes the gap to the bottom-left corner's top, or to the root's
                    // bottom without one. For example, an edge spanning y 100..300 with the corner
                    // top at 700 gets a delta of 400.
                    border.extendOrCutOnEnd(0, topBoundary - border.getIntrinsicBound().bottom);

                } else {
                    // Without stretching, the edge keeps its own length and is only clipped: to
                    // the root, with the bottom cut at the bottom-left corner's top when that
                    // corner exists.
                    Rect rect = leftBottomCornerBorderPatch != null ? new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top,
                            mRootPatch.getIntrinsicBound().right, leftBottomCornerBorderPatch.getIntrinsicBound().top) : mRootPatch.getIntrinsicBound();

                    border.clipIntrinsicBound(rect);
                }

                /* 收缩图片区域，使其不被边框遮挡 */
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left < border.getIntrinsicBound().right - border.getBorderWidth() ? border.getIntrinsicBound().right - border.getBorderWidth() : imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom));
                break;

            /* 右侧边框 */
            case RIGHT_EDGE:

                leftTopCornerBorderPatch = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
                leftBottomCornerBorderPatch = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                // x puts the edge's right side on the root's right; y follows the same top-corner
                // rule as the left edge.
                border.moveToPosition(mRootPatch.getIntrinsicBound().right - border.getIntrinsicWidth(), leftTopCornerBorderPatch != null ? leftTopCornerBorderPatch.getIntrinsicBound().bottom : 0);

                if (extendBorders) {
                    int downLimit = leftBottomCornerBorderPatch != null ? leftBottomCornerBorderPatch.getIntrinsicBound().top : mRootPatch.getIntrinsicBound().bottom;
                    // Same stretch as the left edge, measured against the right-bottom corner's
                    // top or the root's bottom.
                    border.extendOrCutOnEnd(0, downLimit - border.getIntrinsicBound().bottom);
                } else {
                    Rect rect = leftBottomCornerBorderPatch != null ? new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right, leftBottomCornerBorderPatch.getIntrinsicBound().top) : mRootPatch.getIntrinsicBound();
                    border.clipIntrinsicBound(rect);
                }

                // The photo's right becomes the border's left plus getBorderWidth() only when that
                // is smaller. For example, border left 560 and width 20 turn a right of 700 into
                // 580, while a right of 500 stays.
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right > border.getIntrinsicBound().left + border.getBorderWidth() ? border.getIntrinsicBound().left + border.getBorderWidth() : imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom));
                break;

            /* 上侧边框 */
            case TOP_EDGE:

                leftTopCornerBorderPatch = borderPatches.get(BorderPosition.LEFT_TOP_CORNER.getPositionInt());
                rightTopCornerBorderPatch = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
                // The top edge begins after the top-left corner's right side, or at x 0 without
                // that corner.
                border.moveToPosition(leftTopCornerBorderPatch != null ? leftTopCornerBorderPatch.getIntrinsicBound().right : 0, 0);

                if (extendBorders) {
                    int max = rightTopCornerBorderPatch != null ? rightTopCornerBorderPatch.getIntrinsicBound().left : mRootPatch.getIntrinsicBound().right;
                    // The delta is along x and closes the gap to the top-right corner's left or
                    // the root's right.
                    border.extendOrCutOnEnd(max - border.getIntrinsicBound().right, 0);
                } else {
                    // Without stretching, the edge is clipped so it stops at the top-right
                    // corner's left side.
                    Rect rect = rightTopCornerBorderPatch != null ? new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top,
                            rightTopCornerBorderPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().bottom) : mRootPatch.getIntrinsicBound();
                    border.clipIntrinsicBound(rect);
                }

                // The photo's top becomes the border's bottom minus getBorderHeight() only when
                // that is larger than the current top.
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top < border.getIntrinsicBound().bottom - border.getBorderHeight() ? border.getIntrinsicBound().bottom - border.getBorderHeight() : imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom));
                break;

            /* 下侧边框 */
            case BOTTOM_EDGE:

                leftTopCornerBorderPatch = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
                rightTopCornerBorderPatch = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
                // Here the locals hold the bottom-left and bottom-right corners; y rests the
                // edge's bottom on the root's bottom.
                border.moveToPosition(leftTopCornerBorderPatch != null ? leftTopCornerBorderPatch.getIntrinsicBound().right : 0, mRootPatch.getIntrinsicBound().bottom - border.getIntrinsicHeight());

                if (extendBorders) {
                    int downLimit = rightTopCornerBorderPatch != null ? rightTopCornerBorderPatch.getIntrinsicBound().left : mRootPatch.getIntrinsicBound().right;
                    // Same x-direction stretch as the top edge, measured against the bottom-right
                    // corner.
                    border.extendOrCutOnEnd(downLimit - border.getIntrinsicBound().right, 0);
                } else {
                    Rect rect = rightTopCornerBorderPatch != null ? new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top,
                            rightTopCornerBorderPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().bottom) : mRootPatch.getIntrinsicBound();
                    border.clipIntrinsicBound(rect);
                }

                // The photo's bottom becomes the border's top plus getBorderHeight() only when
                // that is smaller than the current bottom.
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom > border.getIntrinsicBound().top + border.getBorderHeight() ? border.getIntrinsicBound().top + border.getBorderHeight() : imagePatch.getIntrinsicBound().bottom));
                break;

            /* 左上角边框 */
            case LEFT_TOP_CORNER:

                // Corners are never stretched or clipped; they are pinned to a root corner and
                // trim the two photo sides they touch.
                border.moveToPosition(0, 0);
                // 收缩图片区域，使其不被边框遮挡
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left < border.getIntrinsicBound().right - border.getBorderWidth() ? border.getIntrinsicBound().right - border.getBorderWidth() : imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top < border.getIntrinsicBound().bottom - border.getBorderHeight() ? border.getIntrinsicBound().bottom - border.getBorderHeight() : imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom));
                break;

            /* 右上角边框 */
            case RIGHT_TOP_CORNER:

                // x rests the corner's right side on the root's right.
                border.moveToPosition(mRootPatch.getIntrinsicBound().right - border.getIntrinsicWidth(), 0);
                // 收缩图片区域，使其不被边框遮挡
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top < border.getIntrinsicBound().bottom - border.getBorderHeight() ? border.getIntrinsicBound().bottom - border.getBorderHeight() : imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right > border.getIntrinsicBound().left + border.getBorderWidth() ? border.getIntrinsicBound().left + border.getBorderWidth() : imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom));
                break;

            /* 右下角边框 */
            case RIGHT_BOTTOM_CORNER:

                // The corner's right and bottom sides rest on the root's right and bottom.
                border.moveToPosition(mRootPatch.getIntrinsicBound().right - border.getIntrinsicWidth(), mRootPatch.getIntrinsicBound().bottom - border.getIntrinsicHeight());
                // 收缩图片区域，使其不被边框遮挡
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right > border.getIntrinsicBound().left + border.getBorderWidth() ? border.getIntrinsicBound().left + border.getBorderWidth() : imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom > border.getIntrinsicBound().top + border.getBorderHeight() ? border.getIntrinsicBound().top + border.getBorderHeight() : imagePatch.getIntrinsicBound().bottom));
                break;

            /* 左下角边框 */
            case LEFT_BOTTOM_CORNER:

                // y rests the corner's bottom on the root's bottom.
                border.moveToPosition(0, mRootPatch.getIntrinsicBound().bottom - border.getIntrinsicHeight());
                // 收缩图片区域，使其不被边框遮挡
                imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left < border.getIntrinsicBound().right - border.getBorderWidth() ? border.getIntrinsicBound().right - border.getBorderWidth() : imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom > border.getIntrinsicBound().top + border.getBorderHeight() ? border.getIntrinsicBound().top + border.getBorderHeight() : imagePatch.getIntrinsicBound().bottom));
                break;
        }
    }

    /**
     * The piece goes through the base patch list and its current position becomes its suggested
     * position. It is not stored in borderPatches here; that happens only in assemble.
     */
    public BorderFrameWorld addBorderPatch(BorderPatch border) {
        super.addPatch(border);
        border.setSuggestedPosition(border.position.x, border.position.y);
        if (border.getIntrinsicWidth() <= getWorldWidth() && border.getIntrinsicHeight() > getWorldHeight()) {
        }
        return this;
    }

    @Override
    public void applyAspectRatio(float aspectRatio) {
        // The ratio comes from the photo patch's current width and height; only an exact float
        // match returns early.
        float originRatio = (float) imagePatch.getIntrinsicWidth() / imagePatch.getIntrinsicHeight();
        if (originRatio == aspectRatio) {
            return;
        }
        // A wider target shortens the height, so offsetY is zero or negative. For example, a
        // 600x800 photo with ratio 1.0 gives 600 - 800 = -200, so the bottoms move up by 200.
        if (aspectRatio > originRatio) {
            /* 需要 clip 边框 */
            final int offsetY = (int) (imagePatch.getIntrinsicWidth() / aspectRatio) - imagePatch.getIntrinsicHeight();
            /* 调整边框尺寸，边框要保宽。注意左边界不需要变化 */
            imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right, imagePatch.getIntrinsicBound().bottom + offsetY));
            // The root is trimmed by the same amount, so the margins between the frame and the
            // photo stay the same.
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right, mRootPatch.getIntrinsicBound().bottom + offsetY));
            BorderPatch leftBottomCorner;
            BorderPatch leftBorder;
            BorderPatch bottomBorder;
            BorderPatch rightCorner;
            BorderPatch rightBorder;
            leftBottomCorner = borderPatches.get(BorderPosition.LEFT_BOTTOM_CORNER.getPositionInt());
            /* 在三边滞留的 corner 要保 size */
            if (leftBottomCorner != null) {
                // The corner moves first so the left edge can be trimmed against its new top. The
                // edge is only shortened, and only when it reaches past that top; with no corner,
                // the edge is left alone.
                leftBottomCorner.move(0, offsetY);
                leftBorder = borderPatches.get(BorderPosition.LEFT_EDGE.getPositionInt());
                if (leftBorder != null && leftBorder.getIntrinsicBound().bottom > leftBottomCorner.getIntrinsicBound().top) {
                    leftBorder.extendOrCutOnEnd(0, leftBottomCorner.getIntrinsicBound().top - leftBorder.getIntrinsicBound().bottom);
                }
            }
            /* left 和 right 保高，边框要向下延长 */
            bottomBorder = borderPatches.get(BorderPosition.BOTTOM_EDGE.getPositionInt());
            if (bottomBorder != null) {
                // The bottom edge moves up with the root's bottom and keeps its length.
                bottomBorder.move(0, offsetY);
            }
            rightCorner = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
            if (rightCorner != null) {
                // The right side repeats the left-side steps: move the corner, then trim the right
                // edge against it.
                rightCorner.move(0, offsetY);

                rightBorder = borderPatches.get(BorderPosition.RIGHT_EDGE.getPositionInt());
                if (rightBorder != null && rightBorder.getIntrinsicBound().bottom > rightCorner.getIntrinsicBound().top) {
                    rightBorder.extendOrCutOnEnd(0, rightCorner.getIntrinsicBound().top - rightBorder.getIntrinsicBound().bottom);
                }
            }
        } else {
            /* 需要 clip 边框 */
            final int offsetX = (int) (imagePatch.getIntrinsicHeight() * aspectRatio) - imagePatch.getIntrinsicWidth();
            /* 调整边框尺寸，边框在 right 的一侧，注意 top 不需要变化 */
            imagePatch.clipIntrinsicBound(new Rect(imagePatch.getIntrinsicBound().left, imagePatch.getIntrinsicBound().top, imagePatch.getIntrinsicBound().right + offsetX, imagePatch.getIntrinsicBound().bottom));
            // A narrower target shortens the width. For example, 600x800 with ratio 0.5 gives
            // offsetX = 400 - 600 = -200, so the root's and photo's right sides move left by 200.
            // The (int) cast truncates toward zero.
            mRootPatch.clipIntrinsicBound(new Rect(mRootPatch.getIntrinsicBound().left, mRootPatch.getIntrinsicBound().top, mRootPatch.getIntrinsicBound().right + offsetX, mRootPatch.getIntrinsicBound().bottom));
            BorderPatch rightTopCorner;
            BorderPatch rightBorder;
            BorderPatch rightBottomCorner;
            BorderPatch topBorder;
            BorderPatch bottomBorder;
            rightTopCorner = borderPatches.get(BorderPosition.RIGHT_TOP_CORNER.getPositionInt());
            if (rightTopCorner != null) {
                /* right 垂直向右移动 */
                rightTopCorner.move(offsetX, 0);
                /* 在 top 边延长的 corner 保 size */
                topBorder = borderPatches.get(BorderPosition.TOP_EDGE.getPositionInt());
                // The top edge is shortened to end at the moved corner's left, but only if it
                // reaches past it.
                if (topBorder != null && topBorder.getIntrinsicBound().right > rightTopCorner.getIntrinsicBound().left) {
                    topBorder.extendOrCutOnEnd(rightTopCorner.getIntrinsicBound().left - topBorder.getIntrinsicBound().right, 0);
                }
            }
            rightBorder = borderPatches.get(BorderPosition.RIGHT_EDGE.getPositionInt());
            if (rightBorder != null) {
                // The right edge shifts left with the root and keeps its height.
                rightBorder.move(offsetX, 0);
            }
            rightBottomCorner = borderPatches.get(BorderPosition.RIGHT_BOTTOM_CORNER.getPositionInt());
            if (rightBottomCorner != null) {
                /* right 的拐角垂直向右移动 */
                rightBottomCorner.move(offsetX, 0);

                bottomBorder = borderPatches.get(BorderPosition.BOTTOM_EDGE.getPositionInt());
                // The bottom edge is trimmed against the moved bottom-right corner, in the same
                // way as the top edge.
                if (bottomBorder != null && bottomBorder.getIntrinsicBound().right > rightBottomCorner.getIntrinsicBound().left) {
                    bottomBorder.extendOrCutOnEnd(rightBottomCorner.getIntrinsicBound().left - bottomBorder.getIntrinsicBound().right, 0);
                }
            }
        }
    }

    @Override
    public boolean assemble() {
        // If already assembled, the base call resets first, which through this class's override
        // also clears borderPatches. It then re-adds the photo patch.
        boolean assembled = super.assemble();
        if (assembled) {
            /* 四边的布置依赖四角的位置，所以先布置四角，再布置四边。
             *
             * 布置四角 */
            for (VisualPatch p : mLayeredPatches) {
                // Corners are placed and stored first, so the edge pass below finds them in
                // borderPatches. Their new positions become their suggested positions.
                if (p instanceof BorderPatch && ((BorderPatch) p).borderPosition.isOnCorner()) {
                    layoutBorderPatch((BorderPatch) p);
                    ((BorderPatch) p).setSuggestedPosition(((BorderPatch) p).position.x, ((BorderPatch) p).position.y);
                    borderPatches.put(((BorderPatch) p).borderPosition.getPositionInt(), (BorderPatch) p);
                }
            }
            /* 布置四边 */
            for (VisualPatch p : mLayeredPatches) {
                // Edges only look up corners, so the order among the edges themselves does not
                // matter.
                if (p instanceof BorderPatch && ((BorderPatch) p).borderPosition.isOnEdge()) {
                    layoutBorderPatch((BorderPatch) p);
                    ((BorderPatch) p).setSuggestedPosition(((BorderPatch) p).position.x, ((BorderPatch) p).position.y);
                    borderPatches.put(((BorderPatch) p).borderPosition.getPositionInt(), (BorderPatch) p);
                }
            }
            // The result depends on the photo keeping a positive area after all clips; borders
            // that cover the whole photo make assemble return false.
            return hasValidBounds();
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing keeps later lookups from finding corner pieces left over from an earlier
        // assembly.
        borderPatches.clear();
    }

    @Override
    public void loadAndChildPatchManagedBitmapAndDrawables(Context context) {
        // The base call loads the drawables first, so the bitmaps exist before their tile modes
        // are set here.
        super.loadAndChildPatchManagedBitmapAndDrawables(context);
        /* 拉伸补全时把四边的背景平铺模式设为 REPEAT */
        for (VisualPatch patch : mLayeredPatches) {
            if (patch != null) {
                BitmapDrawable bitmapDrawable = patch.getBackgroundBitmapDrawable();
                if (bitmapDrawable != null && patch instanceof BorderPatch) {
                    switch (((BorderPatch) patch).borderPosition) {
                        // Side edges stretch along y in layout, so their bitmap repeats
                        // vertically; top and bottom edges repeat along x. Corners, and edges when
                        // extendBorders is false, keep their default tiling.
                        case LEFT_EDGE:
                        case RIGHT_EDGE:
                            if (extendBorders) {
                                bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
                            }
                            break;
                        case TOP_EDGE:
                        case BOTTOM_EDGE:
                            if (extendBorders) {
                                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                            }
                            break;
                    }
                }
            }
        }
    }

    public static class BorderFrameBuilder extends SimpleFrameBuilder {

        /**
         * 边框是否通过拉伸补全
         */
        private boolean extendBorders = true;

        public BorderFrameBuilder setExtendBorders(boolean extendBorders) {
            this.extendBorders = extendBorders;
            return this;
        }

        /**
         * build, create and createBorderWorld all return a BorderFrameWorld, so code calling the
         * base builder's create() still gets the bordered world.
         */
        @Override
        public PatchedWorld build() {
            return createBorderWorld();
        }

        public BorderFrameWorld createBorderWorld() {
            return new BorderFrameWorld(this);
        }

        @Override
        public SimpleFrameWorld create() {
            return createBorderWorld();
        }
    }

}

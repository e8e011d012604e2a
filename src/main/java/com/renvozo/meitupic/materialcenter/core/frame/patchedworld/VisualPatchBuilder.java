/*
 * Collects layout, transform, interaction and image options for a visual patch through chained
 * setters, and build passes the whole builder to the VisualPatch constructor. Package-private
 * getters expose the values to code in this package. Constructor width and height are the size of
 * the world the patch sits in. setWidth and setHeight store the patch's own size, and
 * getPatchWidth and getPatchHeight fall back to the world size while those stay negative.
 * Subclasses override build to return their own patch type.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

public class VisualPatchBuilder {

    /**
     * Defaults to -1; protected, so subclasses can read it without the getter.
     */
    protected int layerIndex = -1;
    /**
     * World size given to the constructor, not the patch size; stays 0 with the no-arg
     * constructor.
     */
    private int width;
    private int height;

    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;
    private boolean selectable;
    private boolean movable;
    private boolean rotatable;
    private boolean scalable;
    private int blendMode;
    /**
     * Identity scale by default.
     */
    private float scale = 1.0f;
    private float rotation;
    private float skew;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean mirrored;
    /**
     * Left, top, right, bottom, in that order; getEdgeFlags returns this same array, so writing
     * through it changes the builder.
     */
    private boolean[] edgeFlags = new boolean[4];
    private BitmapDrawable background;
    private String name;
    /**
     * Starts at Integer.MIN_VALUE, the lowest int, so any value passed to setPriority is at least
     * the default.
     */
    private int priority = Integer.MIN_VALUE;
    private boolean clipped;

    private boolean resolved = false;
    private String label;
    private int repeatCount = 1;
    private long seed = -1;
    private int sortOrder = 0;
    private LayerPolicy layerPolicy = LayerPolicy.FOLLOW_SEQUENCE;
    /**
     * setOrigin changes this Point in place and getOrigin returns the same instance, so a caller
     * holding it sees later setOrigin calls.
     */
    private Point origin = new Point(0, 0);
    /**
     * Copied from origin while fields are initialized, so it holds (0, 0) and does not follow
     * later setOrigin calls.
     */
    private Point originCopy = new Point(origin);

    /**
     * Set from x and y by the four-argument constructor or by setOffsetX and setOffsetY; 0
     * otherwise.
     */
    private int offsetX,offsetY;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /*是否可以交互*/
    private boolean interactive = false;
    private boolean visible = true;
    private boolean fixedSize = false;

    /**
     * Four-argument form: world size plus the patch offset.
     */
    public VisualPatchBuilder(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        offsetX = x;
        offsetY = y;
    }

    public VisualPatchBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VisualPatchBuilder() {
    }

    public VisualPatchBuilder setOrigin(int x, int y) {
        origin.set(x, y);
        return this;
    }

    /**
     * Margins are kept as given; getMargins returns them in this same left, top, right, bottom
     * order.
     */
    public VisualPatchBuilder setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        return this;
    }

    public VisualPatchBuilder setLayerPolicy(LayerPolicy layerPolicy) {
        this.layerPolicy = layerPolicy;
        return this;
    }

    /**
     * Writes into the shared edgeFlags array, indices 0 to 3 for left, top, right, bottom.
     */
    public VisualPatchBuilder setEdgeFlags(boolean leftFlag, boolean topFlag, boolean rightFlag, boolean bottomFlag) {
        this.edgeFlags[0] = leftFlag;
        this.edgeFlags[1] = topFlag;
        this.edgeFlags[2] = rightFlag;
        this.edgeFlags[3] = bottomFlag;
        return this;
    }

    public VisualPatchBuilder setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        return this;
    }


    /**
     * 建立贴片
     *
     * @return 新的贴片
     */
    public VisualPatch build() {
        // Each call makes a new VisualPatch from the current settings; TextPatchBuilder overrides
        // this to return a TextPatch.
        return new VisualPatch(this);
    }

    public VisualPatchBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public VisualPatchBuilder setClipped(boolean clipped) {
        this.clipped = clipped;
        return this;
    }

    /**
     * World width from the constructor; the patch's own width comes from getPatchWidth.
     */
    public int getWidth() {
        return width;
    }

    public VisualPatchBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public VisualPatchBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public VisualPatchBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public VisualPatchBuilder setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    /**
     * World height; see getPatchHeight for the patch height.
     */
    public int getHeight() {
        return height;
    }

    public VisualPatchBuilder setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public VisualPatchBuilder setBlendMode(int blendMode) {
        this.blendMode = blendMode;
        return this;
    }

    /**
     * Stores into the draggable field declared further down with the patch-size fields.
     */
    public VisualPatchBuilder setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public VisualPatchBuilder setSkew(float skew) {
        this.skew = skew;
        return this;
    }

    public VisualPatchBuilder setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public VisualPatchBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public VisualPatchBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public VisualPatchBuilder setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
        return this;
    }

    public VisualPatchBuilder setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public VisualPatchBuilder setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public VisualPatchBuilder setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public VisualPatchBuilder setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public VisualPatchBuilder setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public VisualPatchBuilder setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
        return this;
    }

    public VisualPatchBuilder setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public VisualPatchBuilder setScalable(boolean scalable) {
        this.scalable = scalable;
        return this;
    }

    public VisualPatchBuilder setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
        return this;
    }

    public VisualPatchBuilder setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public VisualPatchBuilder setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        return this;
    }

    private boolean draggable = false;
    private boolean keepAspect = false;

    // 贴片自身的尺寸与位置;构造参数的宽高是所在世界的尺寸
    private int patchWidth = -1;
    private int patchHeight = -1;
    private boolean holdsImage;
    private boolean stretch;
    private String imagePath;
    /**
     * Int flag: isRelativePosition treats every non-zero value as true, so 2 counts the same as 1.
     */
    private int useRelativePosition;
    private int relativeLeft;
    private int relativeTop;
    /**
     * Anchor and patch indices default to -1.
     */
    private int anchorIndex = -1;
    private int anchorType;
    private int patchIndex = -1;
    /**
     * Of these flags, touchable and snapping start true and the rest start false.
     */
    private boolean resizable;
    private boolean touchable = true;
    private boolean locked;
    private boolean snapping = true;
    private boolean outlineVisible;
    private boolean pinned;

    /**
     * Sets the patch width, not the world width from the constructor, so getWidth is unchanged; a
     * negative value restores the world-width fallback.
     */
    public VisualPatchBuilder setWidth(int width) {
        this.patchWidth = width;
        return this;
    }

    /**
     * Same as setWidth for height: getHeight is unchanged and a negative value falls back to the
     * world height.
     */
    public VisualPatchBuilder setHeight(int height) {
        this.patchHeight = height;
        return this;
    }

    public VisualPatchBuilder setHoldsImage(boolean holdsImage) {
        this.holdsImage = holdsImage;
        return this;
    }

    public VisualPatchBuilder setStretch(boolean stretch) {
        this.stretch = stretch;
        return this;
    }

    public VisualPatchBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public VisualPatchBuilder setUseRelativePosition(int useRelativePosition) {
        this.useRelativePosition = useRelativePosition;
        return this;
    }

    public VisualPatchBuilder setRelativeLeft(int relativeLeft) {
        this.relativeLeft = relativeLeft;
        return this;
    }

    public VisualPatchBuilder setRelativeTop(int relativeTop) {
        this.relativeTop = relativeTop;
        return this;
    }

    public VisualPatchBuilder setAnchorIndex(int anchorIndex) {
        this.anchorIndex = anchorIndex;
        return this;
    }

    public VisualPatchBuilder setAnchorType(int anchorType) {
        this.anchorType = anchorType;
        return this;
    }

    public VisualPatchBuilder setPatchIndex(int patchIndex) {
        this.patchIndex = patchIndex;
        return this;
    }

    public VisualPatchBuilder setResizable(boolean resizable) {
        this.resizable = resizable;
        return this;
    }

    public VisualPatchBuilder setTouchable(boolean touchable) {
        this.touchable = touchable;
        return this;
    }

    public VisualPatchBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public VisualPatchBuilder setSnapping(boolean snapping) {
        this.snapping = snapping;
        return this;
    }

    public VisualPatchBuilder setOutlineVisible(boolean outlineVisible) {
        this.outlineVisible = outlineVisible;
        return this;
    }

    public VisualPatchBuilder setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    /**
     * 未设置宽度时贴片与世界同宽。
     */
    int getPatchWidth() {
        // Zero counts as set, so setWidth(0) gives a zero-width patch; with a world width of 720
        // and no setWidth, the default -1 makes this return 720.
        return patchWidth >= 0 ? patchWidth : width;
    }

    int getPatchHeight() {
        // Same rule for height: any value from 0 up is used, and a negative one yields the world
        // height.
        return patchHeight >= 0 ? patchHeight : height;
    }

    /**
     * Returns the live Point, not a copy.
     */
    Point getOrigin() {
        return origin;
    }

    boolean isRelativePosition() {
        return useRelativePosition != 0;
    }

    int getRelativeLeft() {
        return relativeLeft;
    }

    int getRelativeTop() {
        return relativeTop;
    }

    int getAnchorIndex() {
        return anchorIndex;
    }

    int getAnchorType() {
        return anchorType;
    }

    int getPatchIndex() {
        return patchIndex;
    }

    int getLayerIndex() {
        return layerIndex;
    }

    LayerPolicy getLayerPolicy() {
        return layerPolicy;
    }

    String getImagePath() {
        return imagePath;
    }

    boolean holdsImage() {
        return holdsImage;
    }

    boolean isStretch() {
        return stretch;
    }

    boolean isSelectable() {
        return selectable;
    }

    boolean isMovable() {
        return movable;
    }

    boolean isRotatable() {
        return rotatable;
    }

    /**
     * True when either setScalable or setResizable was given true; resizable has no getter of its
     * own.
     */
    boolean isScalable() {
        return scalable || resizable;
    }

    boolean isTouchable() {
        return touchable;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isOutlineVisible() {
        return outlineVisible;
    }

    boolean isVisible() {
        return visible;
    }

    boolean isClipped() {
        return clipped;
    }

    /**
     * Builds a new array on each call, so changing it leaves the builder's margins alone.
     */
    int[] getMargins() {
        return new int[]{marginLeft, marginTop, marginRight, marginBottom};
    }

    /**
     * Same layout as getMargins for the int paddings from setPadding, also a fresh array per call.
     */
    int[] getPaddings() {
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    /**
     * Returns the internal array, unlike getMargins and getPaddings, so writes reach the builder.
     */
    boolean[] getEdgeFlags() {
        return edgeFlags;
    }
}

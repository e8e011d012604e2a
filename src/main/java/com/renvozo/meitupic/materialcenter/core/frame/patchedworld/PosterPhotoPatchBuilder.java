/*
 * Extends the image patch builder with poster photo settings: layer and photo indexes, rotation,
 * scale, centre bias, border neighbours, filter, shape, frame-only and padding. Each build method
 * here, including the overridden buildImagePatch and build, ends in buildPosterPhotoPatch, so a
 * caller gets a PosterPhotoPatch whichever one it uses. The getters are package-private, so only
 * code in this package reads the collected values.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

public class PosterPhotoPatchBuilder extends ImagePatch.ImagePatchBuilder {
    /**
     * -1 marks that no layer index was set, and photoIndex uses the same default.
     */
    protected int layerIndex = -1;

    public PosterPhotoPatchBuilder() {
        super();
    }

    public PosterPhotoPatchBuilder(int w, int h) {
        super(w, h);
    }

    public PosterPhotoPatchBuilder setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
        return this;
    }

    /**
     * Because of this override, callers of the parent builder's buildImagePatch still get a
     * PosterPhotoPatch.
     */
    @Override
    public ImagePatch buildImagePatch() {
        return buildPosterPhotoPatch();
    }

    @Override
    public VisualPatch build() {
        return buildPosterPhotoPatch();
    }

    public PosterPhotoPatch buildPosterPhotoPatch() {
        return new PosterPhotoPatch(this);
    }

    private String backgroundImagePath;
    private int photoIndex = -1;
    private int rotate;
    /**
     * scaleRatio and both centre biases are 0 unless set.
     */
    private float scaleRatio;
    private float centerPointHorizontalBias;
    private float centerPointVerticalBias;
    /**
     * The order is left, top, right, bottom, and all four are false until set.
     */
    private boolean[] borderHasNeighbors = new boolean[4];
    private int filterType;
    private int shapeType;
    private boolean frameOnly;
    private int padding;

    public PosterPhotoPatchBuilder setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
        return this;
    }

    public PosterPhotoPatchBuilder setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
        return this;
    }

    public PosterPhotoPatchBuilder setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public PosterPhotoPatchBuilder setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
        return this;
    }

    public PosterPhotoPatchBuilder setCenterPointHorizontalBias(float bias) {
        this.centerPointHorizontalBias = bias;
        return this;
    }

    public PosterPhotoPatchBuilder setCenterPointVerticalBias(float bias) {
        this.centerPointVerticalBias = bias;
        return this;
    }

    public PosterPhotoPatchBuilder setBorderHasNeighbors(boolean left, boolean top, boolean right, boolean bottom) {
        // Replaces the array rather than writing into it, so an array taken earlier from
        // getBorderHasNeighbors keeps its old values.
        this.borderHasNeighbors = new boolean[]{left, top, right, bottom};
        return this;
    }

    public PosterPhotoPatchBuilder setFilterType(int filterType) {
        this.filterType = filterType;
        return this;
    }

    public PosterPhotoPatchBuilder setShapeType(int shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    public PosterPhotoPatchBuilder setFrameOnly(boolean frameOnly) {
        this.frameOnly = frameOnly;
        return this;
    }

    public PosterPhotoPatchBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public PosterPhotoPatch buildPhotoPatch() {
        return buildPosterPhotoPatch();
    }

    String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    int getPhotoIndex() {
        return photoIndex;
    }

    int getRotate() {
        return rotate;
    }

    float getScaleRatio() {
        return scaleRatio;
    }

    float getCenterPointHorizontalBias() {
        return centerPointHorizontalBias;
    }

    float getCenterPointVerticalBias() {
        return centerPointVerticalBias;
    }

    /**
     * Returns the builder's own array, not a copy.
     */
    boolean[] getBorderHasNeighbors() {
        return borderHasNeighbors;
    }

    int getPadding() {
        return padding;
    }

    int getFilterType() {
        return filterType;
    }

    int getShapeType() {
        return shapeType;
    }

    boolean isFrameOnly() {
        return frameOnly;
    }
}

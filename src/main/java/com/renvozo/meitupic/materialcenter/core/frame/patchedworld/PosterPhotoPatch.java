/*
 * Adds to an image patch a photo index, background path, padding, frame-only flag and a starting
 * content transform, all fixed by the builder. Photos go in through setPhoto, which registers them
 * as delegated so the patch never recycles them, and swapExchangeable trades photo and filter
 * state between two patches. Whether the boundary may be dragged comes from the neighbour flags
 * copied from the builder; the selection outline flag and the alterable-side indicator are set by
 * callers.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;

/**
 * 海报中放用户照片的贴片。没有相邻贴片的边可以拖动改变大小;配置了旋转、缩放或中心偏移的照片带初始变换。
 */
public class PosterPhotoPatch extends ImagePatch {
    private final int photoIndex;
    private final String backgroundImagePath;
    private final int initialRotate;
    private final float initialScale;
    private final float initialTranslationBiasX;
    private final float initialTranslationBiasY;
    private final boolean frameOnly;
    private final int padding;
    private boolean drawOutlineWhenSelected = true;
    /**
     * Null until setAlterableSidesIndicatorDrawable is called; the getter returns it as is.
     */
    private PatchRenderer alterableSidesIndicatorDrawable;

    public PosterPhotoPatch(PosterPhotoPatchBuilder builder) {
        super(builder);
        photoIndex = builder.getPhotoIndex();
        backgroundImagePath = builder.getBackgroundImagePath();
        initialRotate = builder.getRotate();
        initialScale = builder.getScaleRatio();
        initialTranslationBiasX = builder.getCenterPointHorizontalBias();
        initialTranslationBiasY = builder.getCenterPointVerticalBias();
        // Replaces the inherited four-entry array with the builder's flags, which
        // isBoundaryAlterable reads.
        neighborDistribution = builder.getBorderHasNeighbors();
        frameOnly = builder.isFrameOnly();
        padding = builder.getPadding();
    }

    /**
     * 拖动交换:两块海报照片互换照片和滤镜开关。
     */
    public void swapExchangeable(PosterPhotoPatch other) {
        // Both values are read before anything is overwritten; setPhoto on each side marks the
        // incoming photo as delegated, so neither side recycles a photo during the swap.
        Bitmap photo = getImage();
        boolean filterEnabled = isFilterEnabled();
        setPhoto(other.getImage());
        enableFilter(other.isFilterEnabled());
        other.setPhoto(photo);
        other.enableFilter(filterEnabled);
    }

    /**
     * 放入用户照片。照片归调用方所有,贴片不回收它。
     */
    public PosterPhotoPatch setPhoto(Bitmap photo) {
        // The photo being replaced belongs to the caller too, so setImage must not recycle it.
        setImageInner(null);
        // Registered as delegated before setImage, so VisualPatch.recycleManagedBitmap skips this
        // exact Bitmap object.
        setDelegatedImage(photo);
        setImage(photo);
        return this;
    }

    @Override
    public boolean hasInitialContentTransform() {
        return initialRotate != 0 || initialScale > 0 || initialTranslationBiasX != 0 || initialTranslationBiasY != 0;
    }

    /**
     * 至少一条边挨着别的贴片时,这条边可以拖动。
     */
    @Override
    public boolean isBoundaryAlterable() {
        // One true flag is enough; all four false gives false.
        for (boolean hasNeighbor : neighborDistribution) {
            if (hasNeighbor) {
                return true;
            }
        }
        return false;
    }

    public void setAlterableSidesIndicatorDrawable(PatchRenderer drawable) {
        this.alterableSidesIndicatorDrawable = drawable;
    }

    @Override
    public PatchRenderer getAlterableSidesIndicatorDrawable() {
        return alterableSidesIndicatorDrawable;
    }

    public void setDrawOutlineWhenSelected(boolean draw) {
        this.drawOutlineWhenSelected = draw;
    }

    @Override
    public boolean willDrawOutlineWhenSelected() {
        return drawOutlineWhenSelected;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    @Override
    public int getInitialContentRotate() {
        return initialRotate;
    }

    @Override
    public float getInitialContentScale() {
        return initialScale;
    }

    @Override
    public float getInitialContentTranslationBiasX() {
        return initialTranslationBiasX;
    }

    @Override
    public float getInitialContentTranslationBiasY() {
        return initialTranslationBiasY;
    }

    public boolean isFrameOnly() {
        return frameOnly;
    }

    public int getPadding() {
        return padding;
    }
}

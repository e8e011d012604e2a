package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

public class PosterPhotoPatchBuilder extends ImagePatch.ImagePatchBuilder {
    /**
     * -1 means no layer index was set.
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
     * Both build paths are overridden so any caller of the ImagePatchBuilder API gets a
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
}

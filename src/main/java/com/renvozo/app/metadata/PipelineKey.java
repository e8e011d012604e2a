/*
 * A value object carrying a pipeline, an image state, a key string and an optional width and
 * height, whose identity rests on the key string alone. Two keys with equal strings but different
 * pipelines, states or sizes are therefore one entry in any hash-based cache. The three-argument
 * constructor passes 0 for both sizes, which means full size.
 */
package com.renvozo.app.metadata;

import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.types.ImageState;

/**
 * Names one image of an editing pipeline for Glide: the pipeline, which of its states to show, and
 * optionally the size (variant x selection) to fit it into. Two keys are the same image when their
 * key strings are equal.
 */
public class PipelineKey {

    private final ImageProcessPipeline pipeline;
    private final ImageState state;
    private final String key;
    private final int variant;
    private final int selection;

    public PipelineKey(ImageProcessPipeline pipeline, ImageState state, String key) {
        this(pipeline, state, key, 0, 0);
    }

    /**
     * width is stored as variant and height as selection; the getters return them under those
     * names.
     */
    public PipelineKey(ImageProcessPipeline pipeline, ImageState state, String key, int width, int height) {
        this.pipeline = pipeline;
        this.state = state;
        this.key = key;
        this.variant = width;
        this.selection = height;
    }

    public ImageProcessPipeline getPipeline() {
        return pipeline;
    }

    public ImageState getState() {
        return state;
    }

    /**
     * The width to fit the image into; 0 for its full size.
     */
    public int getVariant() {
        return variant;
    }

    /**
     * The height to fit the image into; 0 for its full size.
     */
    public int getSelection() {
        return selection;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key string is compared, so a null key string makes equals and hashCode throw
        // NullPointerException.
        return o instanceof PipelineKey && key.equals(((PipelineKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

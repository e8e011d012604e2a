/*
 * Connects PipelineKey models to ImageDataFetcher for Glide.
 */
package com.renvozo.library.glide;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.renvozo.app.metadata.PipelineKey;

/**
 * Loads a {@link Bitmap} for a {@link PipelineKey} through {@link ImageDataFetcher}.
 */
public final class ImageModelLoader implements ModelLoader<PipelineKey, Bitmap> {

    @Nullable
    @Override
    public ModelLoader.LoadData<Bitmap> buildLoadData(PipelineKey model, int width, int height, Options options) {
        // The model itself is the cache key, so caching follows PipelineKey equality; the
        // requested width, height and options are ignored because the fetcher reads its size from
        // the model.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new ImageDataFetcher(model));
    }




    @Override
    public boolean handles(PipelineKey model) {
        // Accepts only keys the fetcher can render.
        return model.getPipeline() != null && model.getState() != null;
    }

}

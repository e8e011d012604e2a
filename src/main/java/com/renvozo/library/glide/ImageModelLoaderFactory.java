/*
 * Hands Glide a fresh ImageModelLoader on each build call; the loader holds no state, so the
 * factory has nothing to tear down.
 */
package com.renvozo.library.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.renvozo.app.metadata.PipelineKey;

/**
 * Creates {@link ImageModelLoader} instances.
 */
public final class ImageModelLoaderFactory implements ModelLoaderFactory<PipelineKey, Bitmap> {

    @Override
    public ModelLoader<PipelineKey, Bitmap> build(MultiModelLoaderFactory factory) {
        return new ImageModelLoader();
    }

    @Override
    public void teardown() {

    }

}

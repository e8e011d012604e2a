/*
 * Supplies Glide with a Bitmap rendered from a PipelineKey: loadData fetches a native bitmap from
 * the key's pipeline for its state, extracts a Bitmap from it, scaled to a fit size when the key
 * carries a positive width and height, and hands it to the callback or reports a failure. Data is
 * tagged as coming from a local source.
 */
package com.renvozo.library.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.renvozo.app.metadata.PipelineKey;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.bitmap.BitmapUtil;

/**
 * Fetches the image of a {@link PipelineKey} from its pipeline, scaled to fit the requested size if one is set.
 */
public final class ImageDataFetcher implements DataFetcher<Bitmap> {

    /**
     * Supplies the pipeline, the state to fetch, and, through getVariant and getSelection, the
     * target width and height.
     */
    private PipelineKey model;

    public ImageDataFetcher(PipelineKey model) {
        this.model = model;
    }


    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataFetcher.DataCallback<? super Bitmap> callback) {
        if (model != null) {
            ImageProcessPipeline pipeline = model.getPipeline();
            ImageState state = model.getState();
            if (pipeline != null && state != null) {
                // On an invalid source this reports a load failure through the callback and returns.
                NativeBitmap srcBitmap = pipeline.fetch(state);
                if (!BitmapUtils.isValid(srcBitmap)) {
                    callback.onLoadFailed(new IllegalStateException("Invalid native bitmap from pipeline"));
                    return;
                }
                int width = model.getVariant();
                int height = model.getSelection();
                Bitmap reqBitmap;
                // Both must be positive to scale; for example a width of 300 with a height of 0
                // falls back to the full-size image from getImage().
                if (width > 0 && height > 0) {
                    // The first element of the returned pair is used as width and the second as
                    // height.
                    int[] reqBitmapSize = BitmapUtils.calculateBitmapFitSize(srcBitmap, width, height);
                    reqBitmap = srcBitmap.getImage(reqBitmapSize[0], reqBitmapSize[1]);
                } else {
                    reqBitmap = srcBitmap.getImage();
                }
                // Extraction can still fail after a valid source, so the Bitmap is checked
                // separately before delivery.
                if (BitmapUtil.isBitmapValid(reqBitmap)) {
                    callback.onDataReady(reqBitmap);
                } else {
                    callback.onLoadFailed(new IllegalStateException("Get bitmap failed from native bitmap"));
                }
            }
        }
    }
}

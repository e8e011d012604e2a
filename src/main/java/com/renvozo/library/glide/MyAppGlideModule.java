/*
 * Registers the PipelineKey-to-Bitmap loader factory with Glide's registry when Glide initializes.
 */
package com.renvozo.library.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.renvozo.app.metadata.PipelineKey;

public final class MyAppGlideModule extends AppGlideModule {


    /**
     * Registers the loader that turns a {@link PipelineKey} into a {@link Bitmap}.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(PipelineKey.class, Bitmap.class, new ImageModelLoaderFactory());
    }

    /**
     * Returning false stops Glide from searching the manifest, so modules declared there are not
     * loaded.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}

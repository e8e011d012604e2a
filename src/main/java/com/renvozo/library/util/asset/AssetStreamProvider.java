/*
 * Opens an input stream on a fixed path inside the app's packaged assets, using the asset manager
 * of whatever context is passed to open.
 */
package com.renvozo.library.util.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamProvider implements StreamProvider {
    private final String assetPath;

    public AssetStreamProvider(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public InputStream open(Context context) throws IOException {
        return context.getAssets().open(assetPath);
    }
}

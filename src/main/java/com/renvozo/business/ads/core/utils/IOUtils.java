package com.renvozo.business.ads.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.InputStream;

public final class IOUtils {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Nullable. Return AssetManager.
     *
     * @param context - Context
     * @return AssetManager, or null
     * @notice get AssetManager from context#getResources#getAssets
     */
    @Nullable
    private static AssetManager getAssetManager(Context context) {
        // Only the context is dereferenced here; openAsset has already rejected a null context.
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        AssetManager assetManager = resources.getAssets();
        if (assetManager == null) {
            return null;
        }

        return assetManager;
    }

    /**
     * Open an asset using ACCESS_STREAMING mode.
     *
     * @param context the context used to open the asset
     * @param fileName The name of the asset to open
     *
     * @return InputStream, or null if the fileName is empty or the asset cannot be opened
     */
    public static InputStream openAsset(Context context, String fileName) {
        // A null context or empty name returns null without touching the asset manager.
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        AssetManager assetManager = getAssetManager(context);
        if (assetManager != null) {
            try {
                return assetManager.open(fileName);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        } else {
            if (DEBUG) {
                LogUtils.w("IOUtils", "AssetManager is NULL!");
            }
        }

        return null;
    }
}

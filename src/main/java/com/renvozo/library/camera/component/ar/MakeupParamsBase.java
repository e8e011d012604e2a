/*
 * Holds a makeup effect that the makeup library parsed from a plist, with the two asset folders it
 * was read from. parse builds an instance from a plist path, or returns null when the library
 * gives nothing back. isValid and isSupported say whether the library produced a native makeup.
 * Both toMakeupData overloads return the same parsed data.
 */
package com.renvozo.library.camera.component.ar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A makeup effect parsed from its plist by the makeup library, with the asset folders it was read
 * from. EMPTY holds an empty makeup: drawn, it clears the renderer.
 */
public class MakeupParamsBase extends ArEffect {

    /**
     * Its MakeupData is built with no plist, and its asset folders are null.
     */
    public static final MakeupParams EMPTY = new MakeupParams(new MakeupData(),
            Collections.<String, MakeupData>emptyMap(), Collections.<String, String>emptyMap(), null, null);

    private final MakeupData data;
    private final Map<String, MakeupData> partDatas;
    private final Map<String, String> values;
    private final String assetMaterialDir;
    private final String assetPlistDir;

    /**
     * The maps are stored as passed, with no copy, so whoever passes them still shares them with
     * this instance.
     */
    MakeupParamsBase(@NonNull MakeupData data, @NonNull Map<String, MakeupData> partDatas,
                     @NonNull Map<String, String> values, @Nullable String assetMaterialDir,
                     @Nullable String assetPlistDir) {
        this.data = data;
        this.partDatas = partDatas;
        this.values = values;
        this.assetMaterialDir = assetMaterialDir;
        this.assetPlistDir = assetPlistDir;
    }

    /** Null when the makeup library cannot read the plist. */
    @Nullable
    static MakeupParams parse(@NonNull String plistPath, @Nullable String assetMaterialDir,
                              @Nullable String assetPlistDir) {
        // Both folders are passed to the library together with the plist path, so resources named
        // in the plist resolve against them.
        MakeupData data = MakeupDataHelper.parserMakeupData(plistPath, assetMaterialDir, assetPlistDir);
        if (data == null) {
            return null;
        }
        // Each parsed effect gets its own empty mutable maps, unlike EMPTY, whose maps cannot be
        // changed.
        return new MakeupParams(data, new HashMap<String, MakeupData>(), new HashMap<String, String>(),
                assetMaterialDir, assetPlistDir);
    }

    /** Whether the makeup library parsed the plist into a makeup. */
    public boolean isValid() {
        // A native handle of 0 means no native makeup stands behind the data.
        return data.nativeInstance() != 0;
    }

    @Override
    public boolean isSupported() {
        return isValid();
    }

    public MakeupData toMakeupData() {
        return data;
    }

    @Override
    public MakeupData toMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio aspectRatio) {
        // The facing and the aspect ratio are ignored: one makeup is used for every camera setup.
        return data;
    }
}

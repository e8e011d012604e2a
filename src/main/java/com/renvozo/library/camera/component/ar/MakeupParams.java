package com.renvozo.library.camera.component.ar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.makeup.parse.MakeupData;

import java.util.Map;

/**
 * Public face of MakeupParamsBase; instances come only from create, since the constructor is
 * package-private.
 */
public class MakeupParams extends MakeupParamsBase {
    MakeupParams(@NonNull MakeupData data,
                 @NonNull Map<String, MakeupData> partDatas,
                 @NonNull Map<String, String> values,
                 @Nullable String assetMaterialDir,
                 @Nullable String assetPlistDir) {
        super(data, partDatas, values, assetMaterialDir, assetPlistDir);
    }

    /**
     * 创建 {@link MakeupParams} 对象。
     *
     * @param plistPath        美妆 Plist 文件路径。
     * @param assetMaterialDir Assets 内美妆 Material 所在目录。
     * @param assetPlistDir    Assets 内美妆 Plist 所在目录。
     * @return {@link MakeupParams} 对象。
     */
    public static MakeupParams create(@NonNull String plistPath,
                                      @Nullable String assetMaterialDir,
                                      @Nullable String assetPlistDir) {
        // All parsing of the plist and asset directories is left to MakeupParamsBase.parse; the
        // result is returned as is.
        return MakeupParamsBase.parse(plistPath, assetMaterialDir, assetPlistDir);
    }
}

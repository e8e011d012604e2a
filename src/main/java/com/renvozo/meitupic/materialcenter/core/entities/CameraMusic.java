/*
 * Maps camera background-music rows, keyed by MATERIAL_ID from the JSON id, and provides one
 * shared no-music option.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 相机背景音乐素材。
 */
@DBTable(name = "CAMERA_MUSIC", alias = "CM")
public class CameraMusic extends MaterialEntity {
    /**
     * 不带音乐的选项。
     */
    public static final CameraMusic NONE_MUSIC = new CameraMusic();

    static {
        // 内置选项:不用下载,任何版本可用。
        NONE_MUSIC.setOnline(false);
    }

    @DBColumn(name = "MATERIAL_ID", primaryKey = true, jsonKey = "id")
    private long musicMaterialId;

    /**
     * Stored as text exactly as the JSON music_type gives it; no parsing happens here.
     */
    @DBColumn(name = "MUSIC_TYPE", jsonKey = "music_type")
    private String musicType;

    public String getMusicType() {
        return musicType;
    }
}

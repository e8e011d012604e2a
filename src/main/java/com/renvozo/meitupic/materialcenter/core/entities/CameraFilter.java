/*
 * Adds the camera-filter columns, mostly vignette settings, on top of FilterEntity, plus in-memory
 * flags for filters made by the camera rather than stored.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;

/**
 * 相机实时滤镜,另有一张表记录暗角设置。
 */
@DBTable(name = "CAMERA_FILTER", alias = "CF")
public class CameraFilter extends FilterEntity {
    @DBColumn(name = "MATERIAL_ID", primaryKey = true, jsonKey = "id")
    private long cameraFilterMaterialId;

    @DBColumn(name = "DARK_TYPE", jsonKey = "dark_type", defaultValue = "0")
    public int darkType;

    @DBColumn(name = "DARK_AFTER", jsonKey = "dark_after", defaultValue = "0")
    public boolean darkAfter;

    @DBColumn(name = "DARK_SWITCH_DO", jsonKey = "dark_switch_do", defaultValue = "0")
    private int darkSwitchDo;

    @DBColumn(name = "DARK_SWITCH_FOLLOW", jsonKey = "dark_switch_follow", defaultValue = "0")
    private int darkSwitchFollow;

    /**
     * Not a column; it starts at full opacity and changes only in memory.
     */
    public float darkTypeAlpha = 1f;

    /**
     * 不来自素材中心、由相机临时生成的滤镜;actAsWildMaterial 的滤镜按临时滤镜处理。
     */
    public boolean isWildMaterial;
    public boolean actAsWildMaterial;

    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * 1 表示总是先做暗角,0 表示跟随开关。
     */
    public int getFilterDarkSwitchType(boolean directParamsGet) {
        // Chooses between the two stored switch columns: darkSwitchDo when directParamsGet is
        // true, otherwise darkSwitchFollow.
        return directParamsGet ? darkSwitchDo : darkSwitchFollow;
    }
}

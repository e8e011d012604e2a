/*
 * Stores a makeup material's MATERIAL_ID and its cncolor string from the JSON, and returns the
 * colour unparsed.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 美妆素材,另有一张表记录色块颜色("#RRGGBB")。
 */
@DBTable(name = "MAKEUP", alias = "MK")
public class MakeupEntity extends MaterialEntity {
    @DBColumn(name = "MATERIAL_ID", primaryKey = true, jsonKey = "id")
    private long makeupMaterialId;

    /**
     * Read from the JSON cncolor key and returned as is.
     */
    @DBColumn(name = "CN_COLOR", jsonKey = "cncolor")
    private String cncolor;

    public String getCncolor() {
        return cncolor;
    }
}

/*
 * Holds a material's user-state columns from MATERIAL_STATUS, keyed by MATERIAL_ID, as the base of
 * the DownloadEntity and MaterialEntity chain.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;

/**
 * 素材的用户状态表:是否用过、用户排序、是否被用户隐藏。行由 markMaterialUsed 和 saveSortOrder 写入。
 */
@DBTable(name = "MATERIAL_STATUS", alias = "MS")
public class MaterialStatusEntity {
    @DBColumn(name = "MATERIAL_ID", primaryKey = true)
    private long statusMaterialId;

    @DBColumn(name = "USED_STATUS", defaultValue = "0")
    private boolean usedStatus;

    @DBColumn(name = "USER_ORDER", defaultValue = "0")
    private int userOrder;

    @DBColumn(name = "USER_DISMISS", defaultValue = "0")
    private int userDismiss;

    public boolean hasUsed() {
        return usedStatus;
    }

    public void setHasUsed(boolean hasUsed) {
        this.usedStatus = hasUsed;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public boolean isUserDismissed() {
        // Only the value 1 counts as dismissed; 0 and any other value read as not dismissed.
        return userDismiss == 1;
    }
}

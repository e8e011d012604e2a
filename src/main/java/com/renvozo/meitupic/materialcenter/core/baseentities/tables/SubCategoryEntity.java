/*
 * Holds one SUBCATEGORY row plus the materials queried under it, and derives display state from
 * them. Loading has two steps: addSourceMaterial collects materials row by row, then
 * reprocessMaterialData copies them into the displayed list and sets hasNewMaterial. getMaterials,
 * getDownloadStatus and the sub-module counters read only the displayed list, so they see nothing
 * until that second step. getSubCategorySql builds insert statements from server JSON, with
 * SubCategoryValueResolver filling the ids, tag, order, colour and icon.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 子分类表。CATEGORY_TAG: 1 在线, 2 限时, 3 内置, 128 付费素材包。
 * 查询时逐行加入的素材先放在源列表中,reprocessMaterialData 之后才是展示列表。
 */
@DBTable(name = "SUBCATEGORY", alias = "SC", prepend = true)
public class SubCategoryEntity {
    @DBColumn(name = "SUB_CATEGORY_ID", primaryKey = true)
    private long subCategoryId;

    @DBColumn(name = "CATEGORY_ID")
    private long categoryId;

    @DBColumn(name = "TOPIC_ID", defaultValue = "0")
    private long specialTopicId;

    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    /**
     * Defaults to 1 when the JSON has no tag; for built-in rows the resolver writes 3 instead.
     */
    @DBColumn(name = "CATEGORY_TAG", jsonKey = "tag", defaultValue = "1")
    private int categoryTag;

    @DBColumn(name = "CATEGORY_TYPE", jsonKey = "type", defaultValue = "-1")
    private int categoryType;

    @DBColumn(name = "SUB_CATEGORY_SORT", jsonKey = "sort", defaultValue = "0")
    private int onlineSort;

    @DBColumn(name = "IS_TOP", jsonKey = "is_top", defaultValue = "0")
    private boolean top;

    @DBColumn(name = "START_TIME", jsonKey = "start_time", defaultValue = "0")
    private long startTime;

    @DBColumn(name = "END_TIME", jsonKey = "end_time", defaultValue = "0")
    private long endTime;

    @DBColumn(name = "NAME", jsonKey = "name")
    private String name;

    @DBColumn(name = "IS_NEW", jsonKey = "is_new", defaultValue = "0")
    private boolean isNew;

    /**
     * Shares the is_new JSON key with IS_NEW, so both columns start from the same server flag and
     * can then diverge through their own setters.
     */
    @DBColumn(name = "IS_MATERIAL_CENTER_NEW", jsonKey = "is_new", defaultValue = "0")
    private boolean materialCenterNew;

    @DBColumn(name = "UPDATED_AT", jsonKey = "updated_at", defaultValue = "0")
    private long updatedAt;

    /**
     * Stored as the integer colour that SubCategoryValueResolver parses from the JSON colour
     * string.
     */
    @DBColumn(name = "CATEGORY_RGB", jsonKey = "rgb", defaultValue = "0")
    private int textBackgroundColor;

    /**
     * Starts as an empty string, which matches both the column default and the resolver's mapping
     * of a missing icon.
     */
    @DBColumn(name = "COLUMN_ICON", jsonKey = "icon", defaultValue = "''")
    private String columnIcon = "";

    @DBColumn(name = "LIST_IMAGE_URL", jsonKey = "cover")
    private String listImageUrl;

    @DBColumn(name = "PREVIEW_URL", jsonKey = "preview")
    private String previewUrl;

    @DBColumn(name = "DETAIL_DESCRIPTION", jsonKey = "description")
    private String detailDescription;

    @DBColumn(name = "DETAIL_LABEL", jsonKey = "label")
    private String detailLabel;

    // 专区查询中用 COUNT(*) 覆盖
    @DBColumn(name = "DATA_COUNT", defaultValue = "0")
    private int count;

    /**
     * Not a column. reprocessMaterialData recomputes it, and setHasNewMaterial can also set it
     * directly.
     */
    private boolean hasNewMaterial;
    /**
     * Raw rows as they arrive from the query; only addSourceMaterial writes to this list.
     */
    private final List<MaterialEntity> sourceMaterials = new ArrayList<>();
    /**
     * Displayed copy of sourceMaterials, replaced on every reprocessMaterialData call.
     */
    private final List<MaterialEntity> materials = new ArrayList<>();

    /**
     * 一个子分类的入库语句。post 为 false 的内置数据固定写入 CATEGORY_TAG=3。
     */
    public static String[] getSubCategorySql(Class<? extends SubCategoryEntity> subCategoryClass, boolean post,
                                             long topicId, long categoryId, long subCategoryId, int defaultOrder,
                                             JSONObject json) {
        // Whatever the JSON holds, the resolver sets SUB_CATEGORY_ID and CATEGORY_ID to the
        // caller's ids and DEFAULT_ORDER to defaultOrder. The class argument is what buildJsonSql
        // receives, so a subclass with its own @DBTable can be passed instead.
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, subCategoryClass,
                new SubCategoryValueResolver(categoryId, subCategoryId, topicId, post, defaultOrder));
        return sql.toArray(new String[sql.size()]);
    }

    public void addSourceMaterial(MaterialEntity materialEntity) {
        // Null entries are dropped, so the source list never contains null.
        if (materialEntity != null) {
            sourceMaterials.add(materialEntity);
        }
    }

    /**
     * 查询完毕后生成展示列表,并记下其中是否有新素材。
     */
    public void reprocessMaterialData(int type) {
        // Clearing before copying makes the displayed list match sourceMaterials exactly after
        // each call, with nothing left over from an earlier pass.
        materials.clear();
        materials.addAll(sourceMaterials);
        // Reset first so that a pass with no new material clears an earlier true value. The loop
        // stops at the first new material.
        hasNewMaterial = false;
        for (MaterialEntity material : materials) {
            if (material.isNew()) {
                hasNewMaterial = true;
                break;
            }
        }
    }

    /**
     * 全部素材已下载时为 2,否则为 0。
     */
    public int getDownloadStatus() {
        // An empty sub-category reports 0 rather than 2, so it never counts as fully downloaded.
        if (materials.isEmpty()) {
            return 0;
        }
        for (MaterialEntity material : materials) {
            // Offline materials are skipped. Example: one offline material at status 0 plus two
            // online ones at status 2 gives 2. If either online one has any other status, the
            // result is 0.
            if (material.isOnline() && material.getDownloadStatus() != 2) {
                return 0;
            }
        }
        return 2;
    }

    public List<MaterialEntity> getMaterials() {
        return materials;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getSpecialTopicId() {
        return specialTopicId;
    }

    public void setSpecialTopicId(long specialTopicId) {
        this.specialTopicId = specialTopicId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public int getOnlineSort() {
        return onlineSort;
    }

    public boolean isTop() {
        return top;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean getMaterialCenterNew() {
        return materialCenterNew;
    }

    public void setMaterialCenterNew(boolean materialCenterNew) {
        this.materialCenterNew = materialCenterNew;
    }

    public boolean hasNewMaterial() {
        return hasNewMaterial;
    }

    public void setHasNewMaterial(boolean hasNewMaterial) {
        this.hasNewMaterial = hasNewMaterial;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public int getCount() {
        return count;
    }
}

/*
 * Represents one SUB_MODULE row and the categories loaded under it, and exposes the displayed
 * materials of all those categories as one flat, numbered sequence. Both counters walk the
 * categories in list order, then each category's shown sub-categories, then each sub-category's
 * displayed materials. The total count and the position lookup therefore agree only while that
 * tree and each reprocessMaterialData result stay unchanged between the two calls.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 子模块表,行在建库时按 {@link com.renvozo.meitupic.materialcenter.core.baseentities.Module} 预置,
 * 服务器数据只更新名称、图标、最新 id 等。
 */
@DBTable(name = "SUB_MODULE", alias = "SM")
public class SubModuleEntity {
    @DBColumn(name = "MODULE_ID")
    private long moduleId;

    @DBColumn(name = "SUB_MODULE_ID", primaryKey = true)
    private long subModuleId;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    @DBColumn(name = "NAME", jsonKey = "name")
    private String name;

    @DBColumn(name = "THUMBNAIL", jsonKey = "icon")
    private String thumbnail;

    @DBColumn(name = "LATEST_ID", jsonKey = "latest_id", defaultValue = "0")
    private long latestId;

    @DBColumn(name = "IS_NEW", jsonKey = "is_new", defaultValue = "0")
    private boolean isNew;

    // 已下载素材统计中用 COUNT(*) 覆盖
    @DBColumn(name = "DATA_COUNT", defaultValue = "0")
    private int count;

    /**
     * Not a column; the order of this list sets the numbering used by the position lookup.
     */
    private final List<CategoryEntity> categories = new ArrayList<>();

    /**
     * The resolver sets SUB_MODULE_ID and STATUS, and adds the default order only when it is
     * positive.
     */
    public static String[] getSubModuleSql(long subModuleId, int defaultOrder, JSONObject json) {
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, SubModuleEntity.class,
                new SubModuleValueResolver(subModuleId, defaultOrder));
        return sql.toArray(new String[sql.size()]);
    }

    /**
     * 所有分类展示中的素材总数。
     */
    public int getShowSubModuleMaterialTotalCount() {
        int total = 0;
        for (CategoryEntity category : categories) {
            for (SubCategoryEntity subCategory : category.getShowCategoryMaterials()) {
                // Counts displayed materials only, so the total stays 0 until
                // reprocessMaterialData has run on each sub-category.
                total += subCategory.getMaterials().size();
            }
        }
        return total;
    }

    /**
     * 按所有分类展示中的素材连续编号取素材,越界时为 null。
     */
    public MaterialEntity getShowSubModuleMaterialEntityByPosition(int position) {
        for (CategoryEntity category : categories) {
            for (SubCategoryEntity subCategory : category.getShowCategoryMaterials()) {
                List<MaterialEntity> materials = subCategory.getMaterials();
                // The position is made relative to each list in turn. Example: with lists of 3 and
                // 2 materials, position 4 is not below 3, so it becomes 1; 1 is below 2, so the
                // result is the second material of the second list.
                if (position < materials.size()) {
                    // A negative position passes the bound check on the first list and returns
                    // null here.
                    return position >= 0 ? materials.get(position) : null;
                }
                position -= materials.size();
            }
        }
        // Reached when the position is at or past the total count.
        return null;
    }

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public long getSubModuleId() {
        return subModuleId;
    }

    public void setSubModuleId(long subModuleId) {
        this.subModuleId = subModuleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getCount() {
        return count;
    }
}

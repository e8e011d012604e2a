/*
 * Maps a topic row to and from the TOPIC table and, once its module tree is loaded, flattens every
 * sub-category under that tree into one sorted list. getSpecialTopicSql turns server JSON into
 * insert statements through MaterialDbHelper, with SpecialTopicValueResolver supplying the id,
 * order and status columns. updateSubCategoryListInfo must run after getModuleEntities() is
 * populated; until then getSubCategoryEntities returns an empty list.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 专区(素材包)表。专区本身也是一个素材目录,查询到的子分类挂在它的模块树下。
 */
@DBTable(name = "TOPIC", alias = "T")
public class SpecialTopicEntity extends MaterialCatalog {
    @DBColumn(name = "TOPIC_ID", primaryKey = true)
    private long id;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    @DBColumn(name = "STATUS", defaultValue = "0")
    private int status;

    @DBColumn(name = "IS_VIP", jsonKey = "is_vip", defaultValue = "0")
    private boolean vip;

    @DBColumn(name = "TITLE", jsonKey = "name")
    private String title;

    @DBColumn(name = "SCHEME", jsonKey = "scheme")
    private String scheme;

    /**
     * Not a column. updateSubCategoryListInfo rebuilds it in place and the getter returns this
     * same list, so callers see later rebuilds.
     */
    private final List<SubCategoryEntity> subCategoryEntities = new ArrayList<>();

    /**
     * Title, scheme and the VIP flag come from the JSON. The resolver supplies the caller's
     * topicId and defaultOrder only when they are positive, and it always sets STATUS to 0.
     */
    public static String[] getSpecialTopicSql(long topicId, long defaultOrder, JSONObject json) {
        List<String> sql = MaterialDbHelper.getInstance().buildJsonSql(json, SpecialTopicEntity.class,
                new SpecialTopicValueResolver(topicId, defaultOrder));
        return sql.toArray(new String[sql.size()]);
    }

    /**
     * 从模块树中收集全部子分类,按在线排序值从大到小排列。
     */
    @SuppressWarnings("unchecked")
    public void updateSubCategoryListInfo() {
        // Clearing first keeps repeated calls from adding duplicate entries.
        subCategoryEntities.clear();
        for (ModuleEntity module : getModuleEntities()) {
            for (SubModuleEntity subModule : module.getSubModules()) {
                for (CategoryEntity category : subModule.getCategories()) {
                    // Entries are added in module, sub-module, category order, and the sort below
                    // then reorders the whole list.
                    subCategoryEntities.addAll(category.getAllCategoryMaterials());
                }
            }
        }
        Collections.sort(subCategoryEntities, new OnlineSortComparator(this));
    }

    public List<SubCategoryEntity> getSubCategoryEntities() {
        return subCategoryEntities;
    }

    public long getId() {
        return id;
    }

    public boolean isVip() {
        return vip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScheme() {
        return scheme;
    }
}

package com.renvozo.meitupic.modularmaterialcenter;

import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * Adds lookup, search and reload to the expandable group and child structure used by the list.
 */
public interface MaterialDataSource<GroupEntity, ChildEntity> extends ExpandableDataSource<GroupEntity, ChildEntity> {

    /**
     * 从当前数据源中获取指定 id 的素材条目
     *
     * @param materialId 需要查找的素材 id
     * @param params     不为 null 时写入该素材所在的分组位置与子项位置
     * @return 如果指定 id 存在于该数据源中，则返回该素材 ; 否则返回 null
     */
    MaterialEntity findMaterial(long materialId, int[] params);

    /**
     * 从当前数据源中遍历指定的一个或多个（如果有）分类以查找指定的素材
     * @param callback 素材搜索回调
     * @return 搜索回调给出的结果
     */
    <ResultType> ResultType search(@NonNull ScrollAwareMaterialAdapter.MaterialSearchCallback<ResultType> callback);

    /**
     * 根据给定的素材目录重新加载该数据源的素材数据
     *
     * @param catalog 素材目录
     */
    void loadCategory(MaterialCatalog catalog);

    /**
     * 该数据源中是否有任何新增素材
     *
     * @return 如果数据源存在新增素材，那么返回 true; 否则返回 false
     */
    boolean hasNewMaterials();
}

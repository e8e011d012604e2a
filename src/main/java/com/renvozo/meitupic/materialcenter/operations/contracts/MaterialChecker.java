/*
 * Contract a host implements to report whether materials are usable or downloaded;
 * shouldCheckSelection defaults to true, so implementers override it only to relax that check.
 */
package com.renvozo.meitupic.materialcenter.operations.contracts;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 素材状态检查接口
 *
 * @see com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker
 */
public interface MaterialChecker {
    boolean isAvailable();

    /**
     * 判断该素材是否可以使用
     */
    boolean isReady(MaterialEntity entity);

    /**
     * 判断该素材是否已经下载
     */
    boolean isDownloaded(MaterialEntity entity);

    /**
     * 自动应用素材时是否要求它已可用({@link #isDownloaded(MaterialEntity)})才算选中。
     */
    default boolean shouldCheckSelection() {
        return true;
    }
}

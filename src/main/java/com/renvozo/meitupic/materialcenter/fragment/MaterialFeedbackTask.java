/*
 * Runs onEntityReady for a material once its extra fields are initialized; subclasses decide what
 * the details action does with the entity.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;

import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 素材的"详情"按钮:素材的附加字段准备好后交给 {@link #onEntityReady(MaterialEntity)}。
 */
public abstract class MaterialFeedbackTask {

    private final SubModule subModule;

    public MaterialFeedbackTask(SubModule subModule) {
        this.subModule = subModule;
    }

    public abstract void onEntityReady(MaterialEntity entity);

    public void start(Activity activity, MaterialEntity entity, MaterialViewModel.ErrorCallback errorCallback) {
        // Nothing happens when activity or entity is null or when initExtraFieldsIfNeed returns
        // false.
        if (activity != null && entity != null && entity.initExtraFieldsIfNeed()) {
            onEntityReady(entity);
        }
    }
}

/*
 * Pairs a sub-module with a MaterialManager that is created on register and loads the sub-module's
 * materials by id for the listener. The manager exists only between register and unregister.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.meitupic.materialcenter.core.MaterialManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

/**
 * 一个素材选择界面(caseId)的数据:子模块各分类的素材,由 {@link MaterialManager} 加载后交给登记的监听者。
 */
public class MaterialDataHolder {

    private final SubModule subModule;
    private MaterialManager manager;

    private MaterialDataHolder(SubModule subModule) {
        this.subModule = subModule;
    }

    public static MaterialDataHolder create(SubModule subModule, String caseId) {
        return new MaterialDataHolder(subModule);
    }

    /**
     * 登记监听者并开始加载子模块的素材。
     */
    public MaterialDataHolder register(MaterialManager.Listener listener) {
        // Each register builds a new manager and starts a load, so registering twice loads twice.
        manager = new MaterialManager(subModule.getSubCategoryTypes(), listener);
        manager.load(subModule.getSubModuleId());
        return this;
    }

    public void unregister(MaterialManager.Listener listener) {
        // Drops the manager whatever listener is passed, so getManager returns null afterwards.
        manager = null;
    }

    public MaterialManager getManager() {
        return manager;
    }
}

/*
 * Logs a material_use analytics event with the material's id, its sub-category id and the view
 * model's case id.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;

import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录素材选择界面中被使用的素材。
 */
public class StatisticsHelper {

    private final MaterialViewModel viewModel;

    public StatisticsHelper(MaterialViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void reportMaterialUsed(Activity activity, MaterialEntity material) {
        // Nothing is logged unless both an activity and a material are given.
        if (activity == null || material == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("material_id", String.valueOf(material.getMaterialId()));
        params.put("subcategory_id", String.valueOf(material.getSubCategoryId()));
        // String.valueOf turns a null case id into the text null rather than failing.
        params.put("case_id", String.valueOf(viewModel.materialStoreCaseId));
        AnalyticsAgent.logEvent("material_use", params);
    }
}

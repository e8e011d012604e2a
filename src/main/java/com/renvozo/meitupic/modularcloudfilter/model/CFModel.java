/*
 * Carries the effect the page switched to in private fields that have getters and no setters. copy
 * makes a separate instance with the same values, and toString prints the identifying fields.
 */
package com.renvozo.meitupic.modularcloudfilter.model;

import com.renvozo.webview.utils.UnProguard;

/**
 * The effect the page switched to: its material (id, category, subcategory, zip) and the cloud
 * effect and group it is processed with. The joint id names the material in downloads and tips.
 */
public class CFModel implements UnProguard {
    private String jointId;
    private String effectId;
    private String groupId;
    private int id;
    private int categoryId;
    private int subCategoryId;
    private String zipUrl;

    public String getJointId() {
        return jointId;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public CFModel copy() {
        // Copies field by field; the strings are shared, and because String is immutable, the two
        // instances cannot affect each other through them.
        CFModel model = new CFModel();
        model.jointId = jointId;
        model.effectId = effectId;
        model.groupId = groupId;
        model.id = id;
        model.categoryId = categoryId;
        model.subCategoryId = subCategoryId;
        model.zipUrl = zipUrl;
        return model;
    }

    @Override
    public String toString() {
        // Only the joint id, effect id, group id and id are printed; the category ids and the zip
        // are left out.
        return "CFModel{jointId=" + jointId + ", effectId=" + effectId + ", groupId=" + groupId + ", id=" + id + "}";
    }
}

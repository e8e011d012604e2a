/*
 * Loads the entity classes for the material-center tables by fully qualified name and returns them
 * in a list, which MaterialDbHelper hands to its base class through getTableClasses. Feature
 * entities are listed first, then the base tables.
 */
package com.renvozo.meitupic.materialcenter.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类名加载素材中心各表对应的实体类
 */
@SuppressWarnings("unchecked")
public final class EntityClasses {
    /**
     * Returns a new list on each call; because the names are plain strings, moving or renaming an
     * entity class still compiles and only fails here at runtime.
     */
    public static List<Class> loadEntityClasses() {
        List<Class> tableClasses = new ArrayList<>();
        try {
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraMusic"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraSticker"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.entities.CameraFilter"));

            /*
            * 基础表
            * */
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialStatusEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity"));

            // List order is the order of these calls, so reordering them changes the order the
            // base class receives.
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity"));
            tableClasses.add(Class.forName("com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity"));
            return tableClasses;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return tableClasses;
        }
    }
}

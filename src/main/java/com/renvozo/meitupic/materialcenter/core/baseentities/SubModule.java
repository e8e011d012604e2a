/*
 * Fixed table of sub-modules. Each ties a parent module id and a sub-module id to a name string
 * resource, the Category values it holds, and two flags for showing in the material center and for
 * fetching online data. Lookups scan values() in declaration order, either by sub-module id or by
 * the category id of any of its categories. The special topic id of a sub-module is derived by
 * adding the SPECIAL_TOPIC category id to its own id.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.renvozo.resources.R;

/**
 * 子模块ID：<br/>
 * SUBMODULE_FILTER--滤镜   子模块ID：113<br/>
 * SUBMODULE_FRAME--边框  子模块ID：101<br/>
 * SUBMODULE_WORD--文字  子模块ID：109<br/>
 * SUBMODULE_MAGIC_PEN--魔法花笔  子模块ID：105<br/>
 */
public enum SubModule {
    /**
     * Placeholder with id -1 and no categories. getSubModule never returns it because it rejects
     * ids of zero or below, and the category lookup never matches it because its array is empty.
     */
    NON_EXIST(-1, -1, R.string.material_category_name_un_exist, new Category[]{}),
    FILTER(11, 113, R.string.style_effect, new Category[]{Category.FILTER}, true),
    /**
     * Built with the six-argument form and false, false, so it is neither shown in the material
     * center nor fetched online; the other constants ending in false, false behave the same way.
     */
    VIRTUAL_FILTER(11, 9113, R.string.style_effect, new Category[]{Category.VIRTUAL_FILTER}, false, false),
    MOSAIC(11, 103, R.string.mainmenu_mosaic, new Category[]{Category.MOSAIC}, true),
    FRAME(11, 101, R.string.mainmenu_frame,
          new Category[]{Category.FRAME_POSTER, Category.FRAME_SIMPLE, Category.FRAME_COLOR},
          true),
    STICKER(11, 111, R.string.sticker_words, new Category[]{Category.STICKER}, true),
    WORD(11, 109, R.string.mainmenu_word,
         new Category[]{Category.WORD_WATER_MARK, Category.WORD_BUBBLE},
         true),
    MAGIC_PEN(11, 105, R.string.magic_pen, new Category[]{Category.MAGIC_PEN},
              true),
    /**
     * Built with the four-argument constructor, so it is hidden from the material center but still
     * fetches online data.
     */
    CAMERA_STICKER(15, 501, R.string.material_category_name_camera_sticker,
                   new Category[]{Category.CAMERA_STICKER, Category.CAMERA_AR_OPERATE_STICKER}),
    CAMERA_FILTER(15, 502, R.string.material_category_name_camera_filter,
                  new Category[]{Category.CAMERA_FILTER}),
    CAMERA_VIRTUAL_FILTER(15, 9502, R.string.material_category_name_camera_filter,
                          new Category[]{Category.CAMERA_VIRTUAL_FILTER}, false, false),
    CAMERA_MUSIC(15, 503, R.string.material_category_name_camera_music,
                 new Category[]{Category.CAMERA_MUSIC}),
    CAMERA_WATERMARK(15, 504,
                     R.string.material_category_name_camera_watermark,
                     new Category[]{Category.CAMERA_WATERMARK}, false, false),
    CAMERA_TEXT_STICKER(15, 505,
                        R.string.material_category_name_camera_text_sticker,
                        new Category[]{Category.CAMERA_TEXT_STICKER}, false, false),
    NEW_PUZZLE_FREE_BACKGROUND(13, 307, R.string.sub_module_puzzle_frame_freedom_name,
                               new Category[]{Category.NEW_PUZZLE_FREE_BACKGROUND},
                               true),
    NEW_PUZZLE_POSTER(13, 306, R.string.sub_module_puzzle_frame_poster_name,
                      new Category[]{
                              Category.NEW_PUZZLE_POSTER_1
                              , Category.NEW_PUZZLE_POSTER_2
                              , Category.NEW_PUZZLE_POSTER_3
                              , Category.NEW_PUZZLE_POSTER_4
                              , Category.NEW_PUZZLE_POSTER_5
                              , Category.NEW_PUZZLE_POSTER_6
                              , Category.NEW_PUZZLE_POSTER_7
                              , Category.NEW_PUZZLE_POSTER_8
                              , Category.NEW_PUZZLE_POSTER_9
                      }, true),
    NEW_PUZZLE_TEMPLATE(13, 305, R.string.sub_module_puzzle_frame_template_name,
                        new Category[]{Category.NEW_PUZZLE_TEMPLATE},
                        false, false),
    NEW_PUZZLE_JOINT(13, 308, R.string.sub_module_puzzle_frame_joint_name
            , new Category[]{Category.NEW_PUZZLE_JOINT}, true),
    NEW_PUZZLE_FREE(13, 309, R.string.sub_module_puzzle_frame_freedom_name,
                    new Category[]{Category.NEW_PUZZLE_FREE},
                    false, false),
    MAKEUP(11, 400, R.string.beauty_makeup, new Category[]{Category.MAKEUP_MOUTH, Category.MAKEUP_EYE, Category.MAKEUP_EYEBROW});

    private long mModuleId;
    private long mSubModuleId;
    private Category[] mSubCategories;
    private int mSubModuleNameId;
    /**
     * These initial values are always overwritten, since each constructor chain ends in the
     * six-argument constructor, which sets both flags.
     */
    private boolean isNeedShowInMaterialCenter = false;
    private boolean isNeedFetchOnlineData = true;

    /**
     * Defaults to not shown in the material center and, through the next constructor, to fetching
     * online data.
     */
    SubModule(long moduleId, long subModuleId, @StringRes int sub_module_name_id, @NonNull Category[] categories) {
        this(moduleId, subModuleId, sub_module_name_id, categories, false);
    }

    /**
     * Defaults isNeedFetchOnlineData to true.
     */
    SubModule(long moduleId, long subModuleId, @StringRes int sub_module_name_id, @NonNull Category[] categories, boolean isNeedShowInMaterialCenter) {
        this(moduleId, subModuleId, sub_module_name_id, categories, isNeedShowInMaterialCenter, true);
    }

    SubModule(long moduleId, long subModuleId, @StringRes int sub_module_name_id, @NonNull Category[] categories, boolean isNeedShowInMaterialCenter, boolean isNeedFetchOnlineData) {
        mModuleId = moduleId;
        mSubModuleId = subModuleId;
        mSubCategories = categories;
        mSubModuleNameId = sub_module_name_id;
        this.isNeedShowInMaterialCenter = isNeedShowInMaterialCenter;
        this.isNeedFetchOnlineData = isNeedFetchOnlineData;
    }

    /**
     * Returns null for ids of zero or below without scanning, and null when no constant has the
     * id. For example, 113 returns FILTER, while -1 returns null rather than NON_EXIST.
     */
    public static SubModule getSubModule(long subModuleId) {
        if (subModuleId > 0) {
            SubModule[] subModules = SubModule.values();
            for (SubModule subModule : subModules) {
                if (subModule.getSubModuleId() == subModuleId) {
                    return subModule;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first constant in declaration order whose categories include one with this id,
     * or null if none does. Unlike getSubModule it does not reject non-positive ids, but NON_EXIST
     * still cannot match because it has no categories.
     */
    public static SubModule getSubModuleByCategoryId(long categoryId) {
        SubModule[] subModules = SubModule.values();
        for (SubModule subModule : subModules) {
            Category[] categories = subModule.getSubCategoryTypes();
            for (int i = 0; i < categories.length; ++i) {
                if (categories[i].getCategoryId() == categoryId) {
                    return subModule;
                }
            }
        }
        return null;
    }

    public long getModuleId() {
        return mModuleId;
    }


    /**
     * 获取子分类
     */
    @NonNull
    public Category[] getSubCategoryTypes() {
        return mSubCategories;
    }

    public long getSubModuleId() {
        return mSubModuleId;
    }

    public int getSubModuleNameId() {
        return mSubModuleNameId;
    }

    public boolean isNeedFetchOnlineData() {
        return isNeedFetchOnlineData;
    }

    public boolean isNeedShowInMaterialCenter() {
        return isNeedShowInMaterialCenter;
    }

    /**
     * Adds the SPECIAL_TOPIC category id to the sub-module id, so FILTER gives 113 plus that
     * category id. The results stay distinct across constants because their sub-module ids all
     * differ.
     */
    public long getSubModuleSpecialTopicId() {
        return mSubModuleId + Category.SPECIAL_TOPIC.getCategoryId();
    }
}

/*
 * Maps each material category to its sub-module id, category id, display-name string resource,
 * sub-category entity class and material entity class, plus a default sub-category id and a flag
 * for having several sub-categories. Three constructors cover the constants: the five-argument one
 * delegates with the flag false, the six-argument one derives the default sub-category id from the
 * category id, and the seven-argument one takes it explicitly. getCategory and
 * getCategoryBySubCategory turn ids back into a constant by scanning values() in declaration
 * order, falling back to NON_EXIST. MaterialDbHelper reads category ids through SubModule to seed
 * the CATEGORY table.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.support.annotation.StringRes;

import com.renvozo.res.AppResources.MaterialCenterStrings;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraMusic;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.core.entities.ColorFrameEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;
import com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleFreeEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleJointEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzlePosterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleTemplateEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NinePatchedFrameEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraMusic;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraTextSticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraWatermark;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFrame;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryMagicPen;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryMakeup;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryMosaic;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryNewPuzzle;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryNewPuzzlePoster;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryNewPuzzleTemplate;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategorySticker;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryWord;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

/**
 * 分类
 */
public enum Category {

    //找不到分类时以它作为默认值
    NON_EXIST(-1L, 9999L, MaterialCenterStrings.material_category_name_un_exist, SubCategoryEntity.class, MaterialEntity.class),

    //专区不管一级分类，做空处理
    SPECIAL_TOPIC(-1L, 9998L, MaterialCenterStrings.material_center_special_district, SubCategoryEntity.class, MaterialEntity.class),

    //滤镜
    FILTER(113L, 1010L, MaterialCenterStrings.style_effect, SubCategoryFilter.class, FilterEntity.class, true),
    /**
     * Shares sub-module 113 and category 1010 with FILTER and differs only in the false
     * multi-sub-category flag; because getCategory returns the first match in declaration order,
     * looking up 1010 always yields FILTER, never this constant.
     */
    VIRTUAL_FILTER(113L, 1010L, MaterialCenterStrings.style_effect, SubCategoryFilter.class, FilterEntity.class, false),

    /**
     * Uses the five-argument constructor, so the flag is false and the default sub-category id is
     * derived: 1012 becomes 1012100.
     */
    STICKER(111L, 1012L, MaterialCenterStrings.sticker_words, SubCategorySticker.class, TextEntity.class),

    // 水印分类
    WORD_WATER_MARK(109L, 1013L, MaterialCenterStrings.watermark, SubCategoryWord.class, TextEntity.class),

    //气泡文字
    WORD_BUBBLE(109L, 1011L, MaterialCenterStrings.bubble_words, SubCategoryWord.class, TextEntity.class),

    //马赛克
    MOSAIC(103L, 1007L, MaterialCenterStrings.mainmenu_mosaic, SubCategoryMosaic.class, MosaicPen.class),

    //画框相关有海报边框，简约边框，斑斓边框
    FRAME_POSTER(101L, 1009L, MaterialCenterStrings.poster_frame, SubCategoryFrame.class, PosterEntity.class),
    /**
     * FRAME_POSTER, FRAME_SIMPLE and FRAME_COLOR share sub-module 101 and the SubCategoryFrame
     * class but have distinct category ids and material classes.
     */
    FRAME_SIMPLE(101L, 1001L, MaterialCenterStrings.simple_frame, SubCategoryFrame.class, NinePatchedFrameEntity.class),
    FRAME_COLOR(101L, 1002L, MaterialCenterStrings.color_frame, SubCategoryFrame.class, ColorFrameEntity.class),

    MAGIC_PEN(105L, 1014L, MaterialCenterStrings.magic_pen, SubCategoryMagicPen.class, MagicPen.class),

    //相机贴纸
    CAMERA_STICKER(501L, 2001L, MaterialCenterStrings.material_category_name_camera_sticker, SubCategoryCameraARSticker.class, CameraSticker.class, 2001000L, false),

    /**
     * Shares sub-module 501 and its sub-category class with CAMERA_STICKER but has its own
     * category id, and both take explicit default sub-category ids (2001000, 2005000) instead of
     * the derived form.
     */
    CAMERA_AR_OPERATE_STICKER(501L, 2005L, MaterialCenterStrings.material_category_name_camera_sticker, SubCategoryCameraARSticker.class, CameraSticker.class, 2005000L, false),

    CAMERA_FILTER(502L, 2002L, MaterialCenterStrings.material_category_name_camera_filter, SubCategoryCameraFilter.class, CameraFilter.class, true),
    /**
     * Same pairing as FILTER and VIRTUAL_FILTER: category 2002 resolves to CAMERA_FILTER in
     * lookups, and both get the derived default 2002100.
     */
    CAMERA_VIRTUAL_FILTER(502L, 2002L, MaterialCenterStrings.material_category_name_camera_filter, SubCategoryCameraFilter.class, CameraFilter.class, false),
    CAMERA_MUSIC(503L, 2003L, MaterialCenterStrings.material_category_name_camera_music, SubCategoryCameraMusic.class, CameraMusic.class, 2003000L, false),

    //相机模式水印相关
    CAMERA_WATERMARK(504L, 2004L, MaterialCenterStrings.material_category_name_camera_watermark, SubCategoryCameraWatermark.class, TextEntity.class, false),

    //相机文字贴纸相关
    CAMERA_TEXT_STICKER(505L, 2006L, MaterialCenterStrings.material_category_name_camera_text_sticker, SubCategoryCameraTextSticker.class, TextEntity.class, 2006000L, false),

    //拼图
    NEW_PUZZLE_FREE_BACKGROUND(307L, 3003L, MaterialCenterStrings.sub_module_puzzle_frame_freedom_name, SubCategoryNewPuzzle.class, NewPuzzleBackgroundEntity.class, 3003000L, false),
    /**
     * Along with FILTER and CAMERA_FILTER, the only constant with the multi-sub-category flag set;
     * its explicit default 3001901 does not follow the category-id-plus-100 rule.
     */
    NEW_PUZZLE_TEMPLATE(305L, 3001L, MaterialCenterStrings.sub_module_puzzle_frame_template_name, SubCategoryNewPuzzleTemplate.class, NewPuzzleTemplateEntity.class, 3001901L, true),

    NEW_PUZZLE_JOINT(308L, 3004L, MaterialCenterStrings.sub_module_puzzle_frame_joint_name, SubCategoryNewPuzzle.class, NewPuzzleJointEntity.class, 3004000L, false),
    /**
     * NEW_PUZZLE_FREE_BACKGROUND and NEW_PUZZLE_FREE reuse the same name string resource and
     * sub-category class while keeping separate sub-module and category ids.
     */
    NEW_PUZZLE_FREE(309L, 3005L, MaterialCenterStrings.sub_module_puzzle_frame_freedom_name, SubCategoryNewPuzzle.class, NewPuzzleFreeEntity.class, 3005901L, false),

    /**
     * The nine poster constants share sub-module 306 and their entity classes; their category ids
     * run 3011 to 3019 and each default sub-category id is the category id times 1000, e.g. 3015
     * gives 3015000.
     */
    NEW_PUZZLE_POSTER_1(306L, 3011L, MaterialCenterStrings.material_center_support_pic_1, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3011000L, false),
    NEW_PUZZLE_POSTER_2(306L, 3012L, MaterialCenterStrings.material_center_support_pic_2, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3012000L, false),
    NEW_PUZZLE_POSTER_3(306L, 3013L, MaterialCenterStrings.material_center_support_pic_3, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3013000L, false),
    NEW_PUZZLE_POSTER_4(306L, 3014L, MaterialCenterStrings.material_center_support_pic_4, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3014000L, false),
    NEW_PUZZLE_POSTER_5(306L, 3015L, MaterialCenterStrings.material_center_support_pic_5, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3015000L, false),
    NEW_PUZZLE_POSTER_6(306L, 3016L, MaterialCenterStrings.material_center_support_pic_6, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3016000L, false),
    NEW_PUZZLE_POSTER_7(306L, 3017L, MaterialCenterStrings.material_center_support_pic_7, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3017000L, false),
    NEW_PUZZLE_POSTER_8(306L, 3018L, MaterialCenterStrings.material_center_support_pic_8, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3018000L, false),
    NEW_PUZZLE_POSTER_9(306L, 3019L, MaterialCenterStrings.material_center_support_pic_9, SubCategoryNewPuzzlePoster.class, NewPuzzlePosterEntity.class, 3019000L, false),

    //美妆分类
    MAKEUP_MOUTH(400L, 4001L, MaterialCenterStrings.beauty_makeup, SubCategoryMakeup.class, MakeupEntity.class, false),
    /**
     * MAKEUP_EYE (4003) is declared before MAKEUP_EYEBROW (4002), so values() and ordinal order do
     * not follow category-id order.
     */
    MAKEUP_EYE(400L, 4003L, MaterialCenterStrings.beauty_makeup, SubCategoryMakeup.class, MakeupEntity.class, false),
    MAKEUP_EYEBROW(400L, 4002L, MaterialCenterStrings.beauty_makeup, SubCategoryMakeup.class, MakeupEntity.class, false),
    ;

    /**
     * Set once per constant by one of the constructors; the enum has no setters, so these values
     * stay fixed.
     */
    private long mSubModuleId;
    private long mCategoryId;
    private int mCategoryNameResId;
    /**
     * Given explicitly or derived by the six-argument constructor; every constant's value starts
     * with its four-digit category id, which is what getCategoryBySubCategory relies on.
     */
    private long mDefaultSubCategoryId;
    private boolean mHasMultiSubCategory;

    private Class<? extends MaterialEntity> mMaterialClass;
    private Class<? extends SubCategoryEntity> mSubCategoryClass;

    /**
     * Delegates to the six-argument constructor with the flag false, so these constants also get
     * the derived default sub-category id.
     */
    Category(long subModuleId, long categoryId, @StringRes int categoryNameResId,
             Class<? extends SubCategoryEntity> subCategoryClass,
             Class<? extends MaterialEntity> materialClass) {

        this(subModuleId, categoryId, categoryNameResId, subCategoryClass, materialClass, false);
    }

    /**
     * Used when the default sub-category id is given explicitly instead of derived, as with
     * 2001000 for CAMERA_STICKER.
     */
    Category(long subModuleId, long categoryId, @StringRes int categoryNameResId,
             Class<? extends SubCategoryEntity> subCategoryClass,
             Class<? extends MaterialEntity> materialClass,
             long defaultSubCategoryId,
             boolean hasMultiSubCategory) {

        this.mSubModuleId = subModuleId;
        this.mCategoryId = categoryId;
        this.mCategoryNameResId = categoryNameResId;
        this.mSubCategoryClass = subCategoryClass;
        this.mMaterialClass = materialClass;
        this.mDefaultSubCategoryId = defaultSubCategoryId;
        this.mHasMultiSubCategory = hasMultiSubCategory;
    }

    //默认子分类 ID 为分类 ID 后接 "100"
    Category(long subModuleId, long categoryId, @StringRes int categoryNameResId,
             Class<? extends SubCategoryEntity> subCategoryClass,
             Class<? extends MaterialEntity> materialClass,
             boolean hasMultiSubCategory) {

        this.mSubModuleId = subModuleId;
        this.mCategoryId = categoryId;
        this.mCategoryNameResId = categoryNameResId;
        this.mSubCategoryClass = subCategoryClass;
        this.mMaterialClass = materialClass;
        // Reads mCategoryId, so it must stay after the assignment above; the concatenation gives
        // categoryId * 1000 + 100 for positive ids, e.g. 1010 becomes 1010100 and NON_EXIST's 9999
        // becomes 9999100.
        this.mDefaultSubCategoryId = Long.parseLong(String.valueOf(mCategoryId) + "100");
        this.mHasMultiSubCategory = hasMultiSubCategory;
    }

    /**
     * Linear scan of values() in declaration order returning the first constant whose category id
     * matches, so duplicated ids resolve to the earlier constant; ids of zero or below skip the
     * scan.
     */
    public static Category getCategory(long categoryId) {
        if (categoryId > 0) {
            for (Category category : Category.values()) {
                if (category.getCategoryId() == categoryId) {
                    return category;
                }
            }
        }

        // Reached for ids of zero or less and for positive ids no constant declares, such as 1003;
        // the method never returns null.
        return NON_EXIST;
    }

    /**
     * Takes the first four characters of the sub-category id as a category id: 2002100 gives 2002
     * and so CAMERA_FILTER. Ids shorter than four characters go straight to NON_EXIST; a negative
     * id keeps its minus sign in the prefix, so -1234 parses to -123 and getCategory returns
     * NON_EXIST.
     */
    public static Category getCategoryBySubCategory(long subCategoryId) {
        String subCategoryIdString = String.valueOf(subCategoryId);
        if (subCategoryIdString.length() >= 4) {
            Category category = getCategory(Long.parseLong(subCategoryIdString.substring(0, 4)));
            return category != null ? category : NON_EXIST;
        } else {
            return NON_EXIST;
        }
    }

    /**
     * 判定该分类下的应用内素材是否需要解压到 SD 卡
     */
    public static boolean isInnerMaterialNeedUncompressedToSD(long categoryId) {
        // Compares against literal category ids instead of the enum constants; 2001, 2003 and 2005
        // are the ids of CAMERA_STICKER, CAMERA_MUSIC and CAMERA_AR_OPERATE_STICKER, so changing
        // those constants' ids needs the same change here.
        return categoryId == 1004L
                || categoryId == 1005L
                || categoryId == 1008L
                || categoryId == 2001L
                || categoryId == 2003L
                || categoryId == 2005L;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public int getCategoryNameResId() {
        return mCategoryNameResId;
    }

    public long getDefaultSubCategoryId() {
        return mDefaultSubCategoryId;
    }

    public Class<? extends MaterialEntity> getMaterialClass() {
        return mMaterialClass;
    }

    public Class<? extends SubCategoryEntity> getSubCategoryClass() {
        return mSubCategoryClass;
    }

    public long getSubModuleId() {
        return mSubModuleId;
    }

    public boolean hasMultiSubCategory() {
        return mHasMultiSubCategory;
    }
}

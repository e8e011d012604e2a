package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectMaterialControl;

/**
 * "使用"素材:打开使用该素材的编辑器,并带上素材的重定向参数,编辑器据此选中素材
 * (needValidation 时编辑器会等待素材下载完成)。由 ModuleLauncher 通过反射调用。
 */
public class MTXXFunction {

    /**
     * 按分类找到使用该素材的编辑器;没有对应编辑器的分类不做任何事。
     */
    public static void applyMaterial(Activity activity, Fragment fragment, long subModuleId, long categoryId,
                                     long subCategoryId, long topicId, long[] materialIds,
                                     boolean needValidation, boolean newTask) {
        String editor = getEditorClassName(categoryId);
        if (activity == null || editor == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, editor);
        intent.putExtra("extra_function_material_ids", materialIds);
        intent.putExtra("extra_function_on_category_id", categoryId);
        intent.putExtra("extra_function_sub_category_id", subCategoryId);
        intent.putExtra("extra_function_need_validation", needValidation);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 编辑器等待的素材在这里开始校验和下载,编辑器注册监听后收到进度
        if (needValidation && materialIds != null && materialIds.length > 0) {
            RedirectInfo redirectInfo = new RedirectInfo();
            redirectInfo.protocol = intent.toUri(0);
            redirectInfo.subModuleId = subModuleId;
            redirectInfo.categoryId = categoryId;
            redirectInfo.subCategoryId = subCategoryId;
            redirectInfo.materialIds = materialIds;
            RedirectMaterialControl.getInstance().validateMaterials(redirectInfo);
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 使用一个素材;在线素材未下载完成时要求编辑器等待下载。
     */
    public static void applyMaterial(Activity activity, Fragment fragment, MaterialEntity materialEntity,
                                     boolean newTask, boolean fromPreview) {
        if (materialEntity == null) {
            return;
        }
        applyMaterial(activity, fragment, materialEntity.getSubModuleId(), materialEntity.getCategoryId(),
                materialEntity.getSubCategoryId(), materialEntity.getSpecialTopicId(),
                new long[]{materialEntity.getMaterialId()},
                materialEntity.isOnline() && materialEntity.getDownloadStatus() != 2, newTask);
    }

    private static String getEditorClassName(long categoryId) {
        Category category = Category.getCategory(categoryId);
        switch (category) {
            case FILTER:
                return "com.renvozo.meitupic.modularembellish.filter.ActivityFilter";
            case FRAME_POSTER:
            case FRAME_SIMPLE:
            case FRAME_COLOR:
                return "com.renvozo.meitupic.modularembellish.frame.ActivityFrame";
            case STICKER:
                return "com.renvozo.meitupic.modularembellish.IMGStickerActivity";
            case WORD_BUBBLE:
            case WORD_WATER_MARK:
                return "com.renvozo.meitupic.modularembellish.IMGTextActivity";
            case MOSAIC:
                return "com.renvozo.meitupic.modularembellish.pen.IMGMosaicActivity";
            case MAGIC_PEN:
                return "com.renvozo.meitupic.modularembellish.pen.IMGMagicPenActivity";
            default:
                return null;
        }
    }
}

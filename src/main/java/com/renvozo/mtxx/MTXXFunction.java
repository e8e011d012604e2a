/*
 * Applies a material by opening the screen that uses it, with the material ids and categories as
 * intent extras. The entity overload works out whether the screen must wait for a download and
 * calls the id-based overload. That overload maps the category to a camera category or an editor
 * class. When waiting is needed, validation starts through RedirectMaterialControl before anything
 * opens. Camera categories open the camera directly; editor categories open the album, and the
 * editor intent rides on the album intent under EXTRA_EDITOR_INTENT until IMGMainActivity picks it
 * up.
 */
package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectMaterialControl;

/**
 * "使用"素材:带上素材的重定向参数打开使用该素材的编辑器,编辑器(重定向 Activity)据此选中素材
 * (needValidation 时编辑器会等待素材下载完成)。美化的编辑器先经相册选图,再由美化主页在该图上打开;
 * 相机的素材直接打开相机。由 ModuleLauncher 通过反射调用。
 */
public class MTXXFunction {
    /** The editor to open once a picture is picked, handed through the album to the embellish hub. */
    public static final String EXTRA_EDITOR_INTENT = "extra_function_editor_intent";

    /**
     * 按分类找到使用该素材的编辑器或相机;两者都没有的分类不做任何事。
     */
    public static void applyMaterial(Activity activity, Fragment fragment, long subModuleId, long categoryId,
                                     long subCategoryId, long topicId, long[] materialIds,
                                     boolean needValidation, boolean newTask) {
        // Both lookups run before the null check. Camera categories get no editor name, so the
        // camera and editor paths never both apply.
        String editor = getEditorClassName(categoryId);
        boolean camera = isCameraCategory(categoryId);
        // Past this point either camera is true or editor is non-null; without an activity nothing
        // happens at all.
        if (activity == null || (editor == null && !camera)) {
            return;
        }
        // The extras are set first because the validation protocol below is built from this
        // intent.
        Intent intent = new Intent();
        intent.putExtra("extra_function_material_ids", materialIds);
        intent.putExtra("extra_function_on_category_id", categoryId);
        intent.putExtra("extra_function_sub_category_id", subCategoryId);
        intent.putExtra("extra_function_need_validation", needValidation);
        // 编辑器等待的素材在这里开始校验和下载,编辑器注册监听后收到进度
        if (needValidation && materialIds != null && materialIds.length > 0) {
            // protocol is taken before any class name is set, so it holds only the extras, not the
            // target component.
            RedirectInfo redirectInfo = new RedirectInfo();
            redirectInfo.protocol = intent.toUri(0);
            redirectInfo.subModuleId = subModuleId;
            redirectInfo.categoryId = categoryId;
            redirectInfo.subCategoryId = subCategoryId;
            redirectInfo.materialIds = materialIds;
            RedirectMaterialControl.getInstance().validateMaterials(redirectInfo);
        }
        if (camera) {
            // The extras intent is wrapped into the camera's own intent. When that gives null,
            // nothing opens, though validation may already have started.
            Intent cameraIntent = CameraNavigator.buildCameraIntent(1, intent, 1);
            if (cameraIntent != null) {
                // NEW_TASK is added only on request and only on the camera path; the album path
                // never gets it.
                if (newTask) {
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(cameraIntent);
            }
            return;
        }
        // 相册选图(同美化入口),选好后美化主页在图上打开编辑器
        intent.setClassName(activity, editor);
        CameraNavigator.openAlbum(activity, 0, 1, true, 10, album -> album.putExtra(EXTRA_EDITOR_INTENT, intent));
    }

    /**
     * 使用一个素材;在线素材未下载完成时要求编辑器等待下载。
     */
    public static void applyMaterial(Activity activity, Fragment fragment, MaterialEntity materialEntity,
                                     boolean newTask, boolean fromPreview) {
        if (materialEntity == null) {
            return;
        }
        // needValidation is true only for an online material whose download status is anything but
        // 2. For example, an online material with status 2, or any offline one, opens without
        // waiting and starts no validation.
        applyMaterial(activity, fragment, materialEntity.getSubModuleId(), materialEntity.getCategoryId(),
                materialEntity.getSubCategoryId(), materialEntity.getSpecialTopicId(),
                new long[]{materialEntity.getMaterialId()},
                materialEntity.isOnline() && materialEntity.getDownloadStatus() != 2, newTask);
    }

    /**
     * Only the camera filter, camera sticker and AR operate sticker categories count as camera
     * materials.
     */
    private static boolean isCameraCategory(long categoryId) {
        Category category = Category.getCategory(categoryId);
        return category == Category.CAMERA_FILTER || category == Category.CAMERA_STICKER
                || category == Category.CAMERA_AR_OPERATE_STICKER;
    }

    /**
     * The three frame categories share one editor, as do the two text categories; any category not
     * listed, the camera ones included, gets null.
     */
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

/*
 * Groups SubModule constants under top-level modules, each with an id, a sort value, a name string
 * resource and an ordered SubModule array. Lookups scan values() in declaration order and return
 * null when nothing matches, and MaterialDbHelper walks the same order to seed SUB_MODULE rows
 * with running DEFAULT_ORDER values.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.renvozo.res.AppResources.MaterialCenterStrings;

import java.util.Arrays;
import java.util.List;

/**
 * 素材中心的模块
 */
public enum Module {

    BEAUTIFY_PIC(11, 0,
            MaterialCenterStrings.material_center_module_name_meihua,
            new SubModule[]
                    {
                            SubModule.FILTER,
                            SubModule.MOSAIC,
                            SubModule.FRAME,
                            SubModule.STICKER,
                            SubModule.WORD,
                            SubModule.MAGIC_PEN,
                            SubModule.MAKEUP
                    }),

    PUZZLE(13, 1,
            MaterialCenterStrings.material_center_module_name_pintu,
            new SubModule[]
                    {
                            SubModule.NEW_PUZZLE_FREE_BACKGROUND,
                            SubModule.NEW_PUZZLE_POSTER,
                            SubModule.NEW_PUZZLE_TEMPLATE,
                            SubModule.NEW_PUZZLE_JOINT,
                            SubModule.NEW_PUZZLE_FREE,
                    }
    ),

    CAMERA(15, 2,
            MaterialCenterStrings.material_center_module_name_camera,
            new SubModule[]
                    {
                            SubModule.CAMERA_STICKER,
                            SubModule.CAMERA_FILTER,
                            SubModule.CAMERA_MUSIC,
                            SubModule.CAMERA_WATERMARK,
                            SubModule.CAMERA_TEXT_STICKER,
                    }
    ),

    /**
     * Reuses SubModule.MAKEUP, which BEAUTIFY_PIC also lists, so getModuleBySubModuleId for that
     * sub-module returns BEAUTIFY_PIC; it also shares sort value 0 with BEAUTIFY_PIC.
     */
    BEAUTIFY_FACE(12, 0,
            MaterialCenterStrings.material_center_module_name_beautify,
            new SubModule[]
                    {
                            SubModule.MAKEUP
                    }),

    ;

    private long mId;
    private int mModuleNameResId;
    private int mSort;

    private SubModule[] mSubModule;

    Module(long id, int sort, @StringRes int moduleNameResId, @NonNull SubModule[] subModule) {
        this.mId = id;
        this.mSort = sort;
        this.mModuleNameResId = moduleNameResId;
        this.mSubModule = subModule;
    }

    /**
     * 获取所有模块，与枚举顺序一致
     */
    public static List<Module> getAllModuleBySort() {
        // Ignores mSort, so BEAUTIFY_FACE comes last despite its sort value 0; the list is
        // fixed-size and backed by the fresh array values() returns.
        return Arrays.asList(Module.values());
    }

    public static Module getModuleByModuleId(long moduleId) {
        for (Module module : Module.values()) {
            if (module.getId() == moduleId) {
                return module;
            }
        }

        return null;
    }

    public static Module getModuleBySubModuleId(long subModuleId) {
        for (Module module : Module.values()) {
            SubModule[] subModuleTypes = module.getSubModuleTypes();
            int len = subModuleTypes == null ? 0 : subModuleTypes.length;
            for (int index = 0; index < len; index++) {
                // The first module whose array contains the id wins, so a sub-module listed in
                // several modules maps to the earliest declared one.
                if (subModuleTypes[index].getSubModuleId() == subModuleId) {
                    return module;
                }
            }
        }

        return null;
    }

    public long getId() {
        return mId;
    }

    public int getModuleNameResId() {
        return mModuleNameResId;
    }

    public int getSort() {
        return mSort;
    }

    public
    @NonNull
    SubModule[] getSubModuleTypes() {
        return mSubModule;
    }

    /**
     * Changes the id on the shared enum constant for the whole process, which changes later
     * getModuleByModuleId results and the MODULE_ID values seeded afterward.
     */
    public void setId(int id) {
        mId = id;
    }
}

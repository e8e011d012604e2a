/*
 * Opens the MaterialCenter.db SQLite database as a lazily created singleton and seeds it from the
 * Module, SubModule and Category enums. onCreate and onUpgrade first call the DatabaseHelper
 * implementations, with getTableClasses supplying the classes from EntityClasses, then pass the
 * statements from getSchemaStatements to executeInTransaction. The argument -1 marks a fresh
 * create, so only the seed inserts run; an upgrade also appends data migrations chosen by the old
 * version.
 */
package com.renvozo.meitupic.materialcenter.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.database.DatabaseHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材中心数据库
 */
public class MaterialDbHelper extends DatabaseHelper {
    public static final String DATABASE_NAME = "MaterialCenter.db";
    private static final int DATABASE_VERSION = 44;
    private static MaterialDbHelper INSTANCE = null;

    private MaterialDbHelper() {
        super(BaseApplication.getApplication(), DATABASE_NAME, DATABASE_VERSION);
    }

    private static String[] getSchemaStatements(int oldVersion) {
        List<String> sql_list = new ArrayList<>();

        //预定义一级分类
        int order = 0;
        for (Module module : Module.values()) {
            SubModule[] subModules = module.getSubModuleTypes();
            for (SubModule subModule : subModules) {
                // Sub-module DEFAULT_ORDER is a running count across all modules: BEAUTIFY_PIC's
                // seven sub-modules get 0 to 6, PUZZLE's 7 to 11, CAMERA's 12 to 16, and MAKEUP's
                // row under BEAUTIFY_FACE gets 17. INSERT OR IGNORE skips any row that breaks a
                // table constraint, so re-running the seed on each upgrade leaves conflicting rows
                // unchanged.
                sql_list.add("INSERT OR IGNORE INTO SUB_MODULE (MODULE_ID,SUB_MODULE_ID,DEFAULT_ORDER) VALUES (" +
                        module.getId() + "," +
                        subModule.getSubModuleId() + "," +
                        order + ")"
                );


                for (int index = 0; index < subModule.getSubCategoryTypes().length; index++) {
                    Category category = subModule.getSubCategoryTypes()[index];

                    // Category order is the index within its sub-module, so it restarts at 0 for
                    // each sub-module.
                    sql_list.add("INSERT OR IGNORE INTO CATEGORY (SUB_MODULE_ID,CATEGORY_ID,DEFAULT_ORDER) VALUES (" +
                            subModule.getSubModuleId() + "," +
                            category.getCategoryId() + "," +
                            index + ")"
                    );
                }

                order++;
            }
        }

        // Skipped on create (-1) and run only when upgrading from a version below 41.
        if (oldVersion != -1 && oldVersion < 41) {
            //重置相机贴纸中 MATERIAL_FEATURE 为 1 且下载状态为 2 的素材的下载状态与进度
            sql_list.add("UPDATE DOWNLOAD_STATUS SET DOWNLOAD_STATUS=0,DOWNLOAD_PROGRESS=0 WHERE MATERIAL_ID IN (SELECT DOWNLOAD_STATUS.MATERIAL_ID FROM MATERIAL,DOWNLOAD_STATUS WHERE " +
                    "(MATERIAL.CATEGORY_ID=" + Category.CAMERA_STICKER.getCategoryId() + " OR " +
                    "MATERIAL.CATEGORY_ID=" + Category.CAMERA_AR_OPERATE_STICKER.getCategoryId() + ") AND " +
                    "MATERIAL.MATERIAL_FEATURE=" + 1 + " AND " +
                    "MATERIAL.MATERIAL_ID=DOWNLOAD_STATUS.MATERIAL_ID AND " +
                    "DOWNLOAD_STATUS.DOWNLOAD_STATUS=" + 2 +
                    ")"
            );
        }

        if (oldVersion != -1 && oldVersion < 42) {
            //滤镜分类中 MATERIAL_TAG 为 0 的素材排序值减去 9997
            sql_list.add("UPDATE MATERIAL SET DEFAULT_ORDER=DEFAULT_ORDER-9997 WHERE MATERIAL_TAG=0 AND CATEGORY_ID=1010");
        }

        // Migrations follow the inserts, so they run after seeding in the same statement list.
        return sql_list.toArray(new String[sql_list.size()]);
    }

    public static MaterialDbHelper getInstance() {
        synchronized (MaterialDbHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new MaterialDbHelper();
            }
            return INSTANCE;
        }
    }

    @Override
    protected List<Class> getTableClasses() {
        return EntityClasses.loadEntityClasses();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        executeInTransaction(db, getSchemaStatements(-1));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        executeInTransaction(db, getSchemaStatements(oldVersion));
    }
}

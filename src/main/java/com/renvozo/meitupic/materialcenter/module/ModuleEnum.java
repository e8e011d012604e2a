/*
 * Describes each downloadable model package: its zip URL, the file or folder that must exist once
 * installed, the zip name, a tag, a needPreDownload flag and a parent directory. The tag is used
 * as the SharedPrefs key for the installed version. isNeedDownload combines the file-existence
 * check from isUsable with a version number parsed from the URL and compared against the stored
 * one, and it records the new version as a side effect. The test or formal URL is picked once per
 * constant when the enum initialises, from AppSettings.isTestEnvironment().
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.meitupic.camera.settings.StoragePaths;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;

/**
 * 需要下载的模型模块
 */
public enum ModuleEnum {


    /**
     * The target path is a folder, so isUsable is overridden to require all five binaries; a
     * partly filled folder counts as unusable.
     */
    MODULE_FACE_MASK("http://api.test.example/app/model/zip/v2/95153d408e5ac21b48ee41eac077b574.zip",
            "http://material.dl.example/app/model/zip/formal/v2/95153d408e5ac21b48ee41eac077b574.zip",
            ModelPaths.multiLinearModelDir,
            "95153d408e5ac21b48ee41eac077b574.zip",
            "face_mask", false, StoragePaths.externalDataDir) {
        @Override
        public boolean isUsable() {
            return new File(ModelPaths.contourVertexBin).exists()
                    && new File(ModelPaths.expressMatInitBin).exists()
                    && new File(ModelPaths.landmarkBin).exists()
                    && new File(ModelPaths.modelCoreBin).exists()
                    && new File(ModelPaths.uvMapBin).exists();
        }
    },

    //分割检测
    MODULE_SEGMENT_DETECT(
            "http://api.test.example/app/model/zip/v2/c60274f07d59cbce0d862edab6f7db1b.zip",
            "http://material.dl.example/app/model/zip/formal/v2/c60274f07d59cbce0d862edab6f7db1b.zip",
            ModelPaths.segmentDetectModel,
            "c60274f07d59cbce0d862edab6f7db1b.zip",
            "model_segment_detect"),

    //全身检测
    MODULE_WHOLE_BODY("http://api.test.example/app/model/zip/v2/608b20b76110f238298c795729e2f5b0.zip",
            "http://material.dl.example/app/model/zip/formal/v2/608b20b76110f238298c795729e2f5b0.zip",
            ModelPaths.bodyDetectModel,
            "608b20b76110f238298c795729e2f5b0.zip",
            "model_whole_body"),

    //头发融合模型
    MODULE_HAIR("http://api.test.example/app/model/zip/v2/644e7e2255cf2e3e570bdd084ba42b2a.zip",
            "http://material.dl.example/app/model/zip/formal/v2/644e7e2255cf2e3e570bdd084ba42b2a.zip",
            ModelPaths.hairMergeModel,
            "644e7e2255cf2e3e570bdd084ba42b2a.zip",
            "module_hair"),

    //人像美肤模型
    MODULE_SKIN("http://api.test.example/app/model/zip/v2/684b394a0cfc983850911ca79ce2d7f2.zip",
            "http://material.dl.example/app/model/zip/formal/v2/684b394a0cfc983850911ca79ce2d7f2.zip",
            ModelPaths.skinMergeModel,
            "684b394a0cfc983850911ca79ce2d7f2.zip",
            "module_skin"),

    //3d模块
    MODULE_3D("http://api.test.example/app/model/zip/v2/366419ad36859e0ab16e2371f4937f36.zip",
            "http://material.dl.example/app/model/zip/formal/v2/366419ad36859e0ab16e2371f4937f36.zip",
            ModelPaths.binsDir,
            "366419ad36859e0ab16e2371f4937f36.zip",
            "module_3d", false, StoragePaths.externalDataDir) {
        // Same pattern as the face mask: the Bins folder counts only when all three binaries
        // exist.
        @Override
        public boolean isUsable() {
            return new File(ModelPaths.meitu2did2Bin).exists()
                    && new File(ModelPaths.sfm3448Bin).exists()
                    && new File(ModelPaths.expression3448Bin).exists();
        }
    },

    /**
     * The four defocus constants use the seven-argument constructor, so needPreDownload is false
     * and their directory is kernelDir rather than moduleDir.
     */
    MODULE_DEFOCUS_DISK("http://api.test.example/app/model/zip/v2/b6b19aeaa03c37426d47c8c63515bc29.zip",
            "http://material.dl.example/app/model/zip/formal/v2/b6b19aeaa03c37426d47c8c63515bc29.zip",
            ModelPaths.defocusDiskDir,
            "b6b19aeaa03c37426d47c8c63515bc29.zip",
            "module_defocus_disk", false, ModelPaths.kernelDir),

    MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE("http://api.test.example/app/model/zip/v2/1de8055c31d4758458daa9bef6cf0519.zip",
            "http://material.dl.example/app/model/zip/formal/v2/1de8055c31d4758458daa9bef6cf0519.zip",
            ModelPaths.defocusRotationDir,
            "1de8055c31d4758458daa9bef6cf0519.zip",
            "module_defocus_rotation_soft_spindle", false, ModelPaths.kernelDir),

    MODULE_DEFOCUS_HEART("http://api.test.example/app/model/zip/v2/ee2f2876d8e23be10b95944965cc0907.zip",
            "http://material.dl.example/app/model/zip/formal/v2/ee2f2876d8e23be10b95944965cc0907.zip",
            ModelPaths.defocusHeartDir,
            "ee2f2876d8e23be10b95944965cc0907.zip",
            "module_defocus_heart", false, ModelPaths.kernelDir),

    MODULE_DEFOCUS_HEXAGONAL("http://api.test.example/app/model/zip/v2/32350b386c7b21b043ccb4ebd7d6a632.zip",
            "http://material.dl.example/app/model/zip/formal/v2/32350b386c7b21b043ccb4ebd7d6a632.zip",
            ModelPaths.defocusHexagonalDir,
            "32350b386c7b21b043ccb4ebd7d6a632.zip",
            "module_defocus_hexagonal", false, ModelPaths.kernelDir);

    /**
     * Only the URL for the environment chosen at construction is kept, and the version code is
     * parsed from it.
     */
    private String url;
    private String modulePath;
    private String zipName;//要下载的包的名字
    /**
     * Also serves as the SharedPrefs key holding the last recorded version code for this module.
     */
    private String tag;
    private boolean needPreDownload;
    private String moduleDicPath;


    /**
     * Constants built with this form get needPreDownload true and ModelPaths.moduleDir as their
     * directory.
     */
    ModuleEnum(String url, String formalUrl, String modulePath, String zipName, String tag) {
        this(url, formalUrl, modulePath, zipName, tag, true, ModelPaths.moduleDir);
    }

    ModuleEnum(String url, String formalUrl, String modulePath, String zipName, String tag, boolean needPreDownload, String moduleDictory) {
        this.url = AppSettings.isTestEnvironment() ? url : formalUrl;
        this.modulePath = modulePath;
        this.zipName = zipName;
        this.tag = tag;
        this.needPreDownload = needPreDownload;
        this.moduleDicPath = moduleDictory;
    }

    /**
     * Removes only modulePath; the stored version code stays, so isNeedDownload then sees an
     * unusable module and returns true.
     */
    public void delete() {
        FileUtils.deleteFile(new File(modulePath));
    }

    public String getModuleDicPath() {
        return moduleDicPath;
    }

    public String getModulePath() {
        return modulePath;
    }

    /**
     * 返回本地下载配置的tag
     */
    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getZipName() {
        return zipName;
    }

    public boolean isNeedDownload() {

        //            首先看模块路径是否存在
        //            如果不存在，则按照标准流程下载
        //            如果存在，再通过内置配置获得模块自设定的版本号
        //            如果模块版本号比本地存储版本号大，则需要升级。

        int currentVersionCode = getCurrentVersionCode();

        // A missing module always needs downloading. The current version is stored first, so once
        // the files exist later calls treat the module as up to date.
        if (!isUsable()) {
            updateVersionCode(currentVersionCode);
            return true;
        }

        int lastVersionCode = getLastVersionCode();
        // Example: URL version 2 with stored 1 and files present stores 2 and returns true; a
        // second call then returns false even if the new download has not finished.
        if (currentVersionCode > lastVersionCode) {
            updateVersionCode(currentVersionCode);
            return true;
        }
        return false;
    }

    public boolean isUsable() {
        return new File(modulePath).exists();
    }

    public boolean needPreDownload() {
        return needPreDownload;
    }

    /**
     * For a module already on disk with no stored version (0), records the URL's version so
     * isNeedDownload does not treat it as outdated; a stored non-zero version is left alone.
     */
    public void reset() {
        if (isUsable()) {
            if (getLastVersionCode() == 0) {
                updateVersionCode(getCurrentVersionCode());
            }
        }
    }

    // 版本号取自url倒数第二段，如 "v2" -> 2
    private int getCurrentVersionCode() {
        // Both test and formal URLs end in ".../v2/<hash>.zip", so the second-to-last segment is
        // "v2". A segment whose tail is not an integer throws NumberFormatException.
        String[] splits = this.url.split("/");
        int len = splits.length;
        int currentVersionCode = Integer.parseInt(splits[len - 2].substring(1));
        return currentVersionCode;
    }

    private int getLastVersionCode() {
        // Zero when no version has been stored for this tag.
        return SharedPrefs.getInt(BaseApplication.getApplication(), this.tag, 0);
    }

    private void updateVersionCode(int newVersionCode) {
        SharedPrefs.setInt(BaseApplication.getApplication(), this.tag, newVersionCode);
    }
}

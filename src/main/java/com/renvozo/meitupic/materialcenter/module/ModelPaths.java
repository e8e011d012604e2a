/*
 * Builds the absolute locations of downloaded model files as static strings computed when the
 * class loads, so BaseApplication.getApplication() must already return the application by then.
 * Single-file models and the defocus kernel folders sit under the app's internal files directory.
 * The face mask and 3D binaries sit under StoragePaths.externalDataDir. ModuleEnum uses these
 * strings as each module's target path and checks them for existence.
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.meitupic.camera.settings.StoragePaths;

import java.io.File;

public class ModelPaths {

    private static final String filterDir = FileUtils.getFilesDirPath(BaseApplication.getApplication()) + File.separator + "filter";

    /**
     * Parent of the four defocus kernel folders below.
     */
    protected final static String kernelDir = FileUtils.getFilesDirPath(BaseApplication.getApplication()) + File.separator + "kernel";

    /**
     * 模块目录
     */
    protected final static String moduleDir = filterDir + File.separator + "module";

    /**
     * 全身检测模型
     */
    protected final static String bodyDetectModel = moduleDir + File.separator + "photo_bodydetect.model";

    /**
     * 分割检测模型
     */
    protected final static String segmentDetectModel = moduleDir + File.separator + "m_r_b_a_1.6.0.bin";

    /**
     * 人脸面具模型目录
     */
    protected final static String multiLinearModelDir = StoragePaths.externalDataDir + File.separator + "MultiLinearModel_Sparse";

    /**
     * All five files below must exist for MODULE_FACE_MASK to count as usable.
     */
    protected final static String contourVertexBin = multiLinearModelDir + File.separator + "ContourVertex.bin";

    protected final static String expressMatInitBin = multiLinearModelDir + File.separator + "ExpressMat_InitParam.bin";

    protected final static String landmarkBin = multiLinearModelDir + File.separator + "Lanmark.bin";

    protected final static String modelCoreBin = multiLinearModelDir + File.separator + "ModelCore.bin";

    protected final static String uvMapBin = multiLinearModelDir + File.separator + "UVmap_3DObj.bin";


    /**
     * 头发融合模型
     */
    protected final static String hairMergeModel = moduleDir + File.separator + "hairmerge.model";

    /**
     * 皮肤融合模型
     */
    protected final static String skinMergeModel = moduleDir + File.separator + "skinmerge.model";

    /**
     * Holds the three binaries that MODULE_3D checks in its isUsable.
     */
    protected final static String binsDir = StoragePaths.externalDataDir + File.separator + "Bins";

    protected final static String meitu2did2Bin = binsDir + File.separator + "Meitu2did2.bin";

    protected final static String sfm3448Bin = binsDir + File.separator + "sfm_3448.bin";

    protected final static String expression3448Bin = binsDir + File.separator + "expression_3448.bin";

    /**
     * Each defocus folder is the target path of the matching ModuleEnum constant, whose directory
     * path is kernelDir.
     */
    public final static String defocusDiskDir = kernelDir + File.separator + "2_Disk";

    public final static String defocusRotationDir = kernelDir + File.separator + "6_ROTATION_SOFT_SPINDLE";

    public final static String defocusHeartDir = kernelDir + File.separator + "7_Heart";

    public final static String defocusHexagonalDir = kernelDir + File.separator + "4_Hexagonal";


}

/*
 * Turns total device memory plus a stored "picSize" string preference into a picture quality level
 * or an output size from one of four size tables, and resolves where camera images are saved.
 * getPictureQuality and getPictureSize read the same preference file and use a memory-based
 * default only when the key is absent. Save paths go to vendor directories for vivo and Meizu and
 * otherwise to AppSettings' camera directory, each passed to ensureDirectory before being
 * returned. materialDir is built from the externalDataDir inherited from StoragePaths.
 */
package com.renvozo.meitupic.camera.settings;

import android.content.Context;
import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.setting.PicQualityEnum;

import java.io.File;

public class PictureSizeHelper extends StoragePaths {
    private static final String TAG = PictureSizeHelper.class.getSimpleName();

    /** The makeup engine's material folder (CameraApi.ndkInit). */
    public static final String materialDir = externalDataDir + File.separator + "makeup";

    /**
     * Each table is indexed by the picSize level 0 to 3; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] sizeTableLow = new int[]{640, 854, 1280, 1280};

    public static final int[] sizeTableNormal = new int[]{640, 854, 1280, 1280};

    public static final int[] sizeTableHigh = new int[]{854, 1280, 1800, 1800};

    public static final int[] sizeTableMax = new int[]{1280, 1800, 2448, 3265};

    /**
     * This is the name Android gives the default SharedPreferences file, so picSize is read from
     * the app's default preferences.
     */
    private static final String prefsName = BaseApplication.getApplication().getPackageName() + "_preferences";

    /**
     * Kept as strings because picSize is stored as a string and parsed with Integer.parseInt.
     */
    private static final String smallQualityValue = String.valueOf(PicQualityEnum.Small.getInt());
    private static final String normalQualityValue = String.valueOf(PicQualityEnum.Normal.getInt());
    private static final String highQualityValue = String.valueOf(PicQualityEnum.Normal.getInt());
    private static final String maxQualityValue = String.valueOf(PicQualityEnum.Normal.getInt());


    /**
     * 图片质量等级数字转换为图片尺寸比例系数
     */
    public static float levelToRatio(int level) {
        // Negative levels give 0; otherwise the factor grows linearly from 0.2 in steps of 0.1333,
        // e.g. level 3 gives 0.2 + 0.4 = 0.6 and level 6 gives 1.0.
        if (level < 0) {
            return 0f;
        } else {
            //noinspection RedundantCast
            return (float) (0.2 + 0.13333333333333333 * level);
        }
    }

    /**
     * 获取图片质量
     */
    public static PicQualityEnum getPictureQuality(Context context) {
        String strSize = normalQualityValue;
        // A total of 0 is treated like the 512–1024 range, and a negative total matches no branch
        // and keeps the normal default.
        int nMemory = MemoryInfo.getTotalMemoryMb();
        if (nMemory == 0) {
            strSize = normalQualityValue;
        } else if (nMemory > 0 && nMemory <= 512) {
            strSize = smallQualityValue;
        } else if (nMemory > 512 && nMemory <= 1024) {
            strSize = normalQualityValue;
        } else if (nMemory > 1024 && nMemory <= 2048) {
            strSize = highQualityValue;
        } else if (nMemory > 2048) {
            strSize = maxQualityValue;
        }
        // A stored value overrides the memory default and is used as a PicQualityEnum ordinal, so
        // it must be numeric and in range, or parsing or indexing throws.
        int size = Integer.parseInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
        return PicQualityEnum.values()[size];
    }

    /**
     * 相机保存图片至SDCard的路径
     */
    public static String getCameraSavePath() {
        // The path is returned with a trailing separator appended.
        final String camera_directory = AppSettings.getInstance().getCameraDirectory(BaseApplication.getApplication());
        MemoryInfo.ensureDirectory(camera_directory);
        return camera_directory + java.io.File.separator;
    }

    /**
     * vivo、魅族保存图片到特定路径
     */
    public static String getSavePathForDevice() {
        String camera_directory = null;
        // The manufacturer match ignores case, and these vendor paths are returned without the
        // trailing separator that getCameraSavePath adds.
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            camera_directory = AppSettings.getVivoCameraDirectory();
            MemoryInfo.ensureDirectory(camera_directory);
            return camera_directory;
        } else if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            camera_directory = AppSettings.getMeizuCameraDirectory();
            MemoryInfo.ensureDirectory(camera_directory);
            return camera_directory;
        }

        return getCameraSavePath();
    }

    /**
     * 出图尺寸判断
     */
    public static int getPictureSize() {
        String strSize;
        // This 854 is returned unchanged only when memory is negative, because every other value
        // matches a branch.
        int nSize = sizeTableNormal[1];
        int nMemory = MemoryInfo.getTotalMemoryMb();
        if (nMemory == 0) {
            strSize = "1";
            int nSizeIndex = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
            nSize = sizeTableNormal[nSizeIndex];
        } else if (nMemory > 0 && nMemory <= 512) {
            // Only low-memory devices default to index 0 (640); every other range defaults to
            // index 1, e.g. 1536 MB with no stored picSize reads sizeTableHigh[1], giving 1280.
            strSize = "0";
            int nSizeIndex = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
            nSize = sizeTableLow[nSizeIndex];
        } else if (nMemory > 512 && nMemory <= 1024) {
            strSize = "1";
            int nSizeIndex = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
            nSize = sizeTableNormal[nSizeIndex];
        } else if (nMemory > 1024 && nMemory <= 2048) {
            strSize = "1";
            int nSizeIndex = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
            nSize = sizeTableHigh[nSizeIndex];
        } else if (nMemory > 2048) {
            strSize = "1";
            int nSizeIndex = Integer.parseInt(BaseApplication.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("picSize", strSize));
            nSize = sizeTableMax[nSizeIndex];
        }
        return nSize;
    }


}

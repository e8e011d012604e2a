package com.renvozo.app.video.export;

import android.text.TextUtils;

import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video export Helper class, handle export filter video path build, output config track,
 * if need to do export operation, scanMedia filter result.
 */

public class VideoExportHelper {
    private String savedConfig;
    private MTMVPlayerModel playerModel;

    /**
     * savedConfig holds the config recorded at the last export and is compared against the current
     * config later.
     */
    public VideoExportHelper(MTMVPlayerModel playerModel, String savedInstanceState) {
        this.playerModel = playerModel;
        this.savedConfig = this.playerModel.getOldModeJson("", savedInstanceState);
    }

    /**
     * Video export filter path build
     */
    public String buildOutputPath() {
        String outputBaseDir = PictureSizeHelper.getSavePathForDevice();
        MemoryInfo.ensureDirectory(outputBaseDir);

        // File name pattern is MV_yyyyMMdd_HHmmss.mp4, so two exports in the same second get the
        // same path.
        String name = "MV_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        return outputBaseDir + File.separator + name;
    }

    /**
     * save output file path to playerModel, output config track
     *
     * @param outputPath the already export out file path
     * @param needScan   if true, need to do scanMedia operation
     * @param json       playerModel output as a json string.
     */
    public void recordExport(String outputPath, boolean needScan, String json) {
        if (needScan) {
            VideoConcat.scanMedia(outputPath);
        }

        this.playerModel.setLastVideoSavePath(outputPath);
        // The stored config is replaced only after the save path is recorded, keeping the two in
        // step.
        this.savedConfig = this.playerModel.setOldModeJson("", json);
    }

    /**
     * check if fx config json has changed; only if not equal compared json string,
     * or output file is missing, needSave sets true.
     *
     * @param json playerModel info output to json string.
     * @return true, need to export a new filter
     */
    public boolean isExportNeeded(String json) {
        boolean needSave;
        String saveConfig = this.playerModel.toConfirmString("", null);

        // A missing or deleted earlier output always forces a new export, whatever the config
        // says.
        if (TextUtils.isEmpty(this.playerModel.getLastVideoSavePath()) ||
                !DirectoryUtils.isFileExist(this.playerModel.getLastVideoSavePath())) {
            needSave = true;
        } else {
            // Skips the export only when a non-empty saved config equals the current one.
            needSave = !(!TextUtils.isEmpty(this.savedConfig) && TextUtils.equals(this.savedConfig, saveConfig));
        }
        return needSave;
    }

    /**
     * @return need to do save operation, true
     */
    public boolean isExportNeeded() {
        return isExportNeeded(null);
    }
}

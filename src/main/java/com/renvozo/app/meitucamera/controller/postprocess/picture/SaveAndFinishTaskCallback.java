/*
 * Result callback tied to one SaveAndFinishDialog. When the save task reports, it writes the
 * statistics map and spend time into that dialog's controller through fillStatisticsParams.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 保存并完成的回调
 */
final class SaveAndFinishTaskCallback implements PictureSaveController.ResultCallback {

    private final SaveAndFinishDialog callback;

    private SaveAndFinishTaskCallback(SaveAndFinishDialog callback) {
        this.callback = callback;
    }

    public static PictureSaveController.ResultCallback create(SaveAndFinishDialog callback) {
        return new SaveAndFinishTaskCallback(callback);
    }

    @Override
    public void onTaskResult(HashMap<String, String> statisticsParams, String spendTime) {
        callback.controller.fillStatisticsParams(statisticsParams, spendTime);
    }
}

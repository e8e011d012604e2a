/*
 * Result callback tied to one SaveTaskDialog. It passes the save's statistics map and spend time
 * to that dialog's controller through fillStatisticsParams.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 保存任务的回调
 */
final class SaveTaskCallback implements PictureSaveController.ResultCallback {

    private final SaveTaskDialog callback;

    private SaveTaskCallback(SaveTaskDialog callback) {
        this.callback = callback;
    }

    public static PictureSaveController.ResultCallback create(SaveTaskDialog callback) {
        return new SaveTaskCallback(callback);
    }

    @Override
    public void onTaskResult(HashMap<String, String> statisticsParams, String spendTime) {
        callback.controller.fillStatisticsParams(statisticsParams, spendTime);
    }
}

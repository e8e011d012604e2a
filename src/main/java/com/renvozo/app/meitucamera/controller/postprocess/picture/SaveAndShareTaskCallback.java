/*
 * Result callback tied to one SaveAndShareDialog. It passes the temporary save's statistics map
 * and spend time to that dialog's controller through fillStatisticsParams.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 保存并分享的任务回调
 */
final class SaveAndShareTaskCallback implements PictureSaveController.ResultCallback {
    private final SaveAndShareDialog callback;

    private SaveAndShareTaskCallback(SaveAndShareDialog callback) {
        this.callback = callback;
    }

    public static PictureSaveController.ResultCallback create(SaveAndShareDialog callback) {
        return new SaveAndShareTaskCallback(callback);
    }

    @Override
    public void onTaskResult(HashMap<String, String> statisticsParams, String spendTime) {
        callback.controller.fillStatisticsParams(statisticsParams, spendTime);
    }
}

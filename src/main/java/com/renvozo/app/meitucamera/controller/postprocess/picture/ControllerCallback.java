/*
 * ResultCallback that passes each result's statistics map and spend time to the static
 * PictureSaveController.handleTaskResult. It has no fields, so one eagerly created instance can be
 * shared by all callers.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 主控回调
 */
final class ControllerCallback implements PictureSaveController.ResultCallback {

    private final static ControllerCallback instance = new ControllerCallback();

    private ControllerCallback() {
    }

    public static PictureSaveController.ResultCallback getInstance() {
        return instance;
    }

    @Override
    public void onTaskResult(HashMap<String, String> statisticsParams, String spendTime) {
        PictureSaveController.handleTaskResult(statisticsParams, spendTime);
    }
}

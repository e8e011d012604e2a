/*
 * Shared ResultCallback that ignores every result. SaveAndShareDialog passes it for the optional
 * album copy, so that save adds nothing to the statistics.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import java.util.HashMap;

/**
 * 空回调
 */
final class NoOpCallback implements PictureSaveController.ResultCallback {

    private final static NoOpCallback instance = new NoOpCallback();

    private NoOpCallback() {
    }

    public static PictureSaveController.ResultCallback getInstance() {
        return instance;
    }

    @Override
    public void onTaskResult(HashMap<String, String> statisticsParams, String spendTime) {
        //do nothing...
    }
}
